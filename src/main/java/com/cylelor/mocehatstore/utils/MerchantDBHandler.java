/*
 * Creates and upgrades the app's local SQLite database through Android's SQLiteOpenHelper.
 * onCreate builds five tables at the full current schema, and onUpgrade brings an older file
 * forward by adding columns with ALTER TABLE. The helper chooses between them by comparing the
 * version stored in the file with DATABASE_VERSION, so a new file goes only through onCreate and
 * an existing older file only through onUpgrade. The KEY_ constants are column names shared across
 * tables, so a name such as OrderId or Option1Value appears in several of them. The add... helpers
 * called from onUpgrade each issue one or more ALTER statements.
 */
package com.cylelor.mocehatstore.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DATABASE_VERSION is the number SQLiteOpenHelper compares with the version stored in the file.
 * Raising it means adding a matching step to onUpgrade and the same column to the CREATE statement
 * in onCreate, because a fresh install gets only onCreate.
 */
public class MerchantDBHandler extends SQLiteOpenHelper {
    //database version
    private static final int DATABASE_VERSION = 7;
    // Database Name
    public static final String DATABASE_NAME = "McPharDB";
    // activity details table name
    public static final String TABLE_ACTIVITY_DETAILS = "activitydetails";
    //chat table name
    public static final String TABLE_ACTIVITY_MESSAGES = "activitymessages";
    //attatchment table

    public static final String TABLE_ATTACHMENTS = "attatchmentstable";

    //notifications table

    public static final String TABLE_NOTIFICATIONS = "notifications";

    // home screen activities table

    public static final String TABLE_USER_HOME_SCREEN_ACTIVITIES = "homescreenactivities";

