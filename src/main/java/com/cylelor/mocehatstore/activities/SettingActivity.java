/*
 * Merchant-side settings screen for choosing the app language, changing the password, unpublishing
 * the pharmacy, and setting a ringtone, ring volume and frequency for three alerts: new order,
 * order update and chat. onCreate wires each row to a handler. Each sound row opens a dialog built
 * by showPopup, whose picker buttons launch activities. Their results come back in
 * onActivityResult under the same request code, with ringTone, ringtone_desc and isSystemRintone
 * carrying state between the dialog and that callback. Sound settings live in one
 * SharedPreferences store, while password change and unpublish each POST a small JSON body in the
 * background and act on the reply on the UI thread.
 */
package com.cylelor.mocehatstore.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cylelor.R;
import com.cylelor.mocehatstore.Models.Constants;
import com.cylelor.mocehatstore.Models.LoginCredentials;
import com.cylelor.mocehatstore.NewUI.RobotoTextView;
import com.cylelor.mocehatstore.utils.MyHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The anonymous listeners and both AsyncTasks read these fields at the moment they run, not when
 * they are created, so a value set in one handler is seen by later steps.
 */
public class SettingActivity extends AppCompatActivity {
    Toolbar settingsToolbar;
    /**
     * A plain instance used only as a helper for connectivity checks, the pending-order check,
     * saving the language and unpublishing.
     */
    MerchantMainActivity mainActivity;
    LoginCredentials loginCredentials;
    RelativeLayout new_orderRingtonelayout,update_orderRingtonelayout,chat_Ringtonelayout,unpublishLayout,changPasswordLayout;
    Uri uriAlarm, uriRingtone, uriNotification;
    /**
     * Holds the ringtone loaded most recently, either by createRingtone or by onActivityResult. It
     * is shared by every sound dialog, and the sliders play it and Save and dismiss stop it.
     */
    Ringtone ringTone;
    /**
     * Kept as a field so ChangPassword.onPostExecute can close the dialog after a successful
     * reply.
     */
    Dialog changePasswordDialog;
    /**
     * header and ringtone_desc are reassigned to the views of each new sound dialog, so
     * onActivityResult writes into whichever dialog opened last.
     */
    RobotoTextView newOrder_desc,updateOrder_desc,chat_desc,header,ringtone_desc;
    /**
     * isSystemRintone records which picker was launched, so onActivityResult knows where the
     * chosen URI sits in the result Intent. isPopUpShowing stops a second sound dialog from
     * opening while one is up.
     */
    boolean isSystemRintone,isPopUpShowing;
    Spinner languageSpinner;
    /**
     * Filled by the dialog's Save handler just before ChangPassword runs, and read by its
     * onPreExecute.
     */
    String currentPwd,new_pwd,confirm_pwd;

    /**
     * The name passed to getSharedPreferences in onCreate; every sound key read or written in this
     * class lives in that single store.
     */
    private static final String MyPREFERENCES = null ;
    AudioManager audioManager;
    SharedPreferences app_preference = null;
    /**
     * The stored language code, used only to preselect the spinner.
     */
    String prevLang = null;
    int x = 1;
    /**
     * step and min map slider progress to a stored value as min + step * progress; with min 0 and
     * step 1 the value equals the progress.
     */
    int step = 1;

