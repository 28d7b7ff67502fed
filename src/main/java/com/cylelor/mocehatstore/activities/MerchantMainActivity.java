/*
 * Collects the merchant app's helpers for local storage, backend sync, time labels and file saving
 * on one Activity subclass whose onCreate only calls super, so callers use an instance as a
 * toolbox and pass in their own Context. Almost every database method builds a new
 * MerchantDBHelper into the shared dbHelper field, forwards one call and turns an exception into a
 * default such as null, 0, false, an empty list or an empty string. Status edits flow from
 * checkForStatusChange into the home-screen row. addUpdateActivityDetailsToDB stores details and
 * can trigger PersistBackEndChanges, which pushes dirty orders before dirty messages.
 */
package com.cylelor.mocehatstore.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.PopupMenu;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cylelor.R;
import com.cylelor.mocehatstore.ChatFiles.UserRegistrationEntity;
import com.cylelor.mocehatstore.Models.LoginCredentials;
import com.cylelor.mocehatstore.Models.OrderEntity;
import com.cylelor.mocehatstore.fragments.OrderDetailsFragment;
import com.cylelor.mocehatstore.fragments.PendingOrdersFragment;
import com.cylelor.mocehatstore.utils.ActivityDetails;
import com.cylelor.mocehatstore.utils.ActivityEntity;
import com.cylelor.mocehatstore.utils.AttatchmentsEntity;
import com.cylelor.mocehatstore.utils.ChatMessageEntity;
import com.cylelor.mocehatstore.utils.CryptLib;
import com.cylelor.mocehatstore.utils.MerchantDBHelper;
import com.cylelor.mocehatstore.utils.MyHelper;
import com.cylelor.mocehatstore.utils.NotificationEntity;
import com.cylelor.mocehatstore.utils.OrderItems;
import com.cylelor.mocehatstore.utils.ReceiverEntity;
import com.cylelor.mocehatstore.utils.UserActivityEntity;
import com.cylelor.mocehatstore.webserviceHelpers.CancelOrderFeedbackPost;
import com.cylelor.mocehatstore.webserviceHelpers.ConnectivityHelper;
import com.cylelor.mocehatstore.webserviceHelpers.GettingOrdersInBackGround;
import com.cylelor.mocehatstore.webserviceHelpers.PersistBackendChanges;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.lang3.StringUtils;

/**
 * Although this class extends Activity, its methods take their own Context argument for database,
 * preference and service access. Only decodeFile, hideSoftKeyboard and updateStatus also reach
 * into this object's own context, through getString, getCurrentFocus, getSystemService or
 * getBaseContext.
 */
public class MerchantMainActivity extends Activity {

    /**
     * Each method that touches the database first assigns a new MerchantDBHelper here, so the
     * field only holds the helper from the most recent call and no method depends on an earlier
     * value.
     */
    MerchantDBHelper dbHelper;
    /**
     * Rebuilt before each attempt; its isConnected result gates the backend calls in
     * PersistBackEndChanges, persistCancelOrderFeedback and GettingOrdersFromBackend.
     */
    ConnectivityHelper connectivityHelper;
    /**
     * Refreshed from LoginCredentials.getInstance before each use in getActualMessage and
     * UpdateHomescreenOptionValue.
     */
    LoginCredentials loginCredentials;
    /**
     * PersistActivityLocally swaps in a new default instance and PersistBackEndChanges swaps in
     * one with HTML escaping disabled; later serialisation uses whichever was assigned last.
     */
    Gson gson;
    /**
     * Holds the JSON of the last order serialised by PersistBackEndChanges.
     */
    String activityJson = null;