    /////////////////////////////////////////////////home screen activities fileds//////////////////////////////////////////////////////
    //user Guid trimmed
    protected static final String KEY_USER_ID_TRIMMED = "UserGuidTrimmed";
    //orderId
    protected static final String KEY_ACTIVITY_ID = "OrderId";
    //customer id
    protected static final String KEY_CUSTOMER_ID = "CustomerId";
    //Key to say either customerid is updated or not
    protected static final String KEY_CUSTOMER_ID_IS_UPDATED = "IsCustomerIdUpdated";
    //customername
    protected static final String KEY_CUSTOMER_NAME = "CustomerName";
    //key to say customername updated or not
    protected static final String KEY_CUSTOMER_NAME_IS_UPDATED = "IsCustomerNameUpdated";
    //order number
    protected static final String KEY_ORDER_NO = "OrderNo";
    //activity type.
    protected static final String KEY_ACTIVITY_TYPE = "ActivityType";
    //latitiude
    protected static final String KEY_LATITUDE = "Latitude";
    //longtiude
    protected static final String KEY_LONGITUDE = "Longitude";
    //last message time
    protected static final String KEY_LAST_MESSAGE_TIME = "LastMessageTime";
    //last message type
    protected static final String KEY_LAST_MESSAGE_TYPE = "LastMessageType";
    //current timestamp long
    protected static final String KEY_TIME_STAMP_LONG = "TimeStampLong";
    //image name
    protected static final String KEY_IMAGE_NAME = "ImageName";
    //bill require
    protected static final String KEY_BILL_REQUIRE = "BillRequired";
    //is bill required updated
    protected static final String KEY_BILL_REQUIRE_IS_UPDATED = "IsBillrequiredUpdated";
    //total address
    protected static final String KEY_CUSTOMER_ADDRESS = "TotalAddress";
    //package charge
    protected static final String KEY_PACKAGE_CHARGE = "PackageCharge";
    //package charge is updated
    protected static final String KEY_PACKAGE_CHARGE_IS_UPATED = "IsPackageChargeUpdated";
    //delivery fee
    protected static final String KEY_DELIVERY_FEE = "DeliveryFee";
    //delivery fee is updated
    protected static final String KEY_DELIVERY_FEE_IS_UPATED = "IsDeliveryFeeUpated";
    //Service fee
    protected static final String KEY_SERVICE_FEE = "ServiceFee";
    //service fee is updated
    protected static final String KEY_IS_SERVICE_FEE_UPATED = "IsServiceFeeUpated";
    //dyamc add
    protected static final String KEY_DYNAMIC_ADD = "DynamicAdd";
    //creator guid
    protected static final String KEY_CREATOR_GUID = "CreatorGuid";
    //key to say to creatorguid updated or not
    protected static final String KEY_IS_CREATOR_GUID_UPDATED = "IsCreatorGuidUpdated";
    //Order total
    protected static final String KEY_ORDER_TOTAL = "OrdeTotal";
    //Order total is updated
    protected static final String ORDER_TOTAL_IS_UPDATED = "IsOrdeTotalUpdated";
    //Order item List for chemist ps
    protected static final String KEY_ORDER_ITEM_LIST = "OrderItemList";
    //key to say order item list updated orr not
    protected static final String KEY_ORDER_ITEM_LIST_IS_UPDATED = "IsOrderItemListUpdated";
    //prescription Id
    protected static final String KEY_PICTUR_ID = "PictureId";
    //key to say picturid updated or not
    protected static final String KEY_PICTUR_ID_IS_UPDATED = "IsPictureIdUpdated";
    //order item list
    protected static final String KEY_ORDER_ITEM_STRING = "OrderItemString";
    //Key to say order item string updated or not
    protected static final String KEY_ORDER_ITEM_STRING_IS_UPDATED = "IsOrderItemStringUpdated";
    //Doctor Name
    protected static final String KEY_DOCTOR_NAME = "DoctorName";
    //key to say Doctorname updated or not
    protected static final String KEY_DOCTOR_NAME_IS_UPDATED = "IsDoctorNameUpdated";
    //patient name
    protected static final String KEY_PATIENT_NAME = "PatientName";
    //key to say patientname updated or not
    protected static final String KEY_PATIENT_NAME_IS_UPDATED = "IsPatientNameUpdated";
    //note
    protected static final String KEY_NOTE = "Note";
    //key to say note updated or not
    protected static final String KEY_NOTE_IS_UPDATED = "IsNoteUpdated";
    //Option 1 VALUE  for chist box item 1
    protected static final String KEY_OPTION1_VALUE = "Option1Value";
    //key to say option 1 value is updated or not
    protected static final String KEY_OPTION1_VALUE_IS_UPDATED = "IsOption1ValueUpdated";
    //Option 2 VALUE  for chist box item 2
    protected static final String KEY_OPTION2_VALUE = "Option2Value";
    //key to say option 2 value is updated or not
    protected static final String KEY_OPTION2_VALUE_IS_UPDATED = "IsOption2ValueUpdated";
    //Option 3 VALUE   for chist box item 3
    protected static final String KEY_OPTION3_VALUE = "Option3Value";
    //key to say option 3 value is updated or not
    protected static final String KEY_OPTION3_VALUE_IS_UPDATED = "IsOption3ValueUpdated";
    //Option 4 VALUE   for chist box item 4
    protected static final String KEY_OPTION4_VALUE = "Option4Value";
    //key to say option 4 value is updated or not
    protected static final String KEY_OPTION4_VALUE_IS_UPDATED = "IsOption4ValueUpdated";
    //Option 5 VALUE   for chist box item 5
    protected static final String KEY_OPTION5_VALUE = "Option5Value";
    //key to say option 5 value is updated or not
    protected static final String KEY_OPTION5_VALUE_IS_UPDATED = "IsOption5ValueUpdated";
    //Option 6 VALUE   for chist box item 6
    protected static final String KEY_OPTION6_VALUE = "Option6Value";
    //key to say option 6 value is updated or not
    protected static final String KEY_OPTION6_VALUE_IS_UPDATED = "IsOption6ValueUpdated";
    //Option 7 VALUE   for chist box item 7
    protected static final String KEY_OPTION7_VALUE = "Option7Value";
    //key to say option 7 value is updated or not
    protected static final String KEY_OPTION7_VALUE_IS_UPDATED = "IsOption7ValueUpdated";
    //key to say  whether activity should be persisted in table or not
    protected static final String KEY_ACTIVITY_IS_BACKEND_PERSISTANCE_REQUIRED = "IsActivityPersistanceRequired";
    /**
     * Declared TEXT in both the home screen and the activity details CREATE statements; no
     * onUpgrade step adds it.
     */
    protected static final String KEY_PHARMACY_PINCODE = "PharmacyPincode";
    //Business Name
    protected static final String KEY_PHARMACY_NAME = "PharmacyName";
    //key to say pharmcy name updated or not
    protected static final String KEY_PHARMACY_NAME_IS_UPDATED = "IsPharmacyNameUpdated";
    //order placed date
    public static final String KEY_ORDER_PLACED_DATE = "OrderPlacedDate";

    /**
     * Used only by the notifications table, as a TEXT column.
     */
    protected static final String KEY_CURRENT_NOTIFICATION_TIME = "CurrentNotificationTime";

    /////////////////////////////////activity detail table fieldnames/////////////////////////////////////////////
    //customer phone number
    protected static final String KEY_CUSTOMER_MOBILE = "CustomerPhoneNumber";
    //created on
    public static final String KEY_CREATED_ON = "CreatedOn";
    //order Sub total
    protected static final String KEY_ORDER_SUB_TOTAL = "OrderSubTotal";
    //discount details
    protected static final String KEY_DISCOUNT_DETAILS = "DiscountDetails";
    //has prescription
    public static final String KEY_HAS_PRESCRIPTION = "HasPrescription";
    /**
     * Column of the activity details table only; onCreate creates it, and the version 7 step adds
     * it to older files.
     */
    public static final String KEY_PRESCRIPTION_URL = "PrescriptionUrl";

