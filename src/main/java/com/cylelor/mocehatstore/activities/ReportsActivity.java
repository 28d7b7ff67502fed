/*
 * Lets a merchant pick a start day and an end day, checks the range, and fills status cards with
 * order counts and a completed-orders total for that range. Each picker callback stores the
 * zero-based year, month and day in fields. It shows them as day-month-year text and also writes
 * UTC-midnight epoch milliseconds into a second, parallel text view. Submit requires both
 * millisecond views to be non-blank and the visible start text to be strictly earlier than the end
 * text, then asks a MerchantMainActivity instance for one count per status. Each status card opens
 * ReportDetailsActivity with the same millisecond strings, an option code and a title.
 */
package com.cylelor.mocehatstore.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cylelor.R;
import com.cylelor.mocehatstore.Models.LoginCredentials;
import com.cylelor.mocehatstore.utils.ActivityEntity;
import com.cylelor.mocehatstore.utils.AttatchmentsEntity;
import com.cylelor.mocehatstore.utils.MyHelper;
import com.cylelor.mocehatstore.utils.UserActivityEntity;
import com.cylelor.mocehatstore.webserviceHelpers.ConnectivityHelper;
import com.shagi.materialdatepicker.date.DatePickerFragmentDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

public class ReportsActivity extends AppCompatActivity {

    /**
     * Integer ids for the end and start date dialogs; the pickers shown in this class are instead
     * told apart by their fragment tags "tag" and "tag2".
     */
    private static final int DATE_DIALOG_ID_END = 1;
    private static final int DATE_DIALOG_ID_START = 0;

    private Toolbar reportsToolbar;
    TextView dailyReportTV, weeklyReportTV, monthlyReportTV, generated_textView;
    String orderGuid;
    ActivityEntity activityEntity;
    /**
     * Constructed directly in onCreate rather than started by an Intent; this screen calls its
     * methods for attachment lookup, order counts, the completed total, currency text and language
     * handling.
     */
    MerchantMainActivity mainActivity;
    ProgressDialog dialog;
    AttatchmentsEntity attatchmentsEntity;

    private static final String MyPREFERENCES = null;
    LoginCredentials loginCredentials;
    String activityName = null, pharmacyName = null;
    SharedPreferences app_preference = null;
    RelativeLayout scrollView_layout;

    ScrollView scrollView;
    /**
     * The plain views hold day-month-year text that CheckDates and the report heading read, while
     * the views ending in 2 hold epoch-millisecond strings that go to every count query and detail
     * Intent.
     */
    TextView startDate_textview, endDate_textview, startDate_textview2, endDate_textview2;
    RelativeLayout startDate_layout, startDate_bg, endDate_layout, endDate_bg, submit_layout;
    DatePickerFragmentDialog datePickerFragmentDialog, datePickerFragmentDialog2;
    /**
     * Picked start (_s) and end (_e) parts; months are zero-based as the pickers deliver them, so
     * each text builder adds 1 before display.
     */
    private int year_s, year_e, month_s, month_e, day_s, day_e;
    ConnectivityHelper connectivityHelper;
    TextView Pending_text, Confirmed_text, Processing_text, dispatch_text, delivered_text, complete_text, cancelled_text, total_text, submit_textview;
    CardView pendingLayout, confirmLayout, processingLayout, dispatchLayout, deliverLayout, completeLayout, cancelLayout;

    private ArrayList<UserActivityEntity> orderRerportList;

    public boolean greaterDate = true;
    public boolean equalDate = true;

    /**
     * Start-date callback for the platform DatePickerDialog, doing the same field and text updates
     * as the material picker callback set up in onCreate; any exception while updating is caught
     * and printed.
     */
    DatePickerDialog.OnDateSetListener mdatesetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            try {
                year_s = year;
                month_s = monthOfYear;
                day_s = dayOfMonth;
                updateDisplay();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        private void updateDisplay() {
            startDate_textview.setText(
                    new StringBuilder()
                            // Month is 0 based so add 1
                            .append(day_s).append("-")
                            .append((month_s + 1)).append("-")
                            .append(year_s));
            // The picked day becomes midnight UTC in epoch milliseconds. DateConvert turns year Y,
            // month index 0 and day 7 into "Y-1-7", then "Y-01-07T00:00:00.000", and
            // parseTimeStamp reads that as UTC. The device time zone only affects the text
            // step, never the result.
            Date pickedDate = parseTimeStamp(DateConvert(String.valueOf(year_s) + '-' + String.valueOf(month_s + 1) + '-' + String.valueOf(day_s)));
            startDate_textview2.setText(String.valueOf(pickedDate.getTime()));
        }
    };