    /**
     * Creating the Gson up front gives PersistBackEndChanges an instance even when its message
     * loop runs without the order loop having reassigned the field.
     */
    public MerchantMainActivity() {
        gson = new Gson();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inserts one attachment row; any failure is only printed.
     */
    public void addAttatchmentsToDB(Context activity, AttatchmentsEntity attatchment) {
        dbHelper = new MerchantDBHelper(activity, null, null, 0);
        try {
            dbHelper.InsertActivityAttatchments(attatchment);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes the attachment rows stored for the given activity id; failures are printed and
     * ignored.
     */
    public void deleteAttatchmentsFromDB(Context activity, String activityID) {
        dbHelper = new MerchantDBHelper(activity, null, null, 0);
        try {
            dbHelper.removeAttachment(activityID);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null when parseTimeStamp throws, so callers must handle a missing date.
     */
    public Date getCurrentDateFromDB(Context activity, String dateString) {
        dbHelper = new MerchantDBHelper(activity, null, null, 0);
        Date date = null;
        try {
            date = dbHelper.parseTimeStamp(dateString);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return date;
    }

    /**
     * Insert failures are swallowed without a stack trace, so a caller cannot tell whether the
     * message was stored.
     */
    public void addChatMessageToDB(Context context, ChatMessageEntity messageEntity) {
        dbHelper = new MerchantDBHelper(context, null, null, 0);
        try {
            dbHelper.InsertActivityMessages(messageEntity);
        } catch (Exception ex) {

        }
    }

    /**
     * Same silent failure handling as addChatMessageToDB, for receiver-side messages.
     */
    public void addReceiverChatMessageToDB(Context activity, ReceiverEntity messageEntity) {
        dbHelper = new MerchantDBHelper(activity, null, null, 0);
        try {
            dbHelper.InsertActivityReceiverMessages(messageEntity);
        } catch (Exception ex) {
        }
    }

    /**
     * Same silent failure handling as addChatMessageToDB, for sender-side messages.
     */
    public void addsendermessaget(Context activity, ChatMessageEntity messageEntity) {
        dbHelper = new MerchantDBHelper(activity, null, null, 0);
        try {
            dbHelper.InsertActivitySenderMessages(messageEntity);
        } catch (Exception ex) {
        }
    }

    /**
     * A failed insert is swallowed silently and the notification is lost.
     */
    public void addNotificationToDB(Context context, NotificationEntity notification) {
        dbHelper = new MerchantDBHelper(context, null, null, 0);
        try {
            dbHelper.addNotification(notification);
        } catch (Exception ex) {

        }
    }

    /**
     * Returns 0 both when there are no unread notifications and when the query fails.
     */
    public int getNotificationToDB(Context context) {
        dbHelper = new MerchantDBHelper(context, null, null, 0);
        int unReadNotificationCount = 0;
        try {
            unReadNotificationCount = dbHelper.getNotification();
        } catch (Exception ex) {

        }
        return unReadNotificationCount;
    }

    /**
     * Counts the rows returned for the order; a failed query or a null list gives 0.
     */
    public int GetChatActivityMessageNotification(Context context, String orderId) {
        dbHelper = new MerchantDBHelper(context, null, null, 0);
        List<ChatMessageEntity> chatMessageEntities = null;
        try {
            chatMessageEntities = dbHelper.GetChatActivityMessageNotification(orderId);
        } catch (Exception ex) {

        }
        return chatMessageEntities == null ? 0 : chatMessageEntities.size();
    }

    /**
     * Samples the file down by powers of two until halving again would push either side below 400
     * pixels. Example: a 3000x2000 image halves to 1500x1000 with scale 2, then to 750x500 with
     * scale 4; halving again would give 375x250, under 400, so the loop stops and the image is
     * decoded at one quarter size. Images under 800 pixels on a side keep scale 1, and a missing
     * file returns null.
     */
    public Bitmap decodeFile(Context context, String filePath) throws OutOfMemoryError {
        // decodes image and scales it to reduce memory consumption
        int width = 0;
        int height = 0;
        int max_resolution_image = 400;
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the first decode fills only outWidth and outHeight and
        // returns no pixels, which is why the real bitmap comes from the second decode.
        options.inJustDecodeBounds = true;

        try {
            File file = new File(filePath);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(filePath, options);
                int width_tmp = options.outWidth, height_tmp = options.outHeight;
                int scale = 1;
                while (true) {
                    if (width_tmp / 2 < max_resolution_image
                            || height_tmp / 2 < max_resolution_image) {
                        break;
                    }
                    width_tmp /= 2;
                    height_tmp /= 2;
                    scale *= 2;
                }

                // decode with inSampleSize
                BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
                // inSampleSize 4 makes the decoder keep one pixel in four along each axis, so the
                // decoded bitmap needs about a sixteenth of the memory.
                scaledOptions.inSampleSize = scale;
                bitmap = BitmapFactory.decodeFile(filePath, scaledOptions);

                ExifInterface exif = null;

                try {
                    exif = new ExifInterface(filePath);
                    exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                } catch (Exception e) {
                    e.printStackTrace();

                }

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                if ((width > 1500 || height > 1500) && (height > width)) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, 840, 1200, true);

                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
                } else
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);

            }
        } catch (OutOfMemoryError ex) {
            // An OutOfMemoryError shows a long toast and returns whatever bitmap was assigned
            // before the failure, which is null if the second decode itself ran out of memory.
            Toast.makeText(context, getString(R.string.memory_low), Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Stretches the source into an ARGB_8888 bitmap of exactly the requested size, scaling each
     * axis independently, so the aspect ratio is not kept. Example: a 200x100 source drawn to
     * 100x100 gives ratioX 0.5 and ratioY 1.0, squeezing only the width. FILTER_BITMAP_FLAG
     * smooths the resampled pixels.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

        float ratioX = newWidth / (float) bitmap.getWidth();
        float ratioY = newHeight / (float) bitmap.getHeight();

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, 0, 0);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

        return scaledBitmap;
    }

    /**
     * Rotates by 90, 180 or 270 degrees for the matching EXIF rotation code; any other value,
     * including the flip codes, leaves the matrix as identity. If createBitmap throws, the
     * original bitmap is returned unchanged.
     */
    public Bitmap rotateImage(int orientation, Bitmap bitmap) {
        Bitmap bit = bitmap;
        try {
            Matrix matrix = new Matrix();
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;

            }
            bit = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception ex) {

        }
        return bit;
    }

    /**
     * Starts from an empty list, so a failed query returns that empty list rather than null, while
     * a null returned by GetActivityMessage itself is passed through.
     */
    public List<ChatMessageEntity> getActivityMessages(Context context, String activityId) {
        dbHelper = new MerchantDBHelper(context, null, null, 0);
        List<ChatMessageEntity> activityMessages = new ArrayList<ChatMessageEntity>();
        try {
            activityMessages = dbHelper.GetActivityMessage(activityId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return activityMessages;
    }

    /**
     * Same empty-list fallback as getActivityMessages, applied to the admin chat query.
     */
    public List<ChatMessageEntity> getAdminChatActivityMessages(Context activity, String ActivityId) {
        dbHelper = new MerchantDBHelper(activity, null, null, 0);
        List<ChatMessageEntity> adminactivityMessages = new ArrayList<ChatMessageEntity>();
        try {
            adminactivityMessages = dbHelper.GetAdminChatActivityMessage(ActivityId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return adminactivityMessages;

    }

    /**
     * Returns null when no nickname is stored or the lookup throws; getActualMessage treats a null
     * from the same helper call as the cue to use a supplied name.
     */
    public String getNickName(Context context, String senderId) {
        String nickName = null;
        try {
            dbHelper = new MerchantDBHelper(context, null, null, 0);
            nickName = dbHelper.getNickName(senderId);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return nickName;
    }

    /**
     * A failed lookup returns the empty list silently.
     */
    public ArrayList<UserActivityEntity> getConsumerDetailsFromDB(Activity activity, String userID) {

        ArrayList<UserActivityEntity> consumerLists = new ArrayList<UserActivityEntity>();
        try {
            dbHelper = new MerchantDBHelper(activity, null, null, 0);
            consumerLists = dbHelper.GetConsumerDetails(userID);
        } catch (Exception ex) {

        }
        return consumerLists;
    }

    /**
     * false covers both an image that is not stored and a lookup that failed.
     */
    public boolean isChatImageExistInDB(Activity activity, ChatMessageEntity chatEntity) {
        dbHelper = new MerchantDBHelper(activity, null, null, 0);
        boolean isImageExist = false;
        try {
            isImageExist = dbHelper.isChatImageExist(chatEntity);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isImageExist;
    }

    /**
     * A failed lookup returns a new, empty ActivityEntity rather than null.
     */
    public ActivityEntity getActivityAndOwnerName(Context context, String activityId) {
        ActivityEntity activityEntity = new ActivityEntity();
        try {
            dbHelper = new MerchantDBHelper(context, null, null, 0);
            activityEntity = dbHelper.getActivityName(activityId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return activityEntity;
    }

    /**
     * A failed lookup returns a new, empty AttatchmentsEntity rather than null.
     */
    public AttatchmentsEntity getAttachementName(Context context, String activityId) {
        AttatchmentsEntity attatchment = new AttatchmentsEntity();
        try {
            dbHelper = new MerchantDBHelper(context, null, null, 0);
            attatchment = dbHelper.getAttachementName(activityId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return attatchment;
    }

    /**
     * Replaces the first id shaped like 8-4-4-4-12 hex groups with a display name: 'You' when the
     * sender is the logged-in store (compared ignoring case), else the locally stored nickname,
     * else the nickName argument. Example: 'a1b2c3d4-0000-1111-2222-333344445555 joined' sent by
     * the store itself becomes 'You joined'. If both names are null, replaceFirst throws and the
     * catch returns an empty string.
     */
    public String getActualMessage(Context context, String originalMessage, String senderId, String nickName) {
        String actualMessage = "";
        String localName = "";
        String regularExpression = "[a-fA-F0-9]{8}-([a-fA-F0-9]{4}-){3}[a-fA-F0-9]{12}";
        try {
            dbHelper = new MerchantDBHelper(context, null, null, 0);
            loginCredentials = LoginCredentials.getInstance(context);
            if (loginCredentials.getPharmacyId().equalsIgnoreCase(senderId)) {
                localName = "You";
            } else
                localName = dbHelper.getNickName(senderId);
            if (localName != null) {
                actualMessage = originalMessage.replaceFirst(regularExpression, localName);
            } else {
                actualMessage = originalMessage.replaceFirst(regularExpression, nickName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return actualMessage;
    }

    /**
     * Passes the value unchanged to getLocalTime, which reads it as epoch milliseconds; an
     * exception there leaves the empty string.
     */
    public String fromDotNetTicks(long ticks) {
        String timeDelta = new String();
        try {
            timeDelta = getLocalTime(ticks);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return timeDelta;
    }

    /**
     * Labels a timestamp against now in the device time zone. The same calendar day gives just the
     * time, a different day less than 24 hours back gets a 'yesterday' prefix, and anything older
     * shows date and time. Example: at 09:00, a message from 20:00 the previous evening is 13
     * hours old and reads 'yesterday 8:00 PM', while one from 08:00 the previous morning is 25
     * hours old and gets the full dd/MM/yyyy form.
     */
    public String getLocalTime(long millisecond) {
        String localTime = "";
        int SECOND_MILLIS = 1000;
        int MINUTE_MILLIS = 60 * SECOND_MILLIS;
        int HOUR_MILLIS = 60 * MINUTE_MILLIS;
        // 24 hours is 86,400,000 milliseconds, which fits in an int.
        int dayMillis = 24 * HOUR_MILLIS;
        try {

            TimeZone local = TimeZone.getDefault();
            Calendar calendarCurrent = Calendar.getInstance(local);
            Calendar calendarChatMessage = Calendar.getInstance(local);

            long currenTime = System.currentTimeMillis();
            calendarCurrent.setTimeInMillis(currenTime);

            calendarChatMessage.setTimeInMillis(millisecond);
            long timeInMillis = calendarChatMessage.getTimeInMillis();

            String currentDate = android.text.format.DateFormat.format("dd/MM/yyyy", calendarCurrent).toString();
            String chatDate = android.text.format.DateFormat.format("dd/MM/yyyy", calendarChatMessage).toString();
            // Day equality is judged on the formatted dd/MM/yyyy strings, so two instants match
            // only when they fall on the same local calendar day.
            if (currentDate.equalsIgnoreCase(chatDate)) {
                localTime = android.text.format.DateFormat.format("h:mm a", calendarChatMessage).toString();
            } else {
                final long diffInMillis = currenTime - timeInMillis;


                if (diffInMillis < dayMillis) {
                    localTime = "yesterday " + android.text.format.DateFormat.format("h:mm a", calendarChatMessage).toString();
                } else {
                    localTime = android.text.format.DateFormat.format("dd/MM/yyyy, h:mm a", calendarChatMessage).toString();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return localTime;
    }

    /**
     * Same rules as getLocalTime, except that the same-day case is prefixed 'Today' and the
     * previous-day case uses a capitalised 'Yesterday'.
     */
    public String getLocalTimeWithToday(long millisecond) {
        String localTime = "";
        int SECOND_MILLIS = 1000;
        int MINUTE_MILLIS = 60 * SECOND_MILLIS;
        int HOUR_MILLIS = 60 * MINUTE_MILLIS;
        int dayMillis = 24 * HOUR_MILLIS;
        try {

            TimeZone local = TimeZone.getDefault();
            Calendar calendarCurrent = Calendar.getInstance(local);
            Calendar calendarChatMessage = Calendar.getInstance(local);

            long currenTime = System.currentTimeMillis();
            calendarCurrent.setTimeInMillis(currenTime);

            calendarChatMessage.setTimeInMillis(millisecond);
            long timeInMillis = calendarChatMessage.getTimeInMillis();

            String currentDate = android.text.format.DateFormat.format("dd/MM/yyyy", calendarCurrent).toString();
            String chatDate = android.text.format.DateFormat.format("dd/MM/yyyy", calendarChatMessage).toString();
            if (currentDate.equalsIgnoreCase(chatDate)) {
                localTime = "Today " + android.text.format.DateFormat.format("h:mm a", calendarChatMessage).toString();
            } else {
                final long diffInMillis = currenTime - timeInMillis;


                if (diffInMillis < dayMillis) {
                    localTime = "Yesterday " + android.text.format.DateFormat.format("h:mm a", calendarChatMessage).toString();
                } else {
                    localTime = android.text.format.DateFormat.format("dd/MM/yyyy, h:mm a", calendarChatMessage).toString();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return localTime;
    }

    /**
     * Builds a relative label in UTC from the whole-second gap between now and the given epoch
     * milliseconds. Past times read 'N seconds ago' under a minute, 'N minutes ago' under an hour,
     * a clock time under a day and a day-month-time label under 30 days; future times mirror this
     * with 'seconds left' and 'minute to go'. A zero gap, gaps of exactly 1, 60, 3600 or 86400
     * seconds, and gaps of 30 days or more match no range and give an empty string.
     */
    public String deltaTime(long timeInMilliSeconds) {
        String timeDiff = new String();
        try {

            TimeZone local = TimeZone.getTimeZone("UTC");
            Calendar calendarCurrent = Calendar.getInstance(local, Locale.ENGLISH);
            Calendar calendarChatMessage = Calendar.getInstance(local, Locale.ENGLISH);
            long currenTime = System.currentTimeMillis();
            calendarCurrent.setTimeInMillis(currenTime);
            // Calendar.MONTH is zero-based, so 1 is added: January appears as 1 in this string.
            String todatDate = calendarCurrent.get(Calendar.DATE) + "-" + (calendarCurrent.get(Calendar.MONTH) + 1) + "-" + calendarCurrent.get(Calendar.YEAR);
            // Integer division drops the sub-second part, so a gap of 1999 ms counts as 1 second.
            long diffInSeconds = (currenTime - timeInMilliSeconds) / 1000;

            if (diffInSeconds > 0) {

                if (diffInSeconds > 1 && diffInSeconds < 60) {

                    timeDiff = diffInSeconds + " seconds ago";

                } else if (diffInSeconds > 60 && diffInSeconds < 3600) {

                    // diffInSeconds / 60 is already a whole number before Math.round sees it: 150
                    // seconds gives 2 minutes, and so does 179.
                    long minutes = Math.round(diffInSeconds / 60);
                    timeDiff = minutes + " minutes ago";

                } else if (diffInSeconds > 3600 && diffInSeconds < (24 * 3600)) {

                    calendarChatMessage.setTimeInMillis(timeInMilliSeconds);

                    // Both date strings come from UTC calendars, so today here means the current
                    // UTC day; a message from an earlier UTC day gets its day-month-year date,
                    // without zero padding, in front of the time.
                    String chatDate = calendarChatMessage.get(Calendar.DATE) + "-" + (calendarChatMessage.get(Calendar.MONTH) + 1) + "-" + calendarChatMessage.get(Calendar.YEAR);
                    String pm = "AM";
                    if (calendarChatMessage.get(Calendar.AM_PM) == Calendar.PM) {
                        pm = "PM";
                    }
                    if (!todatDate.equalsIgnoreCase(chatDate)) {

                        // The hh:mm clock is read from the UTC calendar, so the shown time is UTC,
                        // with the AM or PM suffix taken separately from Calendar.AM_PM.
                        timeDiff = chatDate + "," + android.text.format.DateFormat.format("hh:mm", calendarChatMessage) + " " + pm;

                    } else {
                        timeDiff = android.text.format.DateFormat.format("hh:mm", calendarChatMessage) + " " + pm;
                    }

                } else if (diffInSeconds > 24 * 3600 && diffInSeconds < (24 * 3600) * 30) {

                    calendarChatMessage.setTimeInMillis(timeInMilliSeconds);

                    String pm = "AM";
                    if (calendarChatMessage.get(Calendar.AM_PM) == Calendar.PM) {
                        pm = "PM";
                    }
                    // Example: a five-day gap whose UTC day of month is 22 and month index is 2
                    // yields '22nd', the first three letters of that month's name ('Mar' in an
                    // English locale), then the UTC clock time.
                    timeDiff = calendarChatMessage.get(Calendar.DATE) + dateAdditional(calendarChatMessage.get(Calendar.DATE)) + " " + getMonthForInt(calendarChatMessage.get(Calendar.MONTH)) + ", " + android.text.format.DateFormat.format("hh:mm", calendarChatMessage) + " " + pm;

                } else if (diffInSeconds < 1) {
                    timeDiff = "";
                }


            } else {
                // Future timestamps are handled by flipping the sign and reusing the same ranges.
                diffInSeconds = -diffInSeconds;
                if (diffInSeconds > 1 && diffInSeconds < 60) {

                    timeDiff = diffInSeconds + " seconds left";

                } else if (diffInSeconds > 60 && diffInSeconds < 3600) {

                    long minutes = Math.round(diffInSeconds / 60);
                    timeDiff = minutes + " minute to go";

                } else if (diffInSeconds > 3600 && diffInSeconds < (24 * 3600)) {
                    long hour = Math.round(diffInSeconds / 3600);
                    timeDiff = hour + " hour(s)  to go";
                    // Labels in this future range show the UTC clock time of the target instant.
                    calendarChatMessage.setTimeInMillis(timeInMilliSeconds);
                    String pm = "AM";
                    if (calendarChatMessage.get(Calendar.AM_PM) == Calendar.PM) {
                        pm = "PM";
                    }
                    timeDiff = android.text.format.DateFormat.format("hh:mm", calendarChatMessage) + " " + pm;

                } else if (diffInSeconds > 24 * 3600 && diffInSeconds < (24 * 3600) * 30) {
                    calendarChatMessage.setTimeInMillis(timeInMilliSeconds);
                    String pm = "AM";
                    if (calendarChatMessage.get(Calendar.AM_PM) == Calendar.PM) {
                        pm = "PM";
                    }
                    timeDiff = calendarChatMessage.get(Calendar.DATE) + dateAdditional(calendarChatMessage.get(Calendar.DATE)) + " " + getMonthForInt(calendarChatMessage.get(Calendar.MONTH)) + ", " + android.text.format.DateFormat.format("hh:mm", calendarChatMessage) + " " + pm;

                } else if (diffInSeconds < 1) {
                    timeDiff = "";
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return timeDiff;
    }

    /**
     * Takes a zero-based month index and returns the first three characters of that month's name
     * in the default locale; an index outside 0 to 11 keeps the fallback text, giving 'wro'.
     */
    private String getMonthForInt(int num) {
        String month = "wrong";
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getMonths();
        if (num >= 0 && num <= 11) {
            month = months[num];
        }
        return month.substring(0, 3);
    }

    /**
     * Picks the English ordinal suffix for a day of month: 1, 21 and 31 get 'st', 2 and 22 get
     * 'nd', 3 and 23 get 'rd', and every other day, including 11, 12 and 13, gets 'th'.
     */
    private String dateAdditional(int date) {
        String dateAdd = "";
        switch (date) {
            case 1:
            case 21:
            case 31:
                dateAdd = "st";
                break;
            case 2:
            case 22:
                dateAdd = "nd";
                break;
            case 3:
            case 23:
                dateAdd = "rd";
                break;
            default:
                dateAdd = "th";
        }
        return dateAdd;
    }

    /**
     * Forwards the search text and the seven status filter flags unchanged to
     * getAllHomeScreenEntries; a failed query returns an empty list.
     */
    public ArrayList<UserActivityEntity> getHomeScreenActivties(Context context, String userGuid, String searchedText, boolean isPending, boolean isConfirm, boolean isTransit, boolean isComplete, boolean isCancelled,
                                                                boolean isDelivered, boolean isDispatched) {
        dbHelper = new MerchantDBHelper(context, null, null, 0);
        ArrayList<UserActivityEntity> homeMessageList = new ArrayList<UserActivityEntity>();
        try {
            homeMessageList = dbHelper.getAllHomeScreenEntries(userGuid, searchedText, isPending, isConfirm, isTransit, isComplete, isCancelled, isDelivered, isDispatched);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return homeMessageList;
    }

    /**
     * Archive counterpart of getHomeScreenActivties, taking the same arguments in the same order.
     */
    public ArrayList<UserActivityEntity> getArchivedActivties(Context context, String userGuid, String searchedText, boolean isPending, boolean isConfirm, boolean isTransit, boolean isComplete, boolean isCancelled,
                                                              boolean isDelivered, boolean isDispatched) {
        dbHelper = new MerchantDBHelper(context, null, null, 0);
        ArrayList<UserActivityEntity> homeMessageList = new ArrayList<UserActivityEntity>();
        try {
            homeMessageList = dbHelper.getArchivedActivties(userGuid, searchedText, isPending, isConfirm, isTransit, isComplete, isCancelled, isDelivered, isDispatched);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return homeMessageList;
    }

    /**
     * Passes only the completed and cancelled flags to the paging query.
     */
    public ArrayList<UserActivityEntity> loadMoreActivities(Context context, String userGuid, boolean isComplete, boolean isCancelled) {
        dbHelper = new MerchantDBHelper(context, null, null, 0);
        ArrayList<UserActivityEntity> homeMessageList = new ArrayList<UserActivityEntity>();
        try {
            homeMessageList = dbHelper.loadMoreActivitiesFromDB(userGuid, isComplete, isCancelled);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return homeMessageList;
    }

    /**
     * The date string goes to getOrderReportsFromDB unchanged; a failed query returns an empty
     * list.
     */
    public ArrayList<UserActivityEntity> getDailyOrMonthlyOrderReports(Context context, String currentDate) {
        dbHelper = new MerchantDBHelper(context, null, null, 0);
        ArrayList<UserActivityEntity> homeMessageList = new ArrayList<UserActivityEntity>();
        try {
            homeMessageList = dbHelper.getOrderReportsFromDB(currentDate);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return homeMessageList;

    }

    /**
     * The seven day strings are forwarded in order to the weekly query; a failed query returns an
     * empty list.
     */
    public ArrayList<UserActivityEntity> getWeeklyOrderReports(Context context, String day1, String day2, String day3, String day4, String day5, String day6, String day7) {
        dbHelper = new MerchantDBHelper(context, null, null, 0);
        ArrayList<UserActivityEntity> homeMessageList = new ArrayList<UserActivityEntity>();
        try {
            homeMessageList = dbHelper.getOrderWeeklyReportsFromDB(day1, day2, day3, day4, day5, day6, day7);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return homeMessageList;
    }

    /**
     * Both bounds are passed unchanged to getOrderBetweenDates; a failed query returns an empty
     * list.
     */
    public ArrayList<UserActivityEntity> getOrdersBetweenDates(Context context, String day1, String day2) {
        dbHelper = new MerchantDBHelper(context, null, null, 0);
        ArrayList<UserActivityEntity> homeMessageList = new ArrayList<UserActivityEntity>();
        try {
            homeMessageList = dbHelper.getOrderBetweenDates(day1, day2);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return homeMessageList;
    }


    /**
     * Returns a count rather than a list, and 0 also when the query fails.
     */
    public int getOrders(Context context, String day1, String day2, String OptionVAlue) {
        dbHelper = new MerchantDBHelper(context, null, null, 0);
        ArrayList<UserActivityEntity> homeMessageList = new ArrayList<UserActivityEntity>();
        int size = 0;
        try {
            size = dbHelper.getOrdersByDate(day1, day2, OptionVAlue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return size;
    }

    /**
     * Same range arguments as getOrders, but returns the matching rows; a failed query returns an
     * empty list.
     */
    public ArrayList<UserActivityEntity> getTotalOrdersBetweenDates(Context context, String day1, String day2, String OptionVAlue) {
        dbHelper = new MerchantDBHelper(context, null, null, 0);
        ArrayList<UserActivityEntity> homeMessageList = new ArrayList<UserActivityEntity>();
        try {
            homeMessageList = dbHelper.getTotalOrdersBetweenDates(day1, day2, OptionVAlue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return homeMessageList;
    }

    /**
     * The completed-order sum comes back as an int, and 0 when the query fails.
     */
    public int getTotalSumCompleted(Context context, String day1, String day2, String OptionVAlue) {
        dbHelper = new MerchantDBHelper(context, null, null, 0);
        ArrayList<UserActivityEntity> homeMessageList = new ArrayList<UserActivityEntity>();
        int totalSum = 0;
        try {
            totalSum = dbHelper.getTotalSumCompleted(day1, day2, OptionVAlue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return totalSum;
    }

    /**
     * Parses the JSON with a fresh default Gson into ActivityDetails and stores it as a local
     * change (isFromBackend false); malformed JSON is caught and nothing is stored.
     */
    public void PersistActivityLocally(Context context, String activityJsonString) {
        try {
            gson = new Gson();
            ActivityDetails activityDetails = gson.fromJson(activityJsonString, ActivityDetails.class);
            addUpdateActivityDetailsToDB(context, activityDetails, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Writes the order details, then the first home-screen row, then optionally pushes pending
     * changes. The top-level IsActivityPersistanceRequired flag is copied onto ActivityBasicInfo
     * before the write so the stored row carries it. Only ChildUserActivities.get(0) is written;
     * an empty list throws there, and the catch then skips the push as well. The push runs only
     * when the flag is set and some network is connected.
     */
    public void addUpdateActivityDetailsToDB(Context context, ActivityDetails activityDetails, boolean isFromBackend) {
        dbHelper = new MerchantDBHelper(context, null, null, 0);
        try {
            if (activityDetails.ActivityBasicInfo != null) {
                if (activityDetails.IsActivityPersistanceRequired == true) {
                    activityDetails.ActivityBasicInfo.IsActivityPersistanceRequired = true;
                }
                // For OrderDetails
                dbHelper.AddUpdateActivityDetails(context, activityDetails.ActivityBasicInfo, isFromBackend);
            }
            if (activityDetails.ChildUserActivities != null) {
                addUpdateHomeScreenActivityDB(context, activityDetails.ChildUserActivities.get(0));
            }

            if (activityDetails.IsActivityPersistanceRequired == true) {
                if (isInternetConnected(context)) {
                    // false lets the no-pending-messages path in PersistBackEndChanges open
                    // MyOrdersActivity.
                    PersistBackEndChanges(context, false);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * There is no try block, so database errors reach the caller; addUpdateActivityDetailsToDB and
     * UpdateHomescreenOptionValue both catch them.
     */
    public void addUpdateHomeScreenActivityDB(Context context, UserActivityEntity userActivityEntity) {
        dbHelper = new MerchantDBHelper(context, null, null, 0);
        dbHelper.AddUpdateUserActivity(userActivityEntity);
    }

    /**
     * Database errors propagate to the caller.
     */
    public void addUpdateActivityDetailsDB(Context context, ActivityEntity activityEntity, boolean isFromBackend) {
        dbHelper = new MerchantDBHelper(context, null, null, 0);
        dbHelper.AddUpdateActivityDetails(context, activityEntity, isFromBackend);
    }

    /**
     * Database errors propagate to the caller.
     */
    public void updateCustomerPhoneNumber(Context context, UserActivityEntity userActivityEntity) {
        dbHelper = new MerchantDBHelper(context, null, null, 0);
        dbHelper.updateCustomerPhoneNumber(context, userActivityEntity);
    }

    /**
     * Sends every dirty order, then every dirty message, through PersistBackendChanges.callHTTP,
     * whose third argument is true only for message payloads. Connectivity is checked again before
     * each item, and items found offline are not sent in this pass. When no messages are pending,
     * it opens MyOrdersActivity on the saved home tab, unless called from the network-change
     * receiver. Any exception stops the rest of the pass.
     */
    public void PersistBackEndChanges(Context context, boolean isFromNetworkChangeReceiver) {
        dbHelper = new MerchantDBHelper(context, null, null, 0);
        List<OrderEntity> orderEntityList = new ArrayList<OrderEntity>();
        List<ChatMessageEntity> messagesToPersist = new ArrayList<ChatMessageEntity>();
        OrderEntity activityDetails = new OrderEntity();
        ChatMessageEntity chatMessageEntity = new ChatMessageEntity();
        try {
            orderEntityList = dbHelper.PersistActivityChangesToBackEnd(context);
            for (int i = 0; i <= orderEntityList.size() - 1; i++) {
                activityDetails = orderEntityList.get(i);
                String activityGuid = String.valueOf(activityDetails.OrderId);
                // With escaping disabled, characters such as <, > and & in order text are sent
                // literally instead of as unicode escapes.
                gson = new GsonBuilder().disableHtmlEscaping().create();
                activityJson = gson.toJson(activityDetails);
                PersistBackendChanges persistBackendChanges = new PersistBackendChanges(context, activityGuid);
                connectivityHelper = new ConnectivityHelper(context);
                if (connectivityHelper.isConnected()) {
                    // The order's own OrderId is the guid passed along, and the empty
                    // ChatMessageEntity fills the message slot for order payloads.
                    persistBackendChanges.callHTTP(activityJson, activityGuid, false, chatMessageEntity, null, isFromNetworkChangeReceiver);
                }
            }
            // Messages are collected only after every order call has been issued.
            messagesToPersist = dbHelper.PersistMessagesToBackEnd();
            if (messagesToPersist.size() > 0) {
                for (int i = 0; i <= messagesToPersist.size() - 1; i++) {
                    // Messages use whatever Gson the field holds: the non-escaping one if at least
                    // one order was processed above, otherwise the instance assigned earlier in
                    // this object's life.
                    String messageJson = gson.toJson(messagesToPersist.get(i));
                    String activityGuid = String.valueOf(messagesToPersist.get(i).ActivityId);
                    PersistBackendChanges persistBackendChanges = new PersistBackendChanges(context, activityGuid);
                    connectivityHelper = new ConnectivityHelper(context);
                    if (connectivityHelper.isConnected()) {
                        persistBackendChanges.callHTTP(messageJson, activityGuid, true, messagesToPersist.get(i), null, isFromNetworkChangeReceiver);
                    }
                }

            } else {
                // A null preferences name is used the same way in updateResources,
                // saveLanguageToSharePref, Unpublish and logout, so all of them read and write one
                // shared file; tabPos defaults to 0.
                String MyPREFERENCES = null;
                SharedPreferences app_preference = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                int tabPositionHomeScreen = app_preference.getInt("tabPos", 0);
                if (!isFromNetworkChangeReceiver) {
                    Intent i = new Intent(context, MyOrdersActivity.class);
                    i.putExtra("TabPositionHomeScreen", tabPositionHomeScreen);
                    // On Android, starting an activity from a non-Activity context without
                    // FLAG_ACTIVITY_NEW_TASK throws, and that would land in the catch below.
                    context.startActivity(i);

                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts the feedback JSON only when connected; offline, it is dropped without being queued.
     */
    public void persistCancelOrderFeedback(Context context, String json) {
        try {
            CancelOrderFeedbackPost cancelOrderFeedbackPost = new CancelOrderFeedbackPost(context);
            connectivityHelper = new ConnectivityHelper(context);
            if (connectivityHelper.isConnected()) {
                cancelOrderFeedbackPost.callHTTP(json);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fetches orders only when connected; the first-load and refresh flags go both to the
     * constructor and to callHTTP.
     */
    public void GettingOrdersFromBackend(Context context, String json, boolean firstTimeLoad, boolean isRefresh) {
        try {
            GettingOrdersInBackGround getttingOrders = new GettingOrdersInBackGround(context, firstTimeLoad, isRefresh);
            connectivityHelper = new ConnectivityHelper(context);
            if (connectivityHelper.isConnected()) {
                getttingOrders.callHTTP(json, firstTimeLoad, isRefresh);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears the dirty markers stored for one activity id; failures are printed.
     */
    public void ClearDirtyBitsFromDB(Context context, String activityID) {
        dbHelper = new MerchantDBHelper(context, null, null, 0);
        try {
            dbHelper.ClearDirtyBits(activityID);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Message-side counterpart of ClearDirtyBitsFromDB for the same activity id.
     */
    public void ClearMessagesDirtyBitsFromDB(Context context, String activityID) {
        dbHelper = new MerchantDBHelper(context, null, null, 0);
        try {
            dbHelper.ClearMessageDirtyBits(activityID);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true as soon as any network reports CONNECTED; a null manager, a null list, no
     * connected network or an exception all give false.
     */
    public boolean isInternetConnected(Context context) {
        boolean isConnected = false;
        try {
            // Get Connectivity Manager
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Any network in the connected state counts
            if (connectivityManager != null) {
                NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
                if (info != null)
                    for (int i = 0; i < info.length; i++)
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
            }
        } catch (Exception ew) {
            ew.printStackTrace();
        }
        return isConnected;
    }

    /**
     * Deletion errors are swallowed silently.
     */
    public void deleteActivityFromLocalStorage(Context context, String activityGuid) {
        dbHelper = new MerchantDBHelper(context, null, null, 0);
        try {
            dbHelper.deleteActivityFromDB(activityGuid);
        } catch (Exception ex) {
        }
    }

    /**
     * Errors while removing the order's notifications are swallowed silently.
     */
    public void deleteNotificationsFromDB(Context context, String activityGuid) {
        dbHelper = new MerchantDBHelper(context, null, null, 0);
        try {
            dbHelper.removeNotificationsFromDB(activityGuid);
        } catch (Exception ex) {
        }
    }

    /**
     * A failed query returns an empty ActivityEntity.
     */
    public ActivityEntity getOrderDetailsLocally(Context applicationContext, String activityGuid) {
        dbHelper = new MerchantDBHelper(applicationContext, null, null, 0);
        ActivityEntity medicineDetails = new ActivityEntity();
        try
        {
            medicineDetails = dbHelper.getOrderDetails(activityGuid);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return medicineDetails;
    }

    /**
     * A failed query returns an empty ActivityEntity.
     */
    public ActivityEntity getDataNameFromDB(Context context, String activityGuid) {
        dbHelper = new MerchantDBHelper(context, null, null, 0);
        ActivityEntity medicineDetails = new ActivityEntity();
        try
        {
            medicineDetails = dbHelper.getData2And3Name(activityGuid);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return medicineDetails;
    }

    /**
     * Clears the credentials preferences with commit, which writes synchronously, before removing
     * home-screen activities; if clearing throws, the database step is skipped.
     */
    public void deleteAllDataFromDB(Context context) {
        dbHelper = new MerchantDBHelper(context, null, null, 0);
        try {
            SharedPreferences credentials = context.getSharedPreferences(context.getResources().getString(R.string.shared_prefs_credentials), Context.MODE_PRIVATE);
            credentials.edit().clear().commit();
            dbHelper.removeAllActivityFromHomeScreen(context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets exactly one of Option1Value to Option5Value to 1 for the chosen status and the other
     * four to 0, marks all five as updated and flags the entity for persistence. Each branch acts
     * only while its target option is still 0, so choosing the current status again changes
     * nothing. Option6Value and Option7Value are never touched. Both the literal 'TRANSIT' and the
     * processing resource string map to Option3. A null status throws and is caught, skipping the
     * update.
     */
    public void checkForStatusChange(Context context, ActivityEntity activityEntity, String status) {
        try {
            if (status.equalsIgnoreCase(context.getResources().getString(R.string.PendingspinnerStaus))) {
                if (activityEntity.Option1Value == 0) {
                    activityEntity.Option1Value = 1;
                    activityEntity.Option2Value = 0;
                    activityEntity.Option3Value = 0;
                    activityEntity.Option4Value = 0;
                    activityEntity.Option5Value = 0;
                    activityEntity.IsOption1ValueUpdated = true;
                    activityEntity.IsOption2ValueUpdated = true;
                    activityEntity.IsOption3ValueUpdated = true;
                    activityEntity.IsOption4ValueUpdated = true;
                    activityEntity.IsOption5ValueUpdated = true;
                    activityEntity.IsActivityPersistanceRequired = true;
                }
            } else if (status.equalsIgnoreCase(context.getResources().getString(R.string.ConfirmspinnerStaus))) {
                if (activityEntity.Option2Value == 0) {
                    activityEntity.Option1Value = 0;
                    activityEntity.Option2Value = 1;
                    activityEntity.Option3Value = 0;
                    activityEntity.Option4Value = 0;
                    activityEntity.Option5Value = 0;
                    activityEntity.IsOption1ValueUpdated = true;
                    activityEntity.IsOption2ValueUpdated = true;
                    activityEntity.IsOption3ValueUpdated = true;
                    activityEntity.IsOption4ValueUpdated = true;
                    activityEntity.IsOption5ValueUpdated = true;
                    activityEntity.IsActivityPersistanceRequired = true;
                }

            } else if (status.equalsIgnoreCase("TRANSIT")) {
                if (activityEntity.Option3Value == 0) {
                    activityEntity.Option1Value = 0;
                    activityEntity.Option2Value = 0;
                    activityEntity.Option3Value = 1;
                    activityEntity.Option4Value = 0;
                    activityEntity.Option5Value = 0;
                    activityEntity.IsOption1ValueUpdated = true;
                    activityEntity.IsOption2ValueUpdated = true;
                    activityEntity.IsOption3ValueUpdated = true;
                    activityEntity.IsOption4ValueUpdated = true;
                    activityEntity.IsOption5ValueUpdated = true;
                    activityEntity.IsActivityPersistanceRequired = true;
                }
            } else if (status.equalsIgnoreCase(context.getResources().getString(R.string.ProcessingspinnerStaus))) {
                if (activityEntity.Option3Value == 0) {
                    activityEntity.Option1Value = 0;
                    activityEntity.Option2Value = 0;
                    activityEntity.Option3Value = 1;
                    activityEntity.Option4Value = 0;
                    activityEntity.Option5Value = 0;
                    activityEntity.IsOption1ValueUpdated = true;
                    activityEntity.IsOption2ValueUpdated = true;
                    activityEntity.IsOption3ValueUpdated = true;
                    activityEntity.IsOption4ValueUpdated = true;
                    activityEntity.IsOption5ValueUpdated = true;
                    activityEntity.IsActivityPersistanceRequired = true;
                }
            } else if (status.equalsIgnoreCase(context.getResources().getString(R.string.CompletedspinnerStaus))) {
                if (activityEntity.Option4Value == 0) {
                    activityEntity.Option1Value = 0;
                    activityEntity.Option2Value = 0;
                    activityEntity.Option3Value = 0;
                    activityEntity.Option4Value = 1;
                    activityEntity.Option5Value = 0;
                    activityEntity.IsOption1ValueUpdated = true;
                    activityEntity.IsOption2ValueUpdated = true;
                    activityEntity.IsOption3ValueUpdated = true;
                    activityEntity.IsOption4ValueUpdated = true;
                    activityEntity.IsOption5ValueUpdated = true;
                    activityEntity.IsActivityPersistanceRequired = true;
                }
            } else if (status.equalsIgnoreCase(context.getResources().getString(R.string.CancelledspinnerStaus))) {
                if (activityEntity.Option5Value == 0) {
                    activityEntity.Option1Value = 0;
                    activityEntity.Option2Value = 0;
                    activityEntity.Option3Value = 0;
                    activityEntity.Option4Value = 0;
                    activityEntity.Option5Value = 1;
                    activityEntity.IsOption1ValueUpdated = true;
                    activityEntity.IsOption2ValueUpdated = true;
                    activityEntity.IsOption3ValueUpdated = true;
                    activityEntity.IsOption4ValueUpdated = true;
                    activityEntity.IsOption5ValueUpdated = true;
                    activityEntity.IsActivityPersistanceRequired = true;
                }
            }
            // Runs even when no branch matched, copying the entity's current values into the
            // home-screen row.
            UpdateHomescreenOptionValue(context, activityEntity);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a fresh UserActivityEntity holding only the order id, seven option values, total,
     * charges, RemoveOrder and the logged-in store id, then upserts it; fields not copied stay
     * unset in that object.
     */
    public void UpdateHomescreenOptionValue(Context context, ActivityEntity actEntity) {

        try {
            UserActivityEntity userActivityEntity = new UserActivityEntity();
            userActivityEntity.OrderId = actEntity.OrderId;
            userActivityEntity.Option1Value = actEntity.Option1Value;
            userActivityEntity.Option2Value = actEntity.Option2Value;
            userActivityEntity.Option3Value = actEntity.Option3Value;
            userActivityEntity.Option4Value = actEntity.Option4Value;
            userActivityEntity.Option5Value = actEntity.Option5Value;
            userActivityEntity.Option6Value = actEntity.Option6Value;
            userActivityEntity.Option7Value = actEntity.Option7Value;
            userActivityEntity.OrdeTotal = actEntity.OrdeTotal;
            userActivityEntity.ServiceCharge = actEntity.ServiceCharge;
            userActivityEntity.PackageCharge = actEntity.PackageCharge;
            userActivityEntity.RemoveOrder = actEntity.RemoveOrder;
            loginCredentials = LoginCredentials.getInstance(context);
            userActivityEntity.StoreId = loginCredentials.getPharmacyId();
            addUpdateHomeScreenActivityDB(context, userActivityEntity);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A missing or "English" setting gives Locale.ENGLISH, which loads the default resources.
     * Locale.setDefault changes the default for the whole process, not just this context.
     */
    public void updateResources(Context context) {
        String MyPREFERENCES = null;
        try {
            SharedPreferences app_preference = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            String language = app_preference.getString("Language", "");

            if (language == null)
                language = "";
            else if (language.equalsIgnoreCase("English"))
                language = "";

            // A stored 'in', as written by saveLanguageToSharePref, becomes new Locale("in").
            Locale locale = language.equals("") ? Locale.ENGLISH : new Locale(language);
            Locale.setDefault(locale);
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            // Assigning configuration.locale and calling updateConfiguration switches the passed
            // context's resources, so later string lookups through it use the new language.
            configuration.locale = locale;
            resources.updateConfiguration(configuration,
                    resources.getDisplayMetrics());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Accepts two labels, ignoring case: 'Bahasa-Indonesia' is stored as the code 'in', and
     * 'English' as the word 'English', which updateResources maps back to Locale.ENGLISH. Any
     * other label leaves the stored value unchanged; a null label throws and is caught.
     */
    public void saveLanguageToSharePref(Context context, String language) {
        SharedPreferences.Editor edit;
        String MyPREFERENCES = null;
        try {
            SharedPreferences app_preference = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            if (language.equalsIgnoreCase("Bahasa-Indonesia")) {
                edit = app_preference.edit();
                edit.putString("Language", "in");
                edit.commit();

            } else if (language.equalsIgnoreCase("English")) {
                edit = app_preference.edit();
                edit.putString("Language", "English");
                edit.commit();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Groups digits in threes and swaps commas for dots. Example: with a comma grouping separator
     * in the default locale, 1234567 formats as '1,234,567' and returns '1.234.567'. The pattern
     * has no fraction part, so no decimals are kept. A null price makes format throw, and the
     * catch returns null.
     */
    public String getCurrency(Long Price) {
        String final_Price = null;
        try {
            DecimalFormat formatter = new DecimalFormat("###,###,###,###");
            final_Price = formatter.format(Price).replace(",", ".");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return final_Price;
    }

    /**
     * Writes into the images subfolder of a fixed folder under external storage, creating both
     * folders when missing and deleting any old file of that name first. With imgActualPath the
     * image is decoded and re-encoded as JPEG at quality 90; otherwise the raw bytes are written;
     * with neither, only the deletion happens. A name that resolves outside the folder makes
     * resolveInside throw, and nothing is written.
     */
    public void SaveImageToSDCard(Context contex, byte[] getByteArray, String fName, String imgActualPath) {
        try {
            String root = Environment.getExternalStorageDirectory().toString();
            File directory = new File(root + "/McPharmacy");
            if (!directory.exists())
                directory.mkdirs();
            directory.getParentFile();
            File galleryDirectory = new File(directory + "/McPharmacy Images");
            if (!galleryDirectory.exists())
                galleryDirectory.mkdirs();
            File file = resolveInside(galleryDirectory, fName);
            if (file.exists()) {
                file.delete();
            }
            if (imgActualPath != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(imgActualPath);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                byte[] bs = stream.toByteArray();
                FileOutputStream fos = new FileOutputStream(file, false);
                fos.write(bs);
                fos.flush();
                fos.close();
            } else if (getByteArray != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                FileOutputStream fos = new FileOutputStream(file, false);
                fos.write(getByteArray);
                fos.flush();
                fos.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first run of five or more digits, or an empty string. Example: 'Block 12, 40115
     * City' gives '40115' because '12' is too short. A null address throws inside matcher and is
     * caught, giving ''.
     */
    public String containsPinCode(String addressDetails) {
        String result = "";
        try {
            Pattern p = Pattern.compile("(\\d{5,})");
            Matcher m = p.matcher(addressDetails);
            if (m.find()) {
                result = m.group(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Hides the keyboard twice: first for the passed view's window through the given context, then
     * for whichever view has focus in this activity.
     */
    public void hideSoftKeyboard(Context context, View view) {
        try {
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            if (getCurrentFocus() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes only the fixed profile picture file from the images subfolder; the base folder is
     * created if missing, and no folder is deleted.
     */
    public void deleteSDMcPharFolder() {
        try {
            String fileName = "ProfilePicture.jpg";
            String root = Environment.getExternalStorageDirectory().toString()+"/McPharmacy";
            File directory = new File(root);
            if (!directory.exists())
                directory.mkdirs();
            directory.getParentFile();
            File galleryDirectory = new File(directory + "/McPharmacy Images");
            File fileProfile = new File(galleryDirectory, fileName);
            if (fileProfile.exists()) {
                fileProfile.delete();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies the push payload's string extras into a NotificationEntity and stores it. When APIFor
     * equals 'Order', ignoring case, the sender name comes from the PharmacyName extra instead of
     * SenderName. MessageTime is the google.sent_time long written as text, which Bundle.getLong
     * reports as 0 when that key is missing or not a long.
     */
    public void addNotificationMessage(Bundle extras, Context baseContext) {
        dbHelper = new MerchantDBHelper(baseContext, null, null, 0);
        try {
            NotificationEntity notification = new NotificationEntity();
            notification.MessageType = extras.getString("MessageType");
            notification.ActivityId = extras.getString("OrderId");
            notification.SenderId = extras.getString("SenderId");
            notification.MessageBody = extras.getString("MessageBody");
            if (extras.getString("APIFor") != null && extras.getString("APIFor").equalsIgnoreCase("Order")) {
                notification.SenderName = extras.getString("PharmacyName");
            } else {
                notification.SenderName = extras.getString("SenderName");
            }
            notification.MessageTime = String.valueOf(extras.getLong("google.sent_time"));
            notification.APIFor = extras.getString("APIFor");
            dbHelper.addNotification(notification);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A failed query returns an empty list.
     */
    public List<NotificationEntity> getAllNotificationMessages(Context baseContext) {
        List<NotificationEntity> chatMessages = new ArrayList<NotificationEntity>();
        dbHelper = new MerchantDBHelper(baseContext, null, null, 0);
        try {
            chatMessages = dbHelper.getAllNotificationMessages();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return chatMessages;
    }

    /**
     * Removes the notification matched by both the activity guid and its message time; failures
     * are printed.
     */
    public void removeNotification(String activiytGuid, String messageTime, Context baseContext) {
        dbHelper = new MerchantDBHelper(baseContext, null, null, 0);
        try {
            dbHelper.removeNotification(activiytGuid, messageTime);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Decrypts payloads shaped as body + 'separator' + iv, with a key from CryptLib.SHA256 over a
     * fixed passphrase and length argument 32. Null or empty input, or input without the
     * separator, comes back unchanged. If decrypt throws one of the listed checked exceptions, the
     * original input is returned; any other exception, including a failed CryptLib setup that
     * leaves crypt null, yields an empty string.
     */
    public String getDecryptedText(String data) {
        String mainbody = "";
        String iv = "";
        try{

        MyHelper.log("tag", "data is" + data);

        CryptLib crypt = null;
        String key = "";

        try {
            crypt = new CryptLib();
            key = CryptLib.SHA256("CRYPT_PASSPHRASE_PLACEHOLDER", 32);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (NoSuchPaddingException e1) {
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }catch (Exception e1){
            e1.printStackTrace();

        }

            MyHelper.log("data", "data to check" + data);
            if (data != null && data.toString().length() > 0) {
                if (data.contains("separator")) {
                    try {
                        // split takes a regular expression, but 'separator' contains no special
                        // characters, so it splits on the literal word; only the first two pieces
                        // are used.
                        mainbody = data.split("separator")[0].toString();
                        iv = data.split("separator")[1].toString();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        data = crypt.decrypt(mainbody, key, iv);
                    } catch (InvalidKeyException e1) {
                        e1.printStackTrace();
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    } catch (InvalidAlgorithmParameterException e1) {
                        e1.printStackTrace();
                    } catch (IllegalBlockSizeException e1) {
                        e1.printStackTrace();
                    } catch (BadPaddingException e1) {
                        e1.printStackTrace();
                    }catch (Exception e1) {
                        e1.printStackTrace();
                        data = "";
                    }
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Routes the file by extension: images to the images folder, office and text files to
     * documents, audio and video to their own folders. Matching is case-sensitive, so '.JPG' or an
     * unlisted extension leaves file null, and the exists check throws into the outer catch.
     * Images come from imgActualPath re-encoded at quality 100, else raw bytes, else the bitmap at
     * quality 95; other types write raw bytes. Returns the file path on success and an empty
     * string on any failure.
     */
    public String SaveImageGallery(Bitmap bitmap, byte[] byteArrayData, String filename, String imgActualPath) {
        File file = null;
        boolean isGallery = false;
        boolean isOthers = false;
        try {
            String root = Environment.getExternalStorageDirectory().toString();
            File directory = new File(root + "/McPharmacy");
            if (!directory.exists())
                directory.mkdirs();
            directory.getParentFile();
            directory.getParentFile();
            directory.getParentFile();
            File videoDirectory = new File(directory + "/McPharmacy Videos");
            File AudioDirectory = new File(directory + "/McPharmacy Audio");
            File galleryDirectory = new File(directory + "/McPharmacy Images");
            File documentDirectory = new File(directory + "/McPharmacy Documents");

            if (!videoDirectory.exists())
                videoDirectory.mkdirs();
            if (!AudioDirectory.exists())
                AudioDirectory.mkdirs();
            if (!galleryDirectory.exists())
                galleryDirectory.mkdirs();
            if (!documentDirectory.exists())
                documentDirectory.mkdirs();

            if (filename != null) {
                if (filename.toString().endsWith(".jpg") || filename.toString().endsWith(".png") || filename.toString().endsWith(".jpeg")) {
                    file = resolveInside(galleryDirectory, filename);
                    isGallery = true;
                } else if (filename.toString().endsWith(".pdf") || filename.toString().endsWith(".doc") || filename.toString().endsWith(".docx")
                        || filename.toString().endsWith(".ppt") || filename.toString().endsWith(".pptx") || filename.toString().endsWith(".xls") || filename.toString().endsWith(".xlsx") || filename.toString().endsWith(".txt")) {
                    file = resolveInside(documentDirectory, filename);
                    isOthers = true;
                } else if (filename.toString().endsWith(".mp3") || filename.toString().endsWith(".ogg") || filename.toString().endsWith(".m4a")
                        || filename.toString().endsWith(".amr") || filename.toString().endsWith(".3gpp")) {
                    file = resolveInside(AudioDirectory, filename);
                    isOthers = true;
                } else if (filename.toString().endsWith(".mp4") || filename.toString().endsWith(".3gp") || filename.toString().endsWith(".avi") || filename.toString().endsWith(".mkv")) {
                    file = resolveInside(videoDirectory, filename);
                    isOthers = true;
                }
            }

            if (file.exists()) {
                file.delete();
            }
            try {
                FileOutputStream fos = new FileOutputStream(file, false);
                if (isGallery) {
                    if (imgActualPath != null) {
                        Bitmap localBitMap = BitmapFactory.decodeFile(imgActualPath);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        localBitMap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        fos.write(stream.toByteArray());

                    } else if (byteArrayData != null) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        fos = new FileOutputStream(file, false);
                        fos.write(byteArrayData);
                        fos.flush();
                        fos.close();
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
                    }

                } else if (isOthers) {
                    fos.write(byteArrayData);
                }
                fos.flush();
                fos.close();
                return file.getPath();
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Downloads and decodes on the calling thread, so callers must be off the main thread, where
     * Android rejects network I/O. A stream that does not decode to a bitmap saves nothing; only
     * IOException is caught.
     */
    public void saveBitmapFromUrl(String srcUrl, String blobFileName) {
        try {
            MyHelper.log("tag","url for bitmap is"+srcUrl);
            URL url = new URL(srcUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            if (myBitmap != null) {
                // With null bytes and path, SaveImageGallery writes the bitmap only on its image
                // branch, so blobFileName needs an image extension.
                SaveImageGallery(myBitmap, null, blobFileName, null);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same routing and writing rules as SaveImageGallery, but no path is returned, so callers
     * cannot tell whether the write happened.
     */
    public void SaveImage(Bitmap bitmap, byte[] byteArrayData, String filename, String imgActualPath) {

        File file = null;
        boolean isGallery = false;
        boolean isOthers = false;
        try {
            String root = Environment.getExternalStorageDirectory().toString();
            File directory = new File(root + "/McPharmacy");
            if (!directory.exists())
                directory.mkdirs();
            directory.getParentFile();
            directory.getParentFile();
            directory.getParentFile();
            File videoDirectory = new File(directory + "/McPharmacy Videos");
            File AudioDirectory = new File(directory + "/McPharmacy Audio");
            File galleryDirectory = new File(directory + "/McPharmacy Images");
            File documentDirectory = new File(directory + "/McPharmacy Documents");

            if (!videoDirectory.exists())
                videoDirectory.mkdirs();
            if (!AudioDirectory.exists())
                AudioDirectory.mkdirs();
            if (!galleryDirectory.exists())
                galleryDirectory.mkdirs();
            if (!documentDirectory.exists())
                documentDirectory.mkdirs();

            if (filename != null) {
                if (filename.toString().endsWith(".jpg") || filename.toString().endsWith(".png") || filename.toString().endsWith(".jpeg")) {
                    file = resolveInside(galleryDirectory, filename);
                    isGallery = true;
                } else if (filename.toString().endsWith(".pdf") || filename.toString().endsWith(".doc") || filename.toString().endsWith(".docx")
                        || filename.toString().endsWith(".ppt") || filename.toString().endsWith(".pptx") || filename.toString().endsWith(".xls") || filename.toString().endsWith(".xlsx") || filename.toString().endsWith(".txt")) {
                    file = resolveInside(documentDirectory, filename);
                    isOthers = true;
                } else if (filename.toString().endsWith(".mp3") || filename.toString().endsWith(".ogg") || filename.toString().endsWith(".m4a")
                        || filename.toString().endsWith(".amr") || filename.toString().endsWith(".3gpp")) {
                    file = resolveInside(AudioDirectory, filename);
                    isOthers = true;
                } else if (filename.toString().endsWith(".mp4") || filename.toString().endsWith(".3gp") || filename.toString().endsWith(".avi") || filename.toString().endsWith(".mkv")) {
                    file = resolveInside(videoDirectory, filename);
                    isOthers = true;
                }
            }

            if (file.exists()) {
                file.delete();
            }
            try {
                FileOutputStream fos = new FileOutputStream(file, false);
                if (isGallery) {
                    if (imgActualPath != null) {
                        Bitmap localBitMap = BitmapFactory.decodeFile(imgActualPath);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        localBitMap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        fos.write(stream.toByteArray());

                    } else if (byteArrayData != null) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        fos = new FileOutputStream(file, false);
                        fos.write(byteArrayData);
                        fos.flush();
                        fos.close();
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
                    }

                } else if (isOthers) {
                    fos.write(byteArrayData);
                }
                fos.flush();
                fos.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Joins name onto directory and rejects the result unless its canonical path lies under the
     * directory's canonical path plus a separator. Example: '../x.jpg' resolves into the parent
     * folder and throws IOException. The trailing separator matters: with a base of '/a/Images', a
     * file at '/a/ImagesOld/x' would pass a bare prefix test but fails against '/a/Images/'.
     */
    private static File resolveInside(File directory, String name) throws IOException {
        File file = new File(directory, name);
        String basePath = directory.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("File name outside of directory: " + name);
        }
        return file;
    }

    /**
     * Ignores senderId and the second context and always returns the logged-in store's name.
     */
    public String getNickNameOne2OneChat(Context context, Context chatMessagesActivity, String senderId) {
        LoginCredentials loginCredentials = LoginCredentials.getInstance(context);
        String nickName = loginCredentials.getPharmacyName();
        return nickName;
    }

    public String getEncryptedText(String data) {
        return data;
    }

    /**
     * Shows a long snackbar whose message text, found through the design library's snackbar_text
     * id, is yellow, with an 'OK' action; a null view throws into the catch.
     */
    public void show_snakbar(String message, View view) {
        try {
            Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG).setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Snackbar snackbar1 = Snackbar.make(view, "Message is restored!", Snackbar.LENGTH_SHORT);
                    snackbar1.dismiss();

                }
            });
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);

            textView.setTextColor(Color.YELLOW);

            snackbar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public List<UserRegistrationEntity> getContactsListFromDB(ShareContacts shareContacts, String contactString, boolean checkFirstLOad) {
        return null;
    }

    /**
     * Image-message insert; failures are swallowed silently.
     */
    public void addChatImageMessageToDB(Context context, ChatMessageEntity messageEntity) {
        dbHelper = new MerchantDBHelper(context, null, null, 0);
        try {
            dbHelper.InsertActivityMessagesImage(messageEntity);
        } catch (Exception ex) {

        }

    }

    /**
     * Parses a UTC timestamp with milliseconds, falls back to the same pattern without them, and
     * shows it as 'dd-MMM, h:mm a'. A null, the text 'null', or a string neither pattern parses
     * leaves the instant at 0, so epoch zero is formatted.
     */
    public String getLocalTimeToShow(String time) {
        Date dateTime = null;
        String localTime = null;
        long timeInMilliseconds = 0;
        {
            try {
                SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
                simpleDateformat.setTimeZone(TimeZone.getTimeZone("UTC"));
                if (time != null && !time.equalsIgnoreCase("null")) {
                    dateTime = simpleDateformat.parse(time);
                    timeInMilliseconds = dateTime.getTime();
                }

            } catch (Exception exception) {
                try {
                    SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                    simpleDateformat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    if (time != null && !time.equalsIgnoreCase("null")) {
                        dateTime = simpleDateformat.parse(time);
                        timeInMilliseconds = dateTime.getTime();
                    }

                } catch (Exception ex) {

                }


            }
        }
        // Parsing used UTC but display uses the device's default zone, so the shown clock is the
        // local equivalent of the UTC instant.
        String timezoneID = TimeZone.getDefault().getID();
        // Device's default time zone.
        TimeZone tmzn = TimeZone.getTimeZone(timezoneID);
        // Calendar instance.
        Calendar cal = Calendar.getInstance(tmzn, Locale.ENGLISH);
        cal.setTimeInMillis(timeInMilliseconds);
        localTime = android.text.format.DateFormat.format("dd-MMM, h:mm a", cal).toString();

        return localTime;
    }


    /**
     * Formats the current instant in UTC with the millisecond pattern that getLocalTimeToShow
     * tries first, so its output parses back there; the context argument is not used.
     */
    public String getCurrentTime(Context context) {
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
        simpleDateformat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar c = Calendar.getInstance(Locale.ENGLISH);
        return simpleDateformat.format(c.getTime());
    }


    /**
     * Classifies a message body by file suffix: image suffixes give 'Photo', office and text
     * suffixes 'File', '.contact' 'Contact', '.map' 'Location', and anything else 'Text'. Matching
     * is case-sensitive; null or empty input returns ''.
     */
    public String getImageBasedOnMessageBody(String messagebody) {
        try {
            if (messagebody != null && messagebody.length() > 0) {
                return messagebody.endsWith(".jpg") || messagebody.endsWith(".jpeg") || messagebody.endsWith(".png") || messagebody.endsWith(".gif") ? "Photo" :
                        (messagebody.toString().endsWith(".pdf") || messagebody.toString().endsWith(".doc") || messagebody.toString().endsWith(".docx") || messagebody.toString().endsWith(".ppt") || messagebody.toString().endsWith(".pptx")
                                || messagebody.toString().endsWith(".xls") || messagebody.toString().endsWith(".xlsx") || messagebody.toString().endsWith(".txt") ? "File" :
                                (messagebody.endsWith(".contact") ? "Contact" :
                                        messagebody.endsWith(".map") ? "Location" : "Text"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Insert failures are swallowed silently.
     */
    public void addSuggestedProduct(Context context, OrderItems newMedicine) {
        dbHelper = new MerchantDBHelper(context, null, null, 0);

        try {
            dbHelper.addSuggestedProducttoDb(newMedicine);
        } catch (Exception ex)
        {

        }
    }

    /**
     * A failed query returns an empty list.
     */
    public ArrayList<OrderItems> getSuggestedProducts(Context context) {
        dbHelper = new MerchantDBHelper(context, null, null, 0);
        ArrayList<OrderItems> productList = new ArrayList<OrderItems>();

        try {
            productList = dbHelper.getAllSuggestedProduct();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return productList;
    }
    /**
     * Deletes the local database file, clears login credentials and the shared null-named
     * preferences, then opens the activity named in the intent. NEW_TASK lets a non-Activity
     * context start it, CLEAR_TASK removes every activity already in the task, and TASK_ON_HOME
     * makes Back return to the home screen.
     */
    public void Unpublish(Context homeScreen)
    {
        homeScreen.deleteDatabase("McPharDB");
        LoginCredentials loginCredentials = LoginCredentials.getInstance(homeScreen);
        loginCredentials.clearSharedPreference();

        SharedPreferences app_pref = homeScreen.getSharedPreferences((String) null, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = app_pref.edit();
        edit.clear();
        edit.commit();
        Intent intent = new Intent(homeScreen, TwitterLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        homeScreen.startActivity(intent);
    }

    /**
     * There is no try block, so errors reach the caller.
     */
    public void clearDb(Context context)
    {
        dbHelper = new MerchantDBHelper(context, null, null, 0);
        dbHelper.clearDb();
    }

    /**
     * Returns false both when no such order exists and when the query throws.
     */
    public boolean getAllNonDeliveredOrder(Context context)
    {
        dbHelper = new MerchantDBHelper(context, null, null, 0);
        boolean hasOrders = false;

        try
        {
            hasOrders = dbHelper.getAllNonDeliveredOrder();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return hasOrders;
    }

    /**
     * Runs the same steps as Unpublish in the same order.
     */
    public void logout(Context homeScreen)
    {
        homeScreen.deleteDatabase("McPharDB");
        LoginCredentials loginCredentials = LoginCredentials.getInstance(homeScreen);
        loginCredentials.clearSharedPreference();

        SharedPreferences app_pref = homeScreen.getSharedPreferences((String) null, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = app_pref.edit();
        edit.clear();
        edit.commit();
        Intent intent = new Intent(homeScreen, TwitterLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        homeScreen.startActivity(intent);
    }

    /**
     * Maps backend status codes to a single option: 20 to Option1, 30 to Option2, 40 to Option3, 50 to Option7,
     * 60 to Option6, 70 to Option4 and 80 to Option5. Any other code sets no option value. A null
     * statusCode throws, because there is no catch.
     */
    public void updateStatus(Context context, String statusCode, String orderId)
    {
        // Uses a local helper and leaves the shared dbHelper field untouched.
        MerchantDBHelper dbHelper = new MerchantDBHelper(context, null, null, 0);
        UserActivityEntity userActivityEntity = new UserActivityEntity();

        if (statusCode.equalsIgnoreCase("20"))
        {
            // Code 20 sets only Option1Value; the other options keep the fresh entity's defaults
            // instead of being zeroed as the other codes do.
            userActivityEntity.Option1Value = 1;
        }
        else if (statusCode.equalsIgnoreCase("30"))
        {
            userActivityEntity.Option1Value = 0;
            userActivityEntity.Option2Value = 1;
            userActivityEntity.Option3Value = 0;
            userActivityEntity.Option4Value = 0;
            userActivityEntity.Option5Value = 0;
            userActivityEntity.Option6Value = 0;
            userActivityEntity.Option7Value = 0;
        }
        else if (statusCode.equalsIgnoreCase("40"))
        {
            userActivityEntity.Option1Value = 0;
            userActivityEntity.Option2Value = 0;
            userActivityEntity.Option3Value = 1;
            userActivityEntity.Option4Value = 0;
            userActivityEntity.Option5Value = 0;
            userActivityEntity.Option6Value = 0;
            userActivityEntity.Option7Value = 0;
        }
        else if (statusCode.equalsIgnoreCase("50"))
        {
            userActivityEntity.Option1Value = 0;
            userActivityEntity.Option2Value = 0;
            userActivityEntity.Option3Value = 0;
            userActivityEntity.Option4Value = 0;
            userActivityEntity.Option5Value = 0;
            userActivityEntity.Option6Value = 0;
            userActivityEntity.Option7Value = 1;
        }
        else if (statusCode.equalsIgnoreCase("60"))
        {
            userActivityEntity.Option1Value = 0;
            userActivityEntity.Option2Value = 0;
            userActivityEntity.Option3Value = 0;
            userActivityEntity.Option4Value = 0;
            userActivityEntity.Option5Value = 0;
            userActivityEntity.Option6Value = 1;
            userActivityEntity.Option7Value = 0;
        }
        else if (statusCode.equalsIgnoreCase("70"))
        {
            userActivityEntity.Option1Value = 0;
            userActivityEntity.Option2Value = 0;
            userActivityEntity.Option3Value = 0;
            userActivityEntity.Option4Value = 1;
            userActivityEntity.Option5Value = 0;
            userActivityEntity.Option6Value = 0;
            userActivityEntity.Option7Value = 0;
        }
        else if (statusCode.equalsIgnoreCase("80"))
        {
            userActivityEntity.Option1Value = 0;
            userActivityEntity.Option2Value = 0;
            userActivityEntity.Option3Value = 0;
            userActivityEntity.Option4Value = 0;
            userActivityEntity.Option5Value = 1;
            userActivityEntity.Option6Value = 0;
            userActivityEntity.Option7Value = 0;
        }
        userActivityEntity.OrderId = orderId;

        // Hands this object's base context, not the context argument, to updateOrderStatus.
        dbHelper.updateOrderStatus(getBaseContext(), userActivityEntity);
    }


    /**
     * Returns a lowercase two-letter country code from the SIM, else from the network on non-CDMA
     * phones, else null; any exception, such as a missing telephony service, also gives null.
     */
    public static String getUserCountry(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toLowerCase(Locale.US);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA phone
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        }
        catch (Exception e) { }
        return null;
    }
    /**
     * Looks up the order fragment through OrderDetailsActivity and shows the update snackbar only
     * when that fragment reports itself visible; any failure is printed.
     */
    public void ShowSnackbarForRefresh() {
        try {
            OrderDetailsActivity orderDetailsActivity = new OrderDetailsActivity();
            if (((OrderDetailsFragment) orderDetailsActivity.getOrderFragment()).isIsScreenVisible()) {
                ((OrderDetailsFragment) orderDetailsActivity.getOrderFragment()).ShowSnackbarForUpdate();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Relies on PendingOrdersFragment's static visibility flag and static instance; if the flag is
     * true while the instance is null, the call throws and is caught.
     */
    public void ShowSnackbarForRefreshFragment() {
        try {
            if (PendingOrdersFragment.isScreenVisible) {
                PendingOrdersFragment.pendingOrdersFragment.ShowSnackbarForUpdate();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parses as a double and rounds half up: '2.5' gives 3, '2.4' gives 2, '-2.5' gives -2. Null
     * or non-numeric text throws, with no catch.
     */
    public long getlongValue(String quantity){
        return Math.round(Double.valueOf(quantity));
    }

    /**
     * Same rounding, then a cast to int that keeps only the low 32 bits: '3000000000' rounds to
     * 3000000000 and becomes -1294967296.
     */
    public int getIntValue(String quantity){
        return (int) Math.round(Double.valueOf(quantity));
    }


    /**
     * Finds the PopupMenu's private mPopup field by reflection and calls setForceShowIcon(true) on
     * the helper it holds, so menu icons show. Class.forName on the helper's own class name gives
     * that same class. Catching Throwable means a renamed field or missing method just leaves
     * icons hidden, and if no field matches nothing happens.
     */
    public static void setForceShowIconForPopup(PopupMenu popupMenu) {
        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Only orders with Option4Value or Option5Value equal to 1 and a non-null CreatedOn are
     * checked; they are marked for removal once the time since CreatedOn, in milliseconds, reaches
     * the threshold. If CreatedOn does not parse, its time becomes 0, the gap equals the current
     * epoch milliseconds, and the order is marked.
     */
    public boolean checkActiveOrder(Context con, UserActivityEntity userActivityEntity)
    {
        dbHelper = new MerchantDBHelper(con, null, null, 0);
        boolean removeOrder = false;

        if(userActivityEntity.Option4Value == 1 || userActivityEntity.Option5Value == 1)
        {
            if(userActivityEntity.CreatedOn != null)
            {
                    long currentTimeinMillis = getCurrentTime();
                    long lastActivityUpdatedTime = parseUTCDateTomillisec(userActivityEntity.CreatedOn);

                    if(currentTimeinMillis - lastActivityUpdatedTime >= 2078457856)
                    {
                        removeOrder = true;
                    }
            }
        }

        return removeOrder;
    }

    /**
     * No catch here, so helper errors reach the caller.
     */
    public boolean getRemoveOrderStatus(Context con, String userId, boolean isComplete, String orderId, boolean isFirstTimeLoad)
    {
        boolean removeOrder = false;
        dbHelper = new MerchantDBHelper(con, null, null, 0);
        removeOrder = dbHelper.getRemoveOrderStatus(orderId, userId, isComplete, isFirstTimeLoad);

        return removeOrder;
    }

    /**
     * Changing the calendar's zone does not move the instant, so this returns the same epoch
     * milliseconds as System.currentTimeMillis at the time of the call.
     */
    public static long getCurrentTime() {
        long currentTime = 0;
        Calendar c = Calendar.getInstance(Locale.ENGLISH);
        c.setTimeInMillis(System.currentTimeMillis());
        c.setTimeZone(TimeZone.getTimeZone("UTC"));
        currentTime = c.getTimeInMillis();
        return currentTime;
    }

    /**
     * Parses 'yyyy-MM-dd'T'HH:mm:ss' in UTC; parse(String) stops where the pattern ends, so a
     * trailing '.SSS' part is ignored rather than rejected. Blank or null input, or text that does
     * not parse, gives 0.
     */
    public long parseUTCDateTomillisec(String Date1) {
        Date dateTime = null;
        long timeInMilliseconds = 0;
        try {

            SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            simpleDateformat.setTimeZone(TimeZone.getTimeZone("UTC"));
            if (!StringUtils.isBlank(Date1)) {
                dateTime = simpleDateformat.parse(Date1);
                timeInMilliseconds = dateTime.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeInMilliseconds;
    }

    /**
     * Failures are printed and ignored.
     */
    public void updateOrderActiveStatusDb(Context con,String orderId, int optionValue, boolean flag)
    {
        try {
            dbHelper = new MerchantDBHelper(con, null, null, 0);
            dbHelper.updateOrderActiveStatusDb(orderId, optionValue, flag);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the start of the current local day in epoch milliseconds. Example: at 15:42 local
     * time, the hour, minute, second and millisecond fields are zeroed, giving the instant 15 h 42
     * min earlier.
     */
    public static long getToday() {
        long today = 0;
        Calendar c = Calendar.getInstance(Locale.ENGLISH);
        c.setTimeInMillis(System.currentTimeMillis());
        c.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);// set hour to midnight
        today = c.getTimeInMillis();
        return today;
    }

}