    /**
     * Replaced in onCreate by the ring stream's maximum volume and used as the volume slider's max
     * and as the default for missing volume and frequency keys.
     */
    int max = 1;
    int min = 0;
    /**
     * Shared by both sliders, so it holds whatever value the slider moved last produced.
     */
    int progressValue = 1;
    /**
     * These codes both route picker results and select which sound's preference keys a dialog
     * reads and writes.
     */
    final int RQS_RINGTONEPICKER_FOR_NEWORDER = 1;
    final int RQS_RINGTONEPICKER_FOR_UPDATEORDER = 2;
    final int RQS_RINGTONEPICKER_FOR_CHAT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception here is only printed, so listeners for rows after the failing step are
        // never attached.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_setting);
            settingsToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(settingsToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.action_settings));

            mainActivity = new MerchantMainActivity();
            loginCredentials = LoginCredentials.getInstance(this);
            new_orderRingtonelayout = (RelativeLayout) findViewById(R.id.new_orderRingtonelayout);
            update_orderRingtonelayout = (RelativeLayout) findViewById(R.id.update_orderRingtoneLayout);
            chat_Ringtonelayout = (RelativeLayout) findViewById(R.id.chatRingtonelayout);
            newOrder_desc = (RobotoTextView) findViewById(R.id.newOrder_desc);
            updateOrder_desc = (RobotoTextView) findViewById(R.id.updateOrder_desc);
            chat_desc = (RobotoTextView) findViewById(R.id.chat_desc);
            changPasswordLayout = (RelativeLayout) findViewById(R.id.changPasswordLayout);
            unpublishLayout = (RelativeLayout) findViewById(R.id.unpublishLayout);
            languageSpinner = (Spinner) findViewById(R.id.languageSpinner);
            app_preference = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            prevLang = app_preference.getString("Language", "");

            // Each row shows the stored title of its ringtone, or "Set ringtone" when none has
            // been chosen yet.
            newOrder_desc.setText(app_preference.getString("NewOrderRingToneName", "Set ringtone"));
            updateOrder_desc.setText(app_preference.getString("UpdateOrderRingToneName", "Set ringtone"));
            chat_desc.setText(app_preference.getString("ChatRingToneName", "Set ringtone"));

            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // For example, if the ring stream has 7 steps, max becomes 7 and the volume slider
            // runs 0..7.
            max = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);

            ArrayList<String> languageArray = new ArrayList<String>();
            // Index 0 is a prompt rather than a language, and onBackPressed will not leave the
            // screen while it is selected.
            languageArray.add(getString(R.string.selectLanguage));
            languageArray.add("English");
            languageArray.add("Bahasa-Indonesia");

            ArrayAdapter<String> adapterLanguage = new ArrayAdapter<String>(this, R.layout.spinner_item, languageArray);
            adapterLanguage.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            languageSpinner.setAdapter(adapterLanguage);

            // A stored "in" selects index 2 and a stored "English" selects index 1. Any other
            // value, or an empty one, leaves the prompt at index 0 selected.
            if (prevLang != null && !prevLang.equalsIgnoreCase("")) {
                if (prevLang.equalsIgnoreCase("in")) {
                    languageSpinner.setSelection(languageArray.indexOf("Bahasa-Indonesia"));
                } else if (prevLang.equalsIgnoreCase("English")) {
                    languageSpinner.setSelection(languageArray.indexOf("English"));
                }
            }
            changPasswordLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh dialog is built on each click, and the field is overwritten so the
                    // latest one is the one the task dismisses.
                    changePasswordDialog = new Dialog(SettingActivity.this);
                    changePasswordDialog.setContentView(R.layout.change_password);
                    changePasswordDialog.setTitle(R.string.changepassword);
                    final EditText et_current_pwd = (EditText)changePasswordDialog.findViewById(R.id.current_password);
                    final EditText et_new_pwd = (EditText)changePasswordDialog.findViewById(R.id.new_password);
                    final EditText et_confirm_pwd = (EditText)changePasswordDialog.findViewById(R.id.confirm_password);
                    RelativeLayout yesLayout = (RelativeLayout) changePasswordDialog.findViewById(R.id.yesLayout);
                    RelativeLayout cancel_layout = (RelativeLayout)changePasswordDialog.findViewById(R.id.NoLayout);

                    cancel_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            changePasswordDialog.dismiss();
                        }
                    });
                    yesLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Connectivity is checked first; without it no field is validated and
                            // only the toast is shown.
                            if (mainActivity.isInternetConnected(SettingActivity.this)) {
                                // The inputs are trimmed, so "  secret1 " is checked and sent as
                                // "secret1".
                                currentPwd = et_current_pwd.getText().toString().trim();
                                new_pwd = et_new_pwd.getText().toString().trim();
                                confirm_pwd = et_confirm_pwd.getText().toString().trim();
                                // Masking is applied only when Save is pressed, so the fields show
                                // plain text until then.
                                et_current_pwd.setTransformationMethod(new PasswordTransformationMethod());
                                et_new_pwd.setTransformationMethod(new PasswordTransformationMethod());
                                et_confirm_pwd.setTransformationMethod(new PasswordTransformationMethod());
                                // The checks run in order and only the first failure is reported.
                                // For example, with every field filled and new password "abc",
                                // only the length toast appears, even if the confirmation differs.
                                if (currentPwd.length() == 0) {
                                    et_current_pwd.setError(getResources().getString(R.string.emtyfieled));
                                 }else if (new_pwd.length() == 0) {
                                    et_new_pwd.setError(getResources().getString(R.string.emtyfieled));
                                } else if (confirm_pwd.length() == 0) {
                                    et_confirm_pwd.setError(getResources().getString(R.string.emtyfieled));
                                } else if (!isValidPassword(new_pwd)) {
                                    Toast.makeText(SettingActivity.this,getString(R.string.passwordLenght),Toast.LENGTH_SHORT).show();
                                   } else if (!checkPassWordAndConfirmPassword(confirm_pwd, new_pwd)) {
                                    Toast.makeText(SettingActivity.this,getString(R.string.confirmPassNotMatched),Toast.LENGTH_SHORT).show();
                                } else {
                                    // The task reads currentPwd and new_pwd from the fields set
                                    // just above.
                                    new ChangPassword().execute();
                                }

                            } else {
                                Toast.makeText(getApplicationContext(), R.string.checkInternetCon, Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                    changePasswordDialog.show();
                }
            });


            new_orderRingtonelayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set before the dialog is built and is cleared only by that
                    // dialog's dismiss listener, so quick repeated taps open one dialog.
                    if (!isPopUpShowing) {
                        isPopUpShowing = true;
                        showPopup("New Order Sound", RQS_RINGTONEPICKER_FOR_NEWORDER, newOrder_desc);
                    }
                }
            });

            update_orderRingtonelayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isPopUpShowing) {
                        isPopUpShowing = true;
                        showPopup("Update Order Sound", RQS_RINGTONEPICKER_FOR_UPDATEORDER, updateOrder_desc);
                    }
                }
            });

            chat_Ringtonelayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isPopUpShowing) {
                        isPopUpShowing = true;
                        showPopup("Order Chat Sound", RQS_RINGTONEPICKER_FOR_CHAT, chat_desc);
                    }
                }
            });
            unpublishLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unpublishing is offered only when the helper reports no non-delivered
                    // orders; otherwise a toast explains it cannot be done.
                    if(!mainActivity.getAllNonDeliveredOrder(SettingActivity.this)) {
                        AlertDialog.Builder builder;
                        // On Lollipop and later the dialog uses the platform's material alert
                        // theme; older versions use the default theme.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(SettingActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                        } else {
                            builder = new AlertDialog.Builder(SettingActivity.this);
                        }
                        builder.setTitle("Unpublish Pharmacy")
                                .setMessage(getResources().getString(R.string.unpublishConfirmation))
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Connectivity is checked again at confirm time, since it
                                        // may have changed while the dialog was open.
                                        if (mainActivity.isInternetConnected(SettingActivity.this)) {
                                            new UnPublishPharmacy().execute();
                                        } else {
                                            Toast.makeText(getApplicationContext(), R.string.checkInternetCon, Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }else {
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.cannotunpublish),Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Builds and shows the per-sound dialog. It restores the stored title, ringtone, volume and
     * frequency for the given request code and saves each slider change under that sound's
     * preference keys. soundDesc is the row text to update on Save.
     */
    private void showPopup(String sound, final int requestCode, final RobotoTextView soundDesc) {
      final Dialog dialog = new Dialog(SettingActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.sounds_layout);

        RobotoTextView systemRingtone = (RobotoTextView)dialog.findViewById(R.id.systemRingtone);
        RobotoTextView customRingTone  = (RobotoTextView)dialog.findViewById(R.id.customringtone);
        SeekBar volumeSeekbar = (SeekBar)dialog.findViewById(R.id.seekBar);
        SeekBar frequencyseekbar = (SeekBar)dialog.findViewById(R.id.seekBar_frequency);
        RelativeLayout saveLAyout = (RelativeLayout) dialog.findViewById(R.id.saveLAyout);
        final RelativeLayout ringtoneSettingLayout = (RelativeLayout)dialog.findViewById(R.id.ringtoneSettingLayout);
        // These are stored in fields rather than locals so onActivityResult can write the picked
        // ringtone's title into this dialog.
        header = (RobotoTextView)dialog.findViewById(R.id.text);
        ringtone_desc = (RobotoTextView)dialog.findViewById(R.id.ringtone_desc);
        RelativeLayout Ringtonelayout = (RelativeLayout)dialog.findViewById(R.id.Ringtonelayout);
        header.setText(sound);
        // The audio manager is fetched again here; the volume listener below uses the field.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The volume bar is scaled to the ring stream's maximum, e.g. 0..7 when that stream has
        // 7 steps.
        volumeSeekbar.setMax(max);
        frequencyseekbar.setMax(5);
        // Any code other than the new-order and update-order ones falls to the chat branch and
        // its preference keys.
        if(requestCode == RQS_RINGTONEPICKER_FOR_NEWORDER){
            ringtone_desc.setText(app_preference.getString("NewOrderRingToneName","Set ringtone"));
            // When no URI is stored under this key, createRingtone leaves ringTone holding
            // whatever it held before.
            createRingtone(app_preference.getString("NewOrderRingTone",null));
            // Stored progress is restored before the change listeners are attached further down,
            // so opening the dialog neither writes preferences, changes the volume nor plays a
            // sound.
            volumeSeekbar.setProgress(app_preference.getInt("NewOrderRingToneVolume", max));
            // The default is the stream maximum, but this bar's max is 5 and SeekBar clamps the
            // progress. With a stream max of 7 and nothing stored, the bar shows 5.
            frequencyseekbar.setProgress(app_preference.getInt("NewOrderRingToneFrequency", max));
        }else if(requestCode == RQS_RINGTONEPICKER_FOR_UPDATEORDER) {
            ringtone_desc.setText(app_preference.getString("UpdateOrderRingToneName","Set ringtone"));
            createRingtone(app_preference.getString("UpdateOrderRingTone",null));
            volumeSeekbar.setProgress(app_preference.getInt("UpdateOrderRingToneVolume", max));
            frequencyseekbar.setProgress(app_preference.getInt("UpdateOrderRingToneFrequency", max));

        }else{
            ringtone_desc.setText(app_preference.getString("ChatRingToneName","Set ringtone"));
            createRingtone(app_preference.getString("ChatRingTone",null));
            volumeSeekbar.setProgress(app_preference.getInt("ChatRingToneVolume", max));
            frequencyseekbar.setProgress(app_preference.getInt("ChatRingToneFrequency", max));

        }


        systemRingtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //For System Ringtone
                isSystemRintone = true;
                // The request code is passed through so the result comes back routed to this
                // sound's preference keys.
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                startActivityForResult(intent, requestCode);
            }
        });

        customRingTone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //For Select File
                isSystemRintone = false;
                Intent intent_upload = new Intent();
                // Any audio MIME type is offered through ACTION_GET_CONTENT, and the chosen
                // content URI returns in the result's data.
                intent_upload.setType("audio/*");
                intent_upload.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent_upload, requestCode);
            }
        });


        Ringtonelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only shows the settings block; nothing in this dialog hides it again.
                ringtoneSettingLayout.setVisibility(View.VISIBLE);
            }
        });

        saveLAyout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback started by the volume slider is stopped before the dialog closes.
                if (ringTone != null && ringTone.isPlaying()) {
                    ringTone.stop();
                }
                // Save writes no preferences, since the ringtone and both sliders are already
                // persisted when changed. It only copies the dialog's ringtone title into the
                // settings row passed in.
                soundDesc.setText(ringtone_desc.getText().toString());
                dialog.dismiss();
            }
        });
        volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, dragging the bar to 4 gives 0 + 1 * 4 = 4.
                progressValue = min + (step * progress);

                // This sets the device's ring stream volume itself, with flags 0 so no system
                // volume UI or sound appears. It therefore changes the level for everything on
                // that stream, not only this alert.
                audioManager.setStreamVolume(AudioManager.STREAM_RING,
                        progressValue, 0);
                if(ringTone != null) {
                    // The ringtone plays on each step so the user hears the new level; with no
                    // ringtone loaded a toast asks for one instead.
                    ringTone.play();
                }else{
                    Toast.makeText(getApplicationContext(),"Please set ringtone for sound",Toast.LENGTH_SHORT).show();
                }
                // commit writes synchronously on every progress step. Only the three known request
                // codes store a value.
                if(requestCode == RQS_RINGTONEPICKER_FOR_NEWORDER){
                    SharedPreferences.Editor edit = app_preference.edit();
                    edit.putInt("NewOrderRingToneVolume", progressValue);
                    edit.commit();
                 }else if(requestCode == RQS_RINGTONEPICKER_FOR_UPDATEORDER) {
                    SharedPreferences.Editor edit = app_preference.edit();
                    edit.putInt("UpdateOrderRingToneVolume", progressValue);
                    edit.commit();
                }else if(requestCode == RQS_RINGTONEPICKER_FOR_CHAT) {
                    SharedPreferences.Editor edit = app_preference.edit();
                    edit.putInt("ChatRingToneVolume", progressValue);
                    edit.commit();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        frequencyseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The frequency bar's max is 5, so the stored value is between 0 and 5.
                progressValue = min + (step * progress);

                if(requestCode == RQS_RINGTONEPICKER_FOR_NEWORDER){
                    SharedPreferences.Editor edit = app_preference.edit();
                    edit.putInt("NewOrderRingToneFrequency", progressValue);
                    edit.commit();
                }else if(requestCode == RQS_RINGTONEPICKER_FOR_UPDATEORDER) {
                    SharedPreferences.Editor edit = app_preference.edit();
                    edit.putInt("UpdateOrderRingToneFrequency", progressValue);
                    edit.commit();
                }else if(requestCode == RQS_RINGTONEPICKER_FOR_CHAT) {
                    SharedPreferences.Editor edit = app_preference.edit();
                    edit.putInt("ChatRingToneFrequency", progressValue);
                    edit.commit();
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // A dismiss listener set after show still fires on the later dismiss, whether that comes
        // from Save or from a tap outside.
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                if (ringTone != null && ringTone.isPlaying()) {
                    ringTone.stop();
                }
                // Clearing the guard here, rather than in Save, also reopens the rows when the
                // dialog is dismissed without saving.
                isPopUpShowing = false;
            }
        });

    }

    /**
     * Loads the ringtone for a stored URI string into ringTone. A null string, meaning no stored
     * key, leaves the field unchanged.
     */
    private void createRingtone(String uriString) {
        if(uriString != null) {
            Uri uri = Uri.parse(uriString);
            ringTone = RingtoneManager.getRingtone(
                    getApplicationContext(), uri);
        }
    }


    @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            try {
                // Inflate the menu; this adds items to the action bar if it is present.
                getMenuInflater().inflate(R.menu.menu_login, menu);
            }catch (Exception ex){
                ex.printStackTrace();
            }
            // Returning true makes the inflated menu show.
            return true;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Handle action bar item clicks here; Home/Up behaves like Back.
            boolean result;
            switch (item.getItemId()){
                case android.R.id.home:
                    // Up is routed to onBackPressed, so it obeys the same language check.
                    onBackPressed();
                    result = true;
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }
            return result;
        }
    @Override
    public void onBackPressed() {
       try {
           // The selected label text, such as "English" or "Bahasa-Indonesia", is what gets passed
           // to the helper below.
           String selectedLan = languageSpinner.getSelectedItem().toString();
           // While the prompt entry is selected the user stays on this screen with a reminder
           // toast.
           if (selectedLan.equalsIgnoreCase(getString(R.string.selectLanguage))) {
               Toast.makeText(getApplicationContext(), getString(R.string.selectLanguage), Toast.LENGTH_SHORT).show();
           } else {
               // super.onBackPressed is never called, so this activity is not finished here; the
               // user moves on by starting MyOrdersActivity.
               mainActivity.saveLanguageToSharePref(this, selectedLan );
               Intent intent = new Intent(SettingActivity.this, MyOrdersActivity.class);
               startActivity(intent);
           }
       }catch (Exception ex){
           ex.printStackTrace();
       }

    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {

        Uri uri;
        // This flag was set by whichever picker button was pressed last, so it decides whether the
        // URI is read from the picker extra or from the result data.
        if(isSystemRintone) {
            // A result other than RESULT_OK, such as a cancelled picker, matches no branch and
            // changes nothing.
            if (requestCode == RQS_RINGTONEPICKER_FOR_NEWORDER
                    && resultCode == Activity.RESULT_OK) {
                // The system ringtone picker returns its choice in this extra rather than in
                // getData.
                uri = data
                        .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                // ringTone is replaced so later slider moves play the newly chosen sound.
                ringTone = RingtoneManager.getRingtone(
                        getApplicationContext(), uri);

                // Both the URI and its title are saved. The URI is reloaded by showPopup, and the
                // title feeds the row text in onCreate and the dialog text.
                SharedPreferences.Editor edit = app_preference.edit();
                edit.putString("NewOrderRingTone", String.valueOf(uri));
                edit.putString("NewOrderRingToneName", ringTone.getTitle(this));
                edit.commit();
                // This updates only the open dialog; the settings row picks up the title when Save
                // is pressed.
                ringtone_desc.setText(ringTone.getTitle(this));

            } else if (requestCode == RQS_RINGTONEPICKER_FOR_UPDATEORDER
                    && resultCode == Activity.RESULT_OK) {

                uri = data
                        .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                ringTone = RingtoneManager.getRingtone(
                        getApplicationContext(), uri);

                SharedPreferences.Editor edit = app_preference.edit();
                edit.putString("UpdateOrderRingTone", String.valueOf(uri));
                edit.putString("UpdateOrderRingToneName", ringTone.getTitle(this));
                edit.commit();
                ringtone_desc.setText(ringTone.getTitle(this));
            }
            else if (requestCode == RQS_RINGTONEPICKER_FOR_CHAT
                    && resultCode == Activity.RESULT_OK) {

                uri = data
                        .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                ringTone = RingtoneManager.getRingtone(
                        getApplicationContext(), uri);

                SharedPreferences.Editor edit = app_preference.edit();
                edit.putString("ChatRingTone", String.valueOf(uri));
                edit.putString("ChatRingToneName", ringTone.getTitle(this));
                edit.commit();
                ringtone_desc.setText(ringTone.getTitle(this));
            }

        }else{
            if (requestCode == RQS_RINGTONEPICKER_FOR_NEWORDER
                    && resultCode == Activity.RESULT_OK) {
                // Content chosen through ACTION_GET_CONTENT comes back as the result's data URI.
                uri = data.getData();
                ringTone = RingtoneManager.getRingtone(
                        getApplicationContext(), uri);
                SharedPreferences.Editor edit = app_preference.edit();
                edit.putString("NewOrderRingTone", String.valueOf(uri));
                edit.putString("NewOrderRingToneName", ringTone.getTitle(this));
                edit.commit();
                ringtone_desc.setText(ringTone.getTitle(this));

            } else if (requestCode == RQS_RINGTONEPICKER_FOR_UPDATEORDER
                    && resultCode == Activity.RESULT_OK) {

                uri =  data.getData();

                ringTone = RingtoneManager.getRingtone(
                        getApplicationContext(), uri);

                SharedPreferences.Editor edit = app_preference.edit();
                edit.putString("UpdateOrderRingTone", String.valueOf(uri));
                edit.putString("UpdateOrderRingToneName", ringTone.getTitle(this));
                edit.commit();
                ringtone_desc.setText(ringTone.getTitle(this));
            }
            else if (requestCode == RQS_RINGTONEPICKER_FOR_CHAT
                    && resultCode == Activity.RESULT_OK) {
                uri = data.getData();
                ringTone = RingtoneManager.getRingtone(
                        getApplicationContext(), uri);
                SharedPreferences.Editor edit = app_preference.edit();
                edit.putString("ChatRingTone", String.valueOf(uri));
                edit.putString("ChatRingToneName", ringTone.getTitle(this));
                edit.commit();
                ringtone_desc.setText(ringTone.getTitle(this));
            }
        }
    }
    /**
     * POSTs an old and new password to the change-password endpoint. On a success reply it stores
     * the new salt the server returns and closes the dialog.
     */
    private class ChangPassword extends AsyncTask<String, String, String> {
        String json;

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread and captures the fields into the JSON body before
            // the background step starts, so later edits do not change the request.
            LoginCredentials loginCredentials = LoginCredentials.getInstance(SettingActivity.this);
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            // The body is a flat JSON object with keys PharmacyId, PasswordSalt, OldPassword and
            // NewPassword; a HashMap gives no fixed key order.
            Map<String, String> map = new HashMap<String, String>();
            map.put("PharmacyId", loginCredentials.getPharmacyId());
            map.put("PasswordSalt", loginCredentials.getPasswordSalt());
            map.put("OldPassword", currentPwd);
            map.put("NewPassword", new_pwd);
             json = gson.toJson(map);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {
            URL url;
           String result = "";
            try {
                url = new URL(Constants.WEB_API_URL +"api/changepassword");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                // Both connecting and reading are limited to 15 seconds each.
                conn.setReadTimeout(15000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // The body is written and the stream closed before getResponseCode, which sends
                // the request and waits for the reply.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(json);
                writer.flush();
                writer.close();
                os.close();
                // Only a 200 reply's body is read. Its lines are joined without separators, which
                // is harmless for JSON.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK){
                    BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line="";
                    while((line = br.readLine()) != null ) {
                        result = result + line;
                    }
                } else{
                    result="";
                }
            }catch(Exception e){
                // On any exception the method returns whatever result held at that point, usually
                // "".
                MyHelper.log("GetPinCode", "Error:" + e.getMessage());
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // An empty result (no reply, a timeout or a status other than 200) shows the
                // failure message below, as "false" does.
                if (!result.isEmpty() && !result.equalsIgnoreCase("false")) {
                    // A reply that is not a JSON object throws here, and the empty catch below
                    // swallows it with no toast.
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.has("Message")) {
                        String message = jsonObject.getString("Message");
                        // && binds before ||, so a reply containing "Success" passes on its own,
                        // and so does any reply containing the text "true" anywhere. Otherwise the
                        // dialog stays open for another try, and the server message is toasted
                        // either way.
                        if (result != null && result.contains("true") || result.contains("Success")) {
                            if(jsonObject.has("PasswordSalt")){
                                // The new salt is stored so later requests, including unpublish,
                                // send it.
                                loginCredentials.setPasswordSalt(jsonObject.getString("PasswordSalt"));
                            }
                            changePasswordDialog.dismiss();
                         }
                        Toast.makeText(SettingActivity.this, message, Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(SettingActivity.this, "Something went wrong please try again.", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(SettingActivity.this, "Something went wrong please try again.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex){

            }

        }
    }


    /**
     * POSTs the pharmacy id and salt to the unpublish endpoint and, on a success reply, hands the
     * rest to the helper's Unpublish.
     */
    private class UnPublishPharmacy extends AsyncTask<String, String, String> {
        String json;

        @Override
        protected void onPreExecute() {
            LoginCredentials loginCredentials = LoginCredentials.getInstance(SettingActivity.this);
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            Map<String, String> map = new HashMap<String, String>();
            map.put("PharmacyId", loginCredentials.getPharmacyId());
            map.put("PasswordSalt", loginCredentials.getPasswordSalt());
            json = gson.toJson(map);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {
            URL url;
            String result = "";
            try {
                url = new URL(Constants.WEB_API_URL +"api/unpublishpharma");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setReadTimeout(15000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(json);
                writer.flush();
                writer.close();
                os.close();
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK){
                    BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line="";
                    while((line = br.readLine()) != null ) {
                        result = result + line;
                    }
                } else{
                    result="";
                }
            }catch(Exception e){
                MyHelper.log("GetPinCode", "Error:" + e.getMessage());
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Same success test as ChangPassword. On failure, including an empty reply,
                // nothing is shown to the user.
                if (result != null && result.contains("true") || result.contains("Success")) {
                mainActivity.Unpublish(SettingActivity.this);
                 }

            } catch (Exception ex){
            }

        }
    }
    /**
     * The length must exceed 5. For example, "abcde" (5 characters) fails and "abcdef" (6) passes.
     */
    private boolean isValidPassword(CharSequence value) {
        if (value.length() > 5) {
            return true;
        }
        return false;
    }
    /**
     * Equality is symmetric, so the order of the two arguments does not matter; either argument
     * being null yields false.
     */
    public boolean checkPassWordAndConfirmPassword(String password, String ConfirmPassword) {
        boolean pstatus = false;
        if (ConfirmPassword != null && password != null) {
            if (password.equals(ConfirmPassword)) {
                pstatus = true;
            }
        }
        return pstatus;
    }
}