    /**
     * End-date counterpart of mdatesetListener; unlike the start version its updates run without a
     * try block.
     */
    DatePickerDialog.OnDateSetListener mdatesetListener2 = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            year_e = year;
            month_e = monthOfYear;
            day_e = dayOfMonth;
            updateDisplay();
        }

        // Writes the visible end text and the end millisecond string from the same three fields,
        // so both views always describe the same day.
        private void updateDisplay() {
            endDate_textview.setText(
                    new StringBuilder()
                            // Month is 0 based so add 1
                            .append(day_e).append("-")
                            .append((month_e + 1)).append("-")
                            .append(year_e));
            // Same text-to-UTC conversion as the start date, giving the end day at midnight UTC,
            // so a one-day range yields millisecond strings 86,400,000 apart.
            Date pickedDate = parseTimeStamp(DateConvert(String.valueOf(year_e) + '-' + String.valueOf(month_e + 1) + '-' + String.valueOf(day_e)));
            endDate_textview2.setText(String.valueOf(pickedDate.getTime()));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The whole setup runs in one try block, so an exception part way through only prints a
        // trace and leaves every later view binding and listener unset.
        try {
            super.onCreate(savedInstanceState);
            mainActivity = new MerchantMainActivity();
            setContentView(R.layout.activity_reports);
            loginCredentials = LoginCredentials.getInstance(this);
            connectivityHelper = new ConnectivityHelper(this);
            activityEntity = new ActivityEntity();
            attatchmentsEntity = new AttatchmentsEntity();
            // The AttatchmentsEntity created on the line above is replaced by whatever
            // getAttachementName returns for the logged-in pharmacy id.
            attatchmentsEntity = mainActivity.getAttachementName(this, loginCredentials.getPharmacyId());
            pharmacyName = loginCredentials.getPharmacyName();

            reportsToolbar = findViewById(R.id.toolbar);
            setSupportActionBar(reportsToolbar);
            // setSupportActionBar has just installed the toolbar, which is why getSupportActionBar
            // can be dereferenced here without a check.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.orderReport));

            dailyReportTV = findViewById(R.id.daily_report_tv);
            weeklyReportTV = findViewById(R.id.weekly_report_tv);
            monthlyReportTV = findViewById(R.id.monthly_report_tv);
            generated_textView = findViewById(R.id.generated_textView);
            scrollView = (ScrollView) findViewById(R.id.scrollView);
            scrollView_layout = (RelativeLayout) findViewById(R.id.scrollView_layout);


            Pending_text = (TextView) findViewById(R.id.Pending_text);
            Confirmed_text = (TextView) findViewById(R.id.Confirmed_text);
            Processing_text = (TextView) findViewById(R.id.Processing_text);
            dispatch_text = (TextView) findViewById(R.id.dispatch_text);
            delivered_text = (TextView) findViewById(R.id.delivered_text);
            complete_text = (TextView) findViewById(R.id.complete_text);
            cancelled_text = (TextView) findViewById(R.id.cancelled_text);
            total_text = (TextView) findViewById(R.id.total_text);


            pendingLayout = (CardView) findViewById(R.id.pendingLayout);
            confirmLayout = (CardView) findViewById(R.id.confirmLayout);
            processingLayout = (CardView) findViewById(R.id.processingLayout);
            dispatchLayout = (CardView) findViewById(R.id.dispatchLayout);
            deliverLayout = (CardView) findViewById(R.id.deliverLayout);
            completeLayout = (CardView) findViewById(R.id.completeLayout);
            cancelLayout = (CardView) findViewById(R.id.cancelLayout);
            startDate_textview = (TextView) findViewById(R.id.startDate_textview);
            endDate_textview = (TextView) findViewById(R.id.endDate_textview);
            startDate_textview2 = (TextView) findViewById(R.id.startDate_textview2);
            endDate_textview2 = (TextView) findViewById(R.id.endDate_textview2);
            submit_textview = (TextView) findViewById(R.id.submit_textview);
            startDate_layout = (RelativeLayout) findViewById(R.id.startDate_layout);
            startDate_bg = (RelativeLayout) findViewById(R.id.startDate_bg);
            endDate_layout = (RelativeLayout) findViewById(R.id.endDate_layout);
            endDate_bg = (RelativeLayout) findViewById(R.id.endDate_bg);
            submit_layout = (RelativeLayout) findViewById(R.id.submit_layout);

            // Not cancelable by the user, so once shown it stays until code dismisses it.
            dialog = new ProgressDialog(ReportsActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            dialog.setMessage(getString(R.string.dialogLoadOrderDetails));
            dialog.setIndeterminate(false);
            dialog.setCancelable(false);

            // The results area stays hidden until a submit passes every validation step and fills
            // the counts.
            scrollView_layout.setVisibility(View.GONE);


            // Seeds both date parts with today in the device calendar, but writes nothing into the
            // date text views, so the blank checks on submit still need a pick.
            Calendar c = Calendar.getInstance();
            year_s = c.get(Calendar.YEAR);
            month_s = c.get(Calendar.MONTH);
            day_s = c.get(Calendar.DAY_OF_MONTH);

            year_e = c.get(Calendar.YEAR);
            month_e = c.get(Calendar.MONTH);
            day_e = c.get(Calendar.DAY_OF_MONTH);


            // A non-empty pharmacy name replaces the report title set a few lines above; an empty
            // or null name keeps that title.
            if (pharmacyName != null && !pharmacyName.equalsIgnoreCase("")) {
                getSupportActionBar().setTitle(pharmacyName);
            }


            // Each of the seven cards sends the current millisecond strings plus its own option
            // code and title; the code a card sends must match the one submit uses for that card's
            // count, here Option1Value for pending.
            pendingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(ReportsActivity.this, ReportDetailsActivity.class);
                        intent.putExtra("StartDate", startDate_textview2.getText().toString());
                        intent.putExtra("EndDate", endDate_textview2.getText().toString());
                        intent.putExtra("OptionValue", "Option1Value");
                        intent.putExtra("Title", getString(R.string.pendingOrdersText));
                        startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            confirmLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(ReportsActivity.this, ReportDetailsActivity.class);
                        intent.putExtra("StartDate", startDate_textview2.getText().toString());
                        intent.putExtra("EndDate", endDate_textview2.getText().toString());
                        intent.putExtra("OptionValue", "Option2Value");
                        intent.putExtra("Title", getString(R.string.confirmedOrdersText));

                        startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });


            processingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(ReportsActivity.this, ReportDetailsActivity.class);
                        intent.putExtra("StartDate", startDate_textview2.getText().toString());
                        intent.putExtra("EndDate", endDate_textview2.getText().toString());
                        intent.putExtra("OptionValue", "Option3Value");
                        intent.putExtra("Title", getString(R.string.processingOrdersText));

                        startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });


            // Dispatched uses Option7Value and delivered Option6Value, so the option codes do not
            // follow card order and each mapping has to be copied exactly.
            dispatchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(ReportsActivity.this, ReportDetailsActivity.class);
                        intent.putExtra("StartDate", startDate_textview2.getText().toString());
                        intent.putExtra("EndDate", endDate_textview2.getText().toString());
                        intent.putExtra("OptionValue", "Option7Value");
                        intent.putExtra("Title", getString(R.string.dispatchedOrdersText));

                        startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });


            deliverLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(ReportsActivity.this, ReportDetailsActivity.class);
                        intent.putExtra("StartDate", startDate_textview2.getText().toString());
                        intent.putExtra("EndDate", endDate_textview2.getText().toString());
                        intent.putExtra("OptionValue", "Option6Value");
                        intent.putExtra("Title", getString(R.string.deliveredOrdersText));

                        startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });


            // Option4Value is also the code submit passes for the completed total, so the
            // completed card and the total text describe the same set of orders.
            completeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(ReportsActivity.this, ReportDetailsActivity.class);
                        intent.putExtra("StartDate", startDate_textview2.getText().toString());
                        intent.putExtra("EndDate", endDate_textview2.getText().toString());
                        intent.putExtra("OptionValue", "Option4Value");
                        intent.putExtra("Title", getString(R.string.completedOrdersText));

                        startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });


            cancelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(ReportsActivity.this, ReportDetailsActivity.class);
                        intent.putExtra("StartDate", startDate_textview2.getText().toString());
                        intent.putExtra("EndDate", endDate_textview2.getText().toString());
                        intent.putExtra("OptionValue", "Option5Value");
                        intent.putExtra("Title", getString(R.string.cancelledOrdersText));

                        startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });


            // Tapping the outer layout forwards to startDate_bg through performClick, so both
            // areas open the one start picker.
            startDate_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startDate_bg.performClick();

                }
            });



            startDate_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The picker always opens on today in the current locale's calendar, not on
                    // the day already stored in year_s, month_s and day_s.
                    Calendar currentDate = Calendar.getInstance(getCurrentLocale());
                    int mYear = currentDate.get(Calendar.YEAR);
                    int mMonth = currentDate.get(Calendar.MONTH);
                    int mDay = currentDate.get(Calendar.DAY_OF_MONTH);

                    // The material picker's callback repeats the field and text updates of
                    // mdatesetListener; a new dialog and callback are built on every tap.
                    datePickerFragmentDialog = DatePickerFragmentDialog.newInstance(new DatePickerFragmentDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerFragmentDialog view, int year, int monthOfYear, int dayOfMonth) {
                            try {
                                year_s = year;
                                month_s = monthOfYear;
                                day_s = dayOfMonth;
                                updateDisplay();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }


                        private void updateDisplay() {
                            startDate_textview.setText(
                                    new StringBuilder()
                                            // Month is 0 based so add 1
                                            .append(day_s ).append("-")
                                            .append((month_s + 1)).append("-")
                                            .append(year_s));
                            Date pickedDate = parseTimeStamp(DateConvert(String.valueOf(year_s) + '-' + String.valueOf(month_s + 1) + '-' + String.valueOf(day_s)));
                            startDate_textview2.setText(String.valueOf(pickedDate.getTime()));

                        }
                    }, mYear, mMonth, mDay);

                    // The fragment tag "tag" keeps this start picker apart from the end picker,
                    // which uses "tag2".
                    datePickerFragmentDialog.show(getSupportFragmentManager(), "tag");


                }
            });


            endDate_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same forwarding as the start layout, so the whole end-date area opens the
                    // end picker.
                    endDate_bg.performClick();

                }
            });

            endDate_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    Calendar currentDate = Calendar.getInstance(getCurrentLocale());
                    int mYear = currentDate.get(Calendar.YEAR);
                    int mMonth = currentDate.get(Calendar.MONTH);
                    int mDay = currentDate.get(Calendar.DAY_OF_MONTH);

                    // The end callback writes only the _e fields and the two end views, leaving
                    // the start selection untouched.
                    datePickerFragmentDialog2 = DatePickerFragmentDialog.newInstance(new DatePickerFragmentDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerFragmentDialog view, int year, int monthOfYear, int dayOfMonth) {

                            year_e = year;
                            month_e = monthOfYear;
                            day_e = dayOfMonth;
                            updateDisplay();

                        }

                        private void updateDisplay() {
                            endDate_textview.setText(
                                    new StringBuilder()
                                            // Month is 0 based so add 1
                                            .append(day_e ).append("-")
                                            .append((month_e + 1)).append("-")
                                            .append(year_e));
                            Date pickedDate = parseTimeStamp(DateConvert(String.valueOf(year_e) + '-' + String.valueOf(month_e + 1) + '-' + String.valueOf(day_e)));
                            endDate_textview2.setText(String.valueOf(pickedDate.getTime()));

                        }
                    }, mYear, mMonth, mDay);

                    datePickerFragmentDialog2.show(getSupportFragmentManager(), "tag2");


                }
            });


            submit_textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // The checks run in order: start picked, end picked, start strictly before
                        // end; only the first failing one shows a toast and nothing is queried.
                        if (StringUtils.isBlank(startDate_textview2.getText().toString())) {
                            Toast.makeText(ReportsActivity.this, "Please enter start date", Toast.LENGTH_SHORT).show();
                        } else if (StringUtils.isBlank(endDate_textview2.getText().toString())) {
                            Toast.makeText(ReportsActivity.this, "Please enter End date", Toast.LENGTH_SHORT).show();
                        } else if (!CheckDates(startDate_textview.getText().toString(), endDate_textview.getText().toString())) {
                            Toast.makeText(ReportsActivity.this, "Please Select End date correct", Toast.LENGTH_SHORT).show();
                        } else {

                            // The eight queries run one after another inside the click handler, on
                            // the main thread, and each receives the same start and end
                            // millisecond strings.
                            int pending_count = mainActivity.getOrders(ReportsActivity.this, startDate_textview2.getText().toString(), endDate_textview2.getText().toString(), "Option1Value");
                            int confirm_count = mainActivity.getOrders(ReportsActivity.this, startDate_textview2.getText().toString(), endDate_textview2.getText().toString(), "Option2Value");
                            int processing_count = mainActivity.getOrders(ReportsActivity.this, startDate_textview2.getText().toString(), endDate_textview2.getText().toString(), "Option3Value");
                            int dispatch_count = mainActivity.getOrders(ReportsActivity.this, startDate_textview2.getText().toString(), endDate_textview2.getText().toString(), "Option7Value");
                            int delivered_count = mainActivity.getOrders(ReportsActivity.this, startDate_textview2.getText().toString(), endDate_textview2.getText().toString(), "Option6Value");
                            int complete_count = mainActivity.getOrders(ReportsActivity.this, startDate_textview2.getText().toString(), endDate_textview2.getText().toString(), "Option4Value");
                            int cancel_count = mainActivity.getOrders(ReportsActivity.this, startDate_textview2.getText().toString(), endDate_textview2.getText().toString(), "Option5Value");
                            // The total is computed with Option4Value, the same code as the
                            // completed count on the line above.
                            int total_sum  = mainActivity.getTotalSumCompleted(ReportsActivity.this, startDate_textview2.getText().toString(), endDate_textview2.getText().toString(), "Option4Value");

                            Pending_text.setText("" + pending_count);
                            Confirmed_text.setText("" + confirm_count);
                            Processing_text.setText("" + processing_count);
                            dispatch_text.setText("" + dispatch_count);
                            delivered_text.setText("" + delivered_count);
                            complete_text.setText("" + complete_count);
                            cancelled_text.setText("" + cancel_count);
                            // The int total is boxed to Long for getCurrency, and the empty-string
                            // prefix turns each result into text.
                            total_text.setText("" + mainActivity.getCurrency(Long.valueOf(total_sum)));
                            // The results area becomes visible only here, after every count and
                            // the total have been written.
                            scrollView_layout.setVisibility(View.VISIBLE);

                            // The heading repeats the two visible day-month-year strings joined by
                            // the localized "to" text.
                            generated_textView.setText(getResources().getString(R.string.generated_reports_text) + " " + startDate_textview.getText().toString() + " " + getResources().getString(R.string.to_text) + " " + endDate_textview.getText().toString());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                }
            });




        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    // Replaces the displayed AM/PM or month strings of a picker through reflection
    private void initPicker(Object mTimePicker, String[] amPmStrings) {
        try {
            // If the picker declares a field named mDelegate, the work moves onto that delegate
            // object and its fields; otherwise the picker's own declared fields are used.
            Field[] fields = mTimePicker.getClass().getDeclaredFields();
            for (Field field : fields) {
                if (field.getName().equals("mDelegate")) {
                    field.setAccessible(true);
                    mTimePicker = field.get(mTimePicker);
                    fields = mTimePicker.getClass().getDeclaredFields();
                    break;
                }
            }

            // The one array goes both into the stored string field and into the spinner's
            // displayed values, so AM/PM and month pickers receive identical arrays.
            for (Field field : fields) {
                if (field.getName().equals("mAmPmStrings")
                        || field.getName().equals("mShortMonths")) {
                    field.setAccessible(true);
                    field.set(mTimePicker, amPmStrings);
                } else if (field.getName().equals("mAmPmSpinner")
                        || field.getName().equals("mMonthSpinner")) {
                    field.setAccessible(true);
                    Object amPmPicker = field.get(mTimePicker);
                    // getDeclaredMethod only sees methods declared on the spinner's runtime class
                    // itself; if it is not found there, the exception skips every remaining step.
                    Method method = amPmPicker.getClass().getDeclaredMethod(
                            "setDisplayedValues", String[].class);
                    method.setAccessible(true);
                    method.invoke(amPmPicker, new Object[]{amPmStrings});
                }
            }

            // Only the first refresh method found, updateAmPmControl or updateSpinners, is invoked
            // before the loop stops.
            Method[] methods = mTimePicker.getClass().getDeclaredMethods();
            for (Method method : methods) {
                if (method.getName().equals("updateAmPmControl")
                        || method.getName().equals("updateSpinners")) {
                    method.setAccessible(true);
                    method.invoke(mTimePicker);
                    break;
                }
            }
        } catch (Exception e) {
            // Any reflection failure is printed, and changes made before it stay in place.
            e.printStackTrace();
        }
    }

    /**
     * The lenient default parse accepts single-digit day and month text such as "5-3-Y". A parse
     * failure leaves isStartBeforeEnd false, so unreadable text blocks the submit the same way a
     * reversed range does.
     */
    public static boolean CheckDates(String startDate, String endDate) {
        // Built with the default locale, and lenient by default, so a day such as 32 rolls into
        // the next month instead of failing.
        SimpleDateFormat dfDate = new SimpleDateFormat("dd-MM-yyyy");
        boolean isStartBeforeEnd = false;
        try {
            // Each string is parsed again in the else-if branch. Only a start strictly before the
            // end returns true: "9-3-Y" against "10-3-Y" gives true, while "10-3-Y" twice gives
            // false.
            if (dfDate.parse(startDate).before(dfDate.parse(endDate))) {
                isStartBeforeEnd = true;//If start date is before end date
            } else if (dfDate.parse(startDate).equals(dfDate.parse(endDate))) {
                isStartBeforeEnd = false;//If two dates are equal
            } else {
                isStartBeforeEnd = false; //If start date is after the end date
            }
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        return isStartBeforeEnd;
    }

    /**
     * The annotation allows the getLocales call, which the runtime check keeps from running before
     * API 24.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public Locale getCurrentLocale() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and above, the first entry of the configuration's locale list is taken as
            // the current locale.
            return getResources().getConfiguration().getLocales().get(0);
        } else {
            //noinspection deprecation
            return getResources().getConfiguration().locale;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Returns true even when inflating fails, so the options menu is still shown.
            getMenuInflater().inflate(R.menu.menu_login, menu);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow takes the same path as the back key, to MyOrdersActivity.
                onBackPressed();
                break;
            case R.id.chooseEnglish:
                // Each language choice saves the localized language name through mainActivity and
                // then relabels the screen through refreshString.
                mainActivity.saveLanguageToSharePref(ReportsActivity.this, getString(R.string.english));
                refreshString();
                break;
            case R.id.chooseBahasa:
                mainActivity.saveLanguageToSharePref(ReportsActivity.this, getString(R.string.bahasaIndonesia));
                refreshString();
                break;
            default: {
                // Items not handled above go to the superclass, whose return value is passed back.
                retValue = super.onOptionsItemSelected(item);
            }
        }

        return retValue;
    }

    public void refreshString() {
        try {
            // After updateResources, only the three report labels are set again; every other view
            // keeps its current text until the screen is rebuilt.
            mainActivity.updateResources(this);
            dailyReportTV.setText(getString(R.string.dailyReport));
            weeklyReportTV.setText(getString(R.string.weeklyReport));
            monthlyReportTV.setText(getString(R.string.monthlyReport));
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    @Override
    public void onBackPressed() {
        // Starts MyOrdersActivity without calling super, so this activity is not finished and
        // remains below the new one.
        startActivity(new Intent(ReportsActivity.this, MyOrdersActivity.class));
    }

    public String DateConvert(String input) {


        // Parses and formats in the device time zone, so the round trip keeps the same wall-clock
        // midnight text; single-digit month and day such as "Y-3-7" are accepted by the default
        // lenient parse.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date myDate = null;
        try {
            myDate = dateFormat.parse(input);
        } catch (ParseException e) {
            // A parse failure only prints a trace and leaves myDate null for the format call
            // below.
            e.printStackTrace();
        }

        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        return timeFormat.format(myDate);

    }


    public static Date parseTimeStamp(String orderplaceTime) {
        // Starts as the current time, which is what the method returns when both formats fail to
        // parse the input.
        Date parsedDate = new Date();

        try {
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
            // Reading the text as UTC makes the result independent of the device zone:
            // "Y-03-07T00:00:00.000" becomes midnight UTC on that day.
            simpleDateformat.setTimeZone(TimeZone.getTimeZone("UTC"));
            parsedDate = simpleDateformat.parse(orderplaceTime);

        } catch (Exception ex) {
            ex.printStackTrace();
            // The failure of the first format is also logged through MyHelper under the
            // "MerchantHelper" tag before the fallback format is tried.
            MyHelper.log("MerchantHelper", "parseTimeStamp" + ex.getMessage());

            try {
                // Fallback format
                SimpleDateFormat simpleDateformat = new SimpleDateFormat("dd-MMM-yyyy, h:mm a", Locale.ENGLISH);
                // The fallback expects text like day, short English month name, year, then a
                // 12-hour time with AM or PM, also read as UTC.
                simpleDateformat.setTimeZone(TimeZone.getTimeZone("UTC"));
                parsedDate = simpleDateformat.parse(orderplaceTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // If both formats fail, the caller gets the current time rather than null, so picker
        // callbacks would show a millisecond string for now instead of the picked day.
        return parsedDate;
    }


}