    /**
     * Shared by the messages and notifications tables, TEXT in both.
     */
    public static final String KEY_MESSAGE_TYPE = "MessageType";
    Context con;
    //chat item position key
    protected static final String KEY_CHAT_ITEM_POSITION = "ChatItemPosition";

    /////////////////////////////////activity message table fieldnames/////////////////////////////////////////////
    //message id for chat message
    protected static final String KEY_MESSAGE_ID = "MessageID";
    //message activity id
    protected static final String KEY_MESSAGE_ACTIVITY_ID = "OrderId";
    //media Id
    protected static final String KEY_MESSAGE_MEDIA_ID = "MediaId";
    //message time
    protected static final String KEY_MESSAGE_TIME = "MessageTime";
    //Message Body
    protected static final String KEY_MESSAGE_BODY = "MessageBody";
    //message time stamp for particular message
    protected static final String KEY_MESSAGE_TIMESTAMP = "MessageTimeStamp";
    //message sender user guid
    protected static final String KEY_MESSAGE_SENDER_ID = "MessageSenderId";
    //Message Seo File name
    protected static final String KEY_MESSAGE_SEOFILENAME = "SeoFileName";
    //Attatchment name for chat and activity details
    protected static final String KEY_ATTATCHMENT_NAME = "AttatchmentName";

    ///////////////////////////////////////attatchment table fields//////////////////////////////////////////////

    //file path
    protected static final String KEY_PATH = "FilePath";

    /////////////media upload status/////////////////////////////////////////////////////////////////
    protected static final String KEY_MEDIA_UPLOAD_STATUS = "MediaUploadStatus";

    /**
     * Last column of the messages table, INTEGER; no upgrade step adds it.
     */
    protected static final String KEY_IS_MESSAGE_PERSISTANCE_REQUIRED = "IsMessagePersistanceRequired";
    /**
     * Used only by the notifications table, as an INTEGER column.
     */
    protected static final String KEY_IS_NOTIFICATION_SHOWN = "IsNotificationShown";
    /**
     * Appears in both the messages and notifications tables as TEXT.
     */
    protected static final String KEY_MESSAGE_SENDER_NAME = "MessageSenderName";
    /**
     * Messages table column, TEXT, added to older files by addColumnToChatTable in the version 3
     * step.
     */
    protected static final String KEY_IS_NOTIFICATION_MESSAGE = "IsNotificationMessage";
    /**
     * Messages table column added together with IsNotificationMessage by the version 3 step.
     */
    protected static final String KEY_OPTION1_NAME = "Option1Name";
    /**
     * Messages table column, TEXT, created by onCreate; no upgrade step adds it.
     */
    protected static final String KEY_MEDIA_PATH = "MediaPath";

    /**
     * The name, factory and version arguments are not used. The call to super always passes
     * DATABASE_NAME, a null cursor factory and DATABASE_VERSION, so every instance opens the same
     * file and expects version 7.
     */
    public MerchantDBHandler(Context context, String name,
                             SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.con = context;
    }

    /**
     * Runs only when the database has not been created yet, and it must produce the full version 7
     * schema, because a new file never goes through onUpgrade. There is no try here, so a failing
     * CREATE propagates out of onCreate.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds, for example, CREATE TABLE homescreenactivities(OrderId TEXT PRIMARY KEY not
        // null,IsActivityPersistanceRequired INTEGER ,OrderNo TEXT , ... The non-null primary key
        // allows at most one row per order id. The Is...Updated columns are INTEGER because SQLite
        // has no separate boolean type.
        String CREATE_HOME_SCREEN_ACTIVITIES_TABLE = "CREATE TABLE " + TABLE_USER_HOME_SCREEN_ACTIVITIES + "("
                + KEY_ACTIVITY_ID + " TEXT PRIMARY KEY not null," + KEY_ACTIVITY_IS_BACKEND_PERSISTANCE_REQUIRED + " INTEGER ," + KEY_ORDER_NO + " TEXT , "
                + KEY_USER_ID_TRIMMED + " TEXT ,"
                + KEY_PACKAGE_CHARGE
                + " TEXT , "
                + KEY_PACKAGE_CHARGE_IS_UPATED
                + " INTEGER ,"
                + KEY_ACTIVITY_TYPE
                + " TEXT ,"
                + KEY_DELIVERY_FEE
                + " TEXT ,"
                + KEY_DELIVERY_FEE_IS_UPATED
                + " INTEGER ,"
                + KEY_LATITUDE
                + " TEXT ,"
                + KEY_LONGITUDE
                + " TEXT ,"
                + KEY_LAST_MESSAGE_TIME
                + " TEXT ,"
                + KEY_LAST_MESSAGE_TYPE
                + " TEXT ,"
                + KEY_TIME_STAMP_LONG
                + " TEXT ,"
                + KEY_CREATED_ON
                + " TEXT ,"
                + KEY_SERVICE_FEE
                + " TEXT ,"
                + KEY_IS_SERVICE_FEE_UPATED
                + " INTEGER ,"
                + KEY_IMAGE_NAME
                + " TEXT,"
                + KEY_CUSTOMER_ADDRESS
                + " TEXT,"
                + KEY_PHARMACY_PINCODE
                + " TEXT,"
                + KEY_ORDER_ITEM_LIST
                + " TEXT,"
                + KEY_ORDER_ITEM_LIST_IS_UPDATED
                + " INTEGER,"
                + KEY_BILL_REQUIRE
                + " TEXT,"
                + KEY_BILL_REQUIRE_IS_UPDATED
                + " INTEGER,"
                + KEY_DOCTOR_NAME
                + " TEXT ,"
                + KEY_DOCTOR_NAME_IS_UPDATED
                + " INTEGER ,"
                + KEY_PATIENT_NAME
                + " TEXT ,"
                + KEY_PATIENT_NAME_IS_UPDATED
                + " INTEGER ,"
                + KEY_ORDER_ITEM_STRING
                + " TEXT ,"
                + KEY_ORDER_ITEM_STRING_IS_UPDATED
                + " INTEGER ,"
                + KEY_PICTUR_ID
                + " TEXT ,"
                + KEY_PICTUR_ID_IS_UPDATED
                + " INTEGER ,"
                + KEY_NOTE
                + " TEXT,"
                + KEY_CUSTOMER_MOBILE
                + " TEXT ,"
                + KEY_NOTE_IS_UPDATED
                + " INTEGER ,"
                + KEY_OPTION1_VALUE
                + " INTEGER,"
                + KEY_OPTION1_VALUE_IS_UPDATED
                + " INTEGER,"
                + KEY_OPTION2_VALUE
                + " INTEGER,"
                + KEY_OPTION2_VALUE_IS_UPDATED
                + " INTEGER,"
                + KEY_ORDER_PLACED_DATE + " TEXT,"
                + KEY_OPTION3_VALUE
                + " INTEGER,"
                + KEY_OPTION3_VALUE_IS_UPDATED
                + " INTEGER,"
                + KEY_OPTION4_VALUE
                + " INTEGER,"
                + KEY_OPTION4_VALUE_IS_UPDATED
                + " INTEGER,"
                + KEY_OPTION5_VALUE
                + " INTEGER,"
                + KEY_OPTION5_VALUE_IS_UPDATED
                + " INTEGER ,"
                + KEY_OPTION6_VALUE
                + " INTEGER,"
                + KEY_OPTION6_VALUE_IS_UPDATED
                + " INTEGER ,"
                + KEY_OPTION7_VALUE
                + " INTEGER,"
                + KEY_OPTION7_VALUE_IS_UPDATED
                + " INTEGER ,"
                + KEY_PHARMACY_NAME
                + " TEXT ,"
                + KEY_PHARMACY_NAME_IS_UPDATED
                + " INTEGER ,"
                + KEY_ORDER_TOTAL
                + " TEXT ,"
                + ORDER_TOTAL_IS_UPDATED
                + " INTEGER ,"
                + KEY_CUSTOMER_ID
                + " TEXT ,"
                + KEY_CUSTOMER_ID_IS_UPDATED
                + " INTEGER  , "
                + KEY_CUSTOMER_NAME
                + " TEXT , "
                + KEY_CUSTOMER_NAME_IS_UPDATED
                + " INTEGER ,"
                + KEY_CREATOR_GUID
                + " TEXT ,"
                + KEY_IS_CREATOR_GUID_UPDATED
                + " INTEGER )";

        //creating users home screen activity table
        db.execSQL(CREATE_HOME_SCREEN_ACTIVITIES_TABLE);


        // Shares most columns with the home screen table and again allows one row per OrderId.
        // Only this table has OrderSubTotal, DiscountDetails, HasPrescription and PrescriptionUrl.
        // It has no Latitude, Longitude, LastMessageTime, LastMessageType, TimeStampLong,
        // OrderPlacedDate, PharmacyName or CreatorGuid columns.
        String CREATE_ACTIVITIES_DETAILS_TABLE = "CREATE TABLE "
                + TABLE_ACTIVITY_DETAILS + "("

                + KEY_ACTIVITY_ID + " TEXT PRIMARY KEY not null," + KEY_DELIVERY_FEE + " TEXT ," + KEY_DELIVERY_FEE_IS_UPATED
                + " INTEGER ," + KEY_ORDER_NO
                + " TEXT , "
                + KEY_CUSTOMER_ID
                + " TEXT , "
                + KEY_USER_ID_TRIMMED + " TEXT , "
                + KEY_ACTIVITY_TYPE
                + " TEXT , " + KEY_CUSTOMER_ID_IS_UPDATED + " INTEGER , "
                + KEY_CUSTOMER_NAME + " TEXT , " + KEY_CUSTOMER_NAME_IS_UPDATED + " INTEGER , "
                + KEY_IMAGE_NAME + " TEXT,"
                + KEY_CUSTOMER_ADDRESS
                + " TEXT,"
                + KEY_PHARMACY_PINCODE
                + " TEXT,"
                + KEY_ORDER_ITEM_LIST
                + " TEXT,"
                + KEY_ORDER_ITEM_LIST_IS_UPDATED
                + " INTEGER,"
                + KEY_BILL_REQUIRE
                + " TEXT,"
                + KEY_BILL_REQUIRE_IS_UPDATED
                + " INTEGER,"
                + KEY_DOCTOR_NAME
                + " TEXT ,"
                + KEY_DOCTOR_NAME_IS_UPDATED
                + " INTEGER ,"
                + KEY_PATIENT_NAME
                + " TEXT ,"
                + KEY_PATIENT_NAME_IS_UPDATED
                + " INTEGER ,"
                + KEY_ORDER_ITEM_STRING
                + " TEXT,"
                + KEY_ORDER_ITEM_STRING_IS_UPDATED
                + " INTEGER ,"
                + KEY_PICTUR_ID
                + " TEXT,"
                + KEY_PICTUR_ID_IS_UPDATED
                + " INTEGER ,"
                + KEY_NOTE
                + " TEXT,"
                + KEY_NOTE_IS_UPDATED
                + " INTEGER ,"
                + KEY_OPTION1_VALUE
                + " INTEGER,"
                + KEY_OPTION1_VALUE_IS_UPDATED
                + " INTEGER,"
                + KEY_OPTION2_VALUE
                + " INTEGER,"
                + KEY_OPTION2_VALUE_IS_UPDATED
                + " INTEGER,"
                + KEY_OPTION3_VALUE
                + " INTEGER,"
                + KEY_OPTION3_VALUE_IS_UPDATED
                + " INTEGER,"
                + KEY_OPTION4_VALUE
                + " INTEGER,"
                + KEY_OPTION4_VALUE_IS_UPDATED
                + " INTEGER,"
                + KEY_OPTION5_VALUE
                + " INTEGER,"
                + KEY_OPTION5_VALUE_IS_UPDATED
                + " INTEGER,"
                + KEY_OPTION6_VALUE
                + " INTEGER,"
                + KEY_OPTION6_VALUE_IS_UPDATED
                + " INTEGER ,"
                + KEY_OPTION7_VALUE
                + " INTEGER,"
                + KEY_CUSTOMER_MOBILE
                + " TEXT,"
                + KEY_OPTION7_VALUE_IS_UPDATED
                + " INTEGER ,"
                + KEY_PACKAGE_CHARGE
                + " TEXT , "
                + KEY_PACKAGE_CHARGE_IS_UPATED
                + " INTEGER,"
                + ORDER_TOTAL_IS_UPDATED
                + " INTEGER ,"
                + KEY_ORDER_TOTAL
                + " TEXT ,"
                + KEY_ORDER_SUB_TOTAL
                + " TEXT ,"
                + KEY_CREATED_ON
                + " TEXT,"
                + KEY_SERVICE_FEE
                + " TEXT ,"
                + KEY_IS_SERVICE_FEE_UPATED
                + " INTEGER ,"
                + KEY_DISCOUNT_DETAILS
                + " TEXT,"
                +KEY_HAS_PRESCRIPTION
                + " INTEGER ,"
                + KEY_PRESCRIPTION_URL
                +" TEXT , "
                + KEY_ACTIVITY_IS_BACKEND_PERSISTANCE_REQUIRED
                +" INTEGER )";




        //create activity details table
        db.execSQL(CREATE_ACTIVITIES_DETAILS_TABLE);

        // Rows point to their order through a column named OrderId, because
        // KEY_MESSAGE_ACTIVITY_ID and KEY_ACTIVITY_ID hold the same string. No column is a primary
        // key or unique, so an order can have many rows, and the schema does not stop the same
        // MessageID being stored twice. Option1Value is TEXT here but INTEGER in the two activity
        // tables.
        String CREATE_ACTIVITY_MESSAGE_TABLE = "CREATE TABLE " + TABLE_ACTIVITY_MESSAGES + "("
                + KEY_MESSAGE_ACTIVITY_ID + " TEXT ,"
                + KEY_MESSAGE_ID
                + " INTEGER,"
                + KEY_MESSAGE_MEDIA_ID
                + " INTEGER,"
                + KEY_MESSAGE_TIME
                + " TEXT ,"
                + KEY_MESSAGE_BODY
                + " TEXT ,"
                + KEY_MESSAGE_TIMESTAMP
                + " TEXT ,"
                +KEY_MESSAGE_SENDER_ID
                +" TEXT,"
                +KEY_MESSAGE_TYPE
                +" TEXT,"
                +KEY_MESSAGE_SEOFILENAME
                +" TEXT,"
                +KEY_MEDIA_UPLOAD_STATUS
                +" TEXT,"
                +KEY_CHAT_ITEM_POSITION
                +" TEXT,"
                +KEY_IS_NOTIFICATION_MESSAGE
                +" TEXT,"
                +KEY_OPTION1_NAME
                +" TEXT,"
                +KEY_OPTION1_VALUE
                +" TEXT,"
                +KEY_MESSAGE_SENDER_NAME
                +" TEXT,"
                +KEY_MEDIA_PATH
                +" TEXT,"
                +KEY_IS_MESSAGE_PERSISTANCE_REQUIRED
                +" INTEGER)";

        // Each CREATE runs through its own execSQL call, because execSQL takes a single SQL
        // statement.
        db.execSQL(CREATE_ACTIVITY_MESSAGE_TABLE);

        // OrderId is this table's primary key, so it holds at most one attachment row per order
        // id.
        String CREATE_ACTIVITY_ATTATCHMENT_TABLE = "CREATE TABLE "
                + TABLE_ATTACHMENTS + "("
                + KEY_ACTIVITY_ID
                + " TEXT PRIMARY KEY not null,"
                + KEY_ATTATCHMENT_NAME
                + " TEXT,"
                + KEY_PICTUR_ID
                + " TEXT,"
                + KEY_PATH
                + " TEXT)";

        //creating attachments table
        db.execSQL(CREATE_ACTIVITY_ATTATCHMENT_TABLE);

        // MessageID is INTEGER PRIMARY KEY autoincrement, so SQLite assigns it on insert when no
        // value is given and does not reuse the ids of deleted rows. OrderId is not unique here,
        // so one order can have many notifications.
        String CREATE_NOTIFICATIONS_TABLE = "CREATE TABLE "
                + TABLE_NOTIFICATIONS + "("
                + KEY_ACTIVITY_ID
                + " TEXT ,"
                +KEY_MESSAGE_ID
                + " INTEGER PRIMARY KEY autoincrement,"
                + KEY_MESSAGE_TIME
                + " TEXT ,"
                + KEY_MESSAGE_BODY
                + " TEXT ,"
                + KEY_CURRENT_NOTIFICATION_TIME
                +" TEXT,"
                +KEY_MESSAGE_SENDER_ID
                +" TEXT,"
                +KEY_MESSAGE_TYPE
                +" TEXT,"
                +KEY_MESSAGE_SENDER_NAME
                +" TEXT,"
                +KEY_IS_NOTIFICATION_SHOWN
                +" INTEGER)";

        db.execSQL(CREATE_NOTIFICATIONS_TABLE);
    }



    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Each step runs when the upgrade passes its version, so the steps chain from oldVersion
        // up to newVersion.
        try {
            // The constructor always passes DATABASE_VERSION, so newVersion is 7 here, every
            // newVersion check holds, and only oldVersion picks the steps. From version 1, every
            // step runs in order: OrderSubTotal, the chat columns, option 6, option 7,
            // DiscountDetails, then the version 7 columns. From version 5, only the version 6 and
            // 7 steps run.
            if (oldVersion < 2 && newVersion >= 2) {

                // addColumnToDetailsTable catches and prints its own exceptions, so a failure here
                // does not stop the later steps.
                addColumnToDetailsTable(db);

            }

            if (oldVersion < 3 && newVersion >= 3) {

                // addColumnToChatTable also catches its own exceptions, so the chain still reaches
                // the version 4 step even if a chat column fails.
                addColumnToChatTable(db);

            }

            if (oldVersion < 4 && newVersion >= 4) {

                // The home screen table is altered first. This helper and every one called after
                // it throw into the catch at the end, so if its ALTER fails, the details table is
                // not altered and no later step runs.
                addcolumnToHomeScreen(db);
                addcolumnToActivityDetails(db);

            }

            if (oldVersion < 5 && newVersion >= 5) {

                // Starting from version 4, this is the first step that runs, followed by the home
                // screen option 7 columns, then DiscountDetails, then the version 7 columns.
                addOption7ValuecolumnToActivityDetails(db);

                addOption7ValuecolumnToHomeScreen(db);
            }

            if (oldVersion < 6 && newVersion >= 6) {

                // A file already at version 5 gets only this step and the version 7 step.
                addDiscountdetailscolumnToActivityDetails(db);
            }

            // Reached only by a build at version 6. The chained steps above have then added these
            // columns already, so the first statement fails and the error is only printed.
            if (oldVersion == 4 && newVersion == 6) {

                addOption7ValuecolumnToActivityDetails(db);

                addOption7ValuecolumnToHomeScreen(db);


                addDiscountdetailscolumnToActivityDetails(db);
            }

            // For a file at version 6, this is the only step that runs.
            if (oldVersion < 7 && newVersion >= 7) {
                // Adds HasPrescription, PrescriptionUrl and CustomerPhoneNumber to activitydetails
                // only.
                addPrescriptionColumnsToActivityDetails(db);
            }

        } catch (Exception ex) {

            // The exception is printed and not rethrown, so onUpgrade returns normally and every
            // step after the failing one is left out. SQLiteOpenHelper then stores the new version
            // as usual, so those steps are not tried again when the database is next opened.
            ex.printStackTrace();
        }

    }
    //add discount details to activity details table
    private void addDiscountdetailscolumnToActivityDetails(SQLiteDatabase db) {
        // Builds ALTER TABLE activitydetails ADD COLUMN DiscountDetails TEXT. SQLite rejects
        // adding a column that already exists, and because this method has no try, the exception
        // goes straight to the catch in onUpgrade.
        String column_discountDetails = "ALTER TABLE "
                + TABLE_ACTIVITY_DETAILS
                + " ADD COLUMN "
                + KEY_DISCOUNT_DETAILS
                + " TEXT";

        db.execSQL(column_discountDetails);
    }

    //add prescription and customer phone number columns to activity details table
    private void addPrescriptionColumnsToActivityDetails(SQLiteDatabase db) {
        // SQLite's ALTER TABLE adds one column per statement, so each of the three columns gets
        // its own string and its own execSQL call.
        String column_hasPrescription = "ALTER TABLE "
                + TABLE_ACTIVITY_DETAILS
                + " ADD COLUMN "
                + KEY_HAS_PRESCRIPTION
                + " INTEGER";

        String column_prescriptionUrl = "ALTER TABLE "
                + TABLE_ACTIVITY_DETAILS
                + " ADD COLUMN "
                + KEY_PRESCRIPTION_URL
                + " TEXT";

        String column_customerMobile = "ALTER TABLE "
                + TABLE_ACTIVITY_DETAILS
                + " ADD COLUMN "
                + KEY_CUSTOMER_MOBILE
                + " TEXT";
        // These run in this order with no try. If HasPrescription already exists, the exception
        // skips the other two statements and reaches the catch in onUpgrade.
        db.execSQL(column_hasPrescription);

        db.execSQL(column_prescriptionUrl);

        db.execSQL(column_customerMobile);
    }

    //add option 7 value column to activity details table
    private void addOption7ValuecolumnToActivityDetails(SQLiteDatabase db) {
        // Called by both the version 5 step and the 4 to 6 branch, once in each.
        String column_option7value = "ALTER TABLE "
                + TABLE_ACTIVITY_DETAILS
                + " ADD COLUMN "
                + KEY_OPTION7_VALUE
                + " TEXT";

        String column_option7valueIsUpdated = "ALTER TABLE "
                + TABLE_ACTIVITY_DETAILS
                + " ADD COLUMN "
                + KEY_OPTION7_VALUE_IS_UPDATED
                + " INTEGER";

        // Option7Value is added before IsOption7ValueUpdated, so a failure on the first statement
        // means the second is never run and the exception passes up to onUpgrade.
        db.execSQL(column_option7value);

        db.execSQL(column_option7valueIsUpdated);
    }

//add option 7 value column to homescreen details table

    private void addOption7ValuecolumnToHomeScreen(SQLiteDatabase db) {
        // Same pair of columns as the details version, built against homescreenactivities, for
        // example ALTER TABLE homescreenactivities ADD COLUMN Option7Value TEXT.
        String column_option7value = "ALTER TABLE "
                + TABLE_USER_HOME_SCREEN_ACTIVITIES
                + " ADD COLUMN "
                + KEY_OPTION7_VALUE
                + " TEXT";

        String column_option7valueIsUpdated = "ALTER TABLE "
                + TABLE_USER_HOME_SCREEN_ACTIVITIES
                + " ADD COLUMN "
                + KEY_OPTION7_VALUE_IS_UPDATED
                + " INTEGER";

        // There is no local catch, so in the version 5 step a failure here also keeps
        // DiscountDetails and the version 7 columns from being added.
        db.execSQL(column_option7value);

        db.execSQL(column_option7valueIsUpdated);
    }


    //add option 6 value column to activity details table
    private void addcolumnToActivityDetails(SQLiteDatabase db) {
        // Called only from the version 4 step.
        String column_option6value = "ALTER TABLE "
                + TABLE_ACTIVITY_DETAILS
                + " ADD COLUMN "
                + KEY_OPTION6_VALUE
                + " TEXT";

        // Option6Value and IsOption6ValueUpdated are added by two separate statements, with the
        // value column first.
        String column_option6valueIsUpdated = "ALTER TABLE "
                + TABLE_ACTIVITY_DETAILS
                + " ADD COLUMN "
                + KEY_OPTION6_VALUE_IS_UPDATED
                + " INTEGER";

        // Runs after addcolumnToHomeScreen in the version 4 step, so it is reached only if both
        // home screen ALTER statements succeeded.
        db.execSQL(column_option6value);

        db.execSQL(column_option6valueIsUpdated);
    }

    //add option 6 value column to homescreen table
    private void addcolumnToHomeScreen(SQLiteDatabase db) {
        // Builds ALTER TABLE homescreenactivities ADD COLUMN Option6Value TEXT, followed by the
        // IsOption6ValueUpdated INTEGER statement.
        String column_option6value = "ALTER TABLE "
                + TABLE_USER_HOME_SCREEN_ACTIVITIES
                + " ADD COLUMN "
                + KEY_OPTION6_VALUE
                + " TEXT";

        String column_option6valueIsUpdated = "ALTER TABLE "
                + TABLE_USER_HOME_SCREEN_ACTIVITIES
                + " ADD COLUMN "
                + KEY_OPTION6_VALUE_IS_UPDATED
                + " INTEGER";

        // There is no local catch, so a failure here skips the details option 6 columns and every
        // later step in onUpgrade.
        db.execSQL(column_option6value);

        db.execSQL(column_option6valueIsUpdated);
    }

    //add notification, option and upload status columns to chat table
    private void addColumnToChatTable(SQLiteDatabase db) {
        // Unlike the other private helpers, this one catches its own exceptions, so a failure here
        // never stops the onUpgrade chain.
        try {
            String column_notification = "ALTER TABLE "
                    + TABLE_ACTIVITY_MESSAGES
                    + " ADD COLUMN "
                    + KEY_IS_NOTIFICATION_MESSAGE
                    + " TEXT";

            String column_Option1Name = "ALTER TABLE "
                    + TABLE_ACTIVITY_MESSAGES
                    + " ADD COLUMN "
                    + KEY_OPTION1_NAME
                    + " TEXT";

            String column_MediaUploadStatus = "ALTER TABLE "
                    + TABLE_ACTIVITY_MESSAGES
                    + " ADD COLUMN "
                    + KEY_MEDIA_UPLOAD_STATUS
                    + " TEXT";

            String column_ChatItemPosition = "ALTER TABLE "
                    + TABLE_ACTIVITY_MESSAGES
                    + " ADD COLUMN "
                    + KEY_CHAT_ITEM_POSITION
                    + " TEXT";

            String column_Option1Value = "ALTER TABLE "
                    + TABLE_ACTIVITY_MESSAGES
                    + " ADD COLUMN "
                    + KEY_OPTION1_VALUE
                    + " TEXT";
            // These run in order inside the one try, so the first failing ALTER skips the rest.
            // For example, if IsNotificationMessage already exists, none of the other four columns
            // is added.
            db.execSQL(column_notification);

            db.execSQL(column_Option1Name);

            db.execSQL(column_MediaUploadStatus);

            db.execSQL(column_ChatItemPosition);

            db.execSQL(column_Option1Value);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    //Adding subtotal to activity details table
    public void addColumnToDetailsTable(SQLiteDatabase db) {
        // Public, unlike the other helpers, and guarded by its own catch. Calling it on a table
        // that already has OrderSubTotal makes SQLite reject the ALTER, and the error is only
        // printed.
        try {
            // Builds ALTER TABLE activitydetails ADD COLUMN OrderSubTotal TEXT.
            String sql = "ALTER TABLE "
                    + TABLE_ACTIVITY_DETAILS
                    + " ADD COLUMN "
                    + KEY_ORDER_SUB_TOTAL
                    + " TEXT";

            db.execSQL(sql);
        } catch (Exception ex) {
            ex.printStackTrace();

        }

    }
}
