/*
 * Defines and manages the app's local SQLite file. One process-wide helper opens the file, creates
 * 24 tables on first open, and on any version change, up or down, drops every table and rebuilds
 * the schema, so stored rows do not survive a version change. Callers get the helper through
 * getInstance, then a database through getWritableInstance or getReadableInstance, which keep the
 * opened handles in static fields for reuse. onUpgrade drops tables through the name constants,
 * while the CREATE statements spell each name again, so renaming a table means editing both.
 * onUpgrade also reads the static context stored here.
 */
package selnevik.vms.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import selnevik.vms.util.Util;

/**
 * SQLiteOpenHelper compares DATABASE_VERSION with the version stored in the file when the database
 * is first opened, then calls onCreate, onUpgrade or onDowngrade.
 */
public class Databasehelper extends SQLiteOpenHelper {
    /**
     * Passed to the SQLiteOpenHelper constructor and returned by getDatabaseName, so the two
     * always agree.
     */
    public static final String DATABASE_NAME = "vms_test_db";
    /**
     * These table names have package access, for other classes in this package. SQLite matches
     * table names regardless of ASCII case, so "keyValue" here names the 'KeyValue' table created
     * below.
     */
    final static String DATABASE_KEY_VALUE_TABLE_NAME = "keyValue";
    final static String DATABASE_RAW_QUERY = "RAW_QUERY";
    final static String DATABASE_ACCOUNTS_TABLE_NAME = "Accounts";
    final static String DATABASE_USER_PROFILE_TABLE_NAME = "UserProfile";
    final static String DATABASE_BASIC_PROFILE_TABLE_NAME = "BasicProfile";
    final static String DATABASE_MAILBOX_TABLE_NAME = "Mailbox";
    final static String DATABASE_MESSAGES_GROUPED_TABLE_NAME = "MailboxGrouped";
    final static String DATABASE_OUTBOX_TABLE_NAME = "Outbox";
    /**
     * No CREATE statement in this class makes this table. onUpgrade still drops it, which does
     * nothing when the table is absent.
     */
    final static String DATABASE_DRAFTS_TABLE_NAME = "Drafts";
    final static String DATABASE_CATEGORY_TABLE_NAME = "Category";
    final static String DATABASE_TRANSACTIONS_TABLE_NAME = "Transactions";
    final static String DATABASE_PRODUCTS_TABLE_NAME = "Products";
    final static String DATABASE_POPULAR_PRODUCTS_TABLE_NAME = "PopularProducts";
    final static String DATABASE_RECIPIENTS_TABLE_NAME = "Recipients";
    final static String DATABASE_SEND_GROUP_TABLE_NAME = "GroupsData";
    final static String DATABASE_SEND_GROUP_INFO_TABLE_NAME = "GroupsInfo";
    final static String DATABASE_MY_COUNTRY_TABLE_NAME = "MyCountry";
    final static String DATABASE_RECENT_RECIPIENTS_TABLE_NAME = "RecentRecipients";
    final static String DATABASE_PRODUCTS_AND_SUBSCRIPTIONS_TABLE_NAME = "ProductsAndSubscriptions";
    final static String DATABASE_BANNERS_TABLE_NAME = "Banners";
    final static String DATABASE_COMMENTS_TABLE_NAME = "Comments";
    final static String DATABASE_VMS_GROUPS_OPERATION_MARK_TABLE_NAME = "GroupsOperation";

    final static String DATABASE_TM_CATEGORY_TABLE_NAME = "TMCategory";
    final static String DATABASE_TM_MAILBOX_TABLE_NAME = "TMMailbox";
    final static String DATABASE_TM_CONTACTS_TABLE_NAME = "TMGroups";
    final static String DATABASE_STATOIL_FORMDATA_TABLE_NAME = "FormData";


    /**
     * Returns the private schema version without opening the database.
     */
    public static int getDatabaseVersion() {
        return DATABASE_VERSION;
    }

    /**
     * Returns the same name given to the super constructor, so the helper reports the file it
     * actually opens.
     */
    @Override
    public String getDatabaseName() {
        return DATABASE_NAME;
    }

    /**
     * SQLiteOpenHelper compares this number with the one stored in the file. Any change, up or
     * down, runs onUpgrade or onDowngrade, and both wipe and rebuild all tables. For example, a
     * file stored at a higher number and opened by this code goes through onDowngrade.
     */
    private static final int DATABASE_VERSION = 20052;

    /**
     * Every CREATE here uses "if not exists", so running onCreate on a file that already has the
     * table keeps the old table and its old columns. onUpgrade therefore drops tables first so
     * that changed column lists take effect.
     */
    private static final String DATABASE_CREATE_VMS_GROUPS_OPERATION_MARK_TABLE = "CREATE  TABLE if not exists 'GroupsOperation' "
            + "('_id' INTEGER PRIMARY KEY  NOT NULL," +
            "'mail_box_id' INTEGER NOT NULL ," +
            "'acc_id' TEXT NOT NULL ," +
            "'msisdn' TEXT NOT NULL ," +
            "'vms_id' TEXT," +
            "'send_date' DATETIME," + "'mark' INTEGER)";


    /**
     * '_id' INTEGER PRIMARY KEY without AUTOINCREMENT is an alias for the rowid, so the id of a
     * deleted highest row may be handed out again. Tables declared with AUTOINCREMENT never reuse
     * ids.
     */
    private static final String DATABASE_CREATE_COMMENTS_TABLE = "CREATE TABLE if not exists 'Comments' "
            + "('_id' INTEGER PRIMARY KEY  NOT NULL , "
            + "'auth_id' TEXT NOT NULL , " +
            "'vms_id' TEXT NOT NULL ," +
            "'product_id' TEXT, " +
            "'comment_id' TEXT , " +
            "'created' DATETIME, " +
            "'username' TEXT, " +
            "'text' TEXT, " +
            "'owner' TEXT)";

    /**
     * SQLite gives 'DOUBLE' REAL affinity, so period is stored as a floating-point number, while
     * last_updated stays plain TEXT.
     */
    private static final String DATABASE_CREATE_BANNERS_TABLE = "CREATE TABLE if not exists 'Banners'"
            + " ('_id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , "
            + "'image_url' TEXT, 'click_url' TEXT,'generic_picture_url' TEXT,'period' DOUBLE, 'type' INTEGER,'id' INTEGER, 'last_updated' TEXT)";

    private static final String DATABASE_CREATE_KEY_VALUE_TABLE = "CREATE TABLE if not exists 'KeyValue' "
            + "('_id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , "
            + "'key' TEXT, 'value' TEXT)";


    /**
     * Accounts is keyed by acc_id as INTEGER, while the other tables here declare acc_id as TEXT.
     * VARCHAR columns get TEXT affinity in SQLite, and no length limit is enforced.
     */
    private static final String DATABASE_CREATE_ACCOUNTS_TABLE = "CREATE TABLE if not exists 'Accounts' " +
            "('acc_id' INTEGER PRIMARY KEY  NOT NULL ," +
            "'acc_type' INTEGER NOT NULL ," +
            "'auth_id' VARCHAR NOT NULL ," +
            "'nickname' VARCHAR," +
            "'msisdn' VARCHAR NOT NULL , " +
            "'email_address' TEXT,'is_mediabank' INTEGER,'promovms' INTEGER,'username_blogger' TEXT)";

    /**
     * Dates and coordinates here are TEXT, so ORDER BY or comparisons on them follow string order
     * unless the caller casts. For example, '10' sorts before '9'.
     */
    private static final String DATABASE_CREATE_USER_PROFILE_TABLE = "CREATE TABLE if not exists 'UserProfile' "
            + "('_id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , "
            + "'name' TEXT, 'description' TEXT, 'dob' TEXT,'gender' INTEGER,'address' TEXT,'city' TEXT,'zip' TEXT,'profiletype' TEXT,'details' TEXT,'iso_country_code' TEXT,'longitude' TEXT,'latitude' TEXT,'creationdate' TEXT,'last_updated' TEXT,'imagepath' TEXT,'thumbnailpath' TEXT,'imageURL_VMSC' TEXT,'thumbnailURL_VMSC' TEXT)";

    /**
     * Only _id is unique, so nothing in the schema stops two rows with the same msisdn or
     * username.
     */
    private static final String DATABASE_CREATE_BASIC_PROFILE_TABLE = "CREATE TABLE if not exists 'BasicProfile' "
            + "('_id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , "
            + "'nickname' TEXT, 'msisdn' TEXT, 'has_password' INTEGER,'has_username' INTEGER,'email' TEXT,'shortcode' TEXT,'username' TEXT)";


    /**
     * SQLite has no boolean type. BOOL columns such as is_fb_share_done get NUMERIC affinity and
     * hold whatever value is written. Every column except _id may be null.
     */
    private static final String DATABASE_CREATE_OUTBOX_TABLE = "CREATE TABLE if not exists 'Outbox'"
            + " ('_id' INTEGER PRIMARY KEY  NOT NULL , " +
            "'acc_id' TEXT , " +
            "'chunk_key' VARCHAR, " +
            "'chunk_index' INTEGER, " +
            "'total_chunks' INTEGER , " +
            "'file_path' VARCHAR , " +
            "'created_vms_id' TEXT, " +
            "'chunk_size' INTEGER, " +
            "'chunk_key_creation_time' VARCHAR, " +
            "'upload_mode' INTEGER , " +
            "'upload_step' INTEGER , " +
            "'title' VARCHAR, " +
            "'post_on_facebook' INTEGER , " +
            "'vms_fb_url' VARCHAR, " +
            "'is_vms_converted' INTEGER, " +
            "'network_retry_counter' INTEGER," +
            " 'location' VARCHAR, " +
            "'media_source' INTEGER," +
            " 'file_ext' TEXT," +
            " 'file_type' INTEGER," +
            "'is_profile_image' INTEGER," +
            "'upload_method_type' INTEGER," +
            "'type_of_share' INTEGER," +
            "'createdtime' VARCHAR," +
            "'post_on_twitter' INTEGER," +
            "'is_fb_share_done' BOOL," +
            "'is_tw_share_done' BOOL," +
            "'statoilformid' VARCHAR)";

    /**
     * Inserts fail with a constraint error when mail_box_id, acc_id, vms_id, from_number,
     * to_number or drm_protected is null. send_date (DATETIME) gets NUMERIC affinity, while
     * read_date is TEXT.
     */
    private static final String DATABASE_CREATE_MAILBOX_TABLE =
            "CREATE TABLE if not exists 'Mailbox' " + "('_id' INTEGER PRIMARY KEY  " +
                    "AUTOINCREMENT  NOT NULL , " + "'mail_box_id' INTEGER NOT NULL , "
                    + "'acc_id' TEXT NOT NULL , " + "'vms_id' INTEGER NOT NULL , "
                    + "'from_number' TEXT NOT NULL , " + "'from_nickname' TEXT, "
                    + "'to_number' TEXT NOT NULL , " + "'to_nickname' TEXT, "
                    + "'send_date' DATETIME, " + "'read_date' TEXT, "
                    + "'video_length' INTEGER, " + "'title' TEXT, "
                    + "'agent' TEXT, " + "'drm_protected' BOOL NOT NULL , "
                    + "'url_3gp' TEXT, " + "'url_flv' TEXT, " + "'url_mp4' TEXT, "
                    + "'url_jpg' TEXT, " + "'file_path_jpg' TEXT, "
                    + "'mark_as_delete' BOOL," + "'mark_as_read' BOOL, "
                    + "'facebook_url' TEXT, " + "'landing_text' TEXT ,"
                    + "'latitude' TEXT ,'longitude' TEXT,'altitude' TEXT,'accuracy' TEXT,"
                    + " 'need_to_update' BOOL,"
                    + "'preRoll3GPPromoUrl' TEXT,"
                    + "'preRollMP4PromoUrl' TEXT,"
                    + "'postRoll3GPPromoUrl' TEXT,"
                    + "'postRollMP4PromoUrl' TEXT,"
                    + "'picture' TEXT,"
                    + "'like_count' TEXT,"
                    + "'comment_count' TEXT,"
                    + "'like_id' TEXT,"
                    + "'more_label' TEXT, "
                    + "'media_jpg_url' TEXT, "
                    + "'media_mp4_url' TEXT)";


    /**
     * AUTOINCREMENT keeps _id strictly increasing and records the highest value in
     * sqlite_sequence. category_id has no unique constraint, so the same category_id can be stored
     * on several rows.
     */
    private static final String DATABASE_CREATE_CATEGORY_TABLE = "CREATE TABLE if not exists 'Category'"
            + " ('_id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , "
            + "'acc_id' TEXT, 'category_id' INTEGER, 'category_name' TEXT, 'category_description' TEXT, 'channel_image_url' TEXT, 'channel_image_file_path' TEXT, 'product_count' INTEGER,'sort_order' INTEGER,'parentid' TEXT)";

    /**
     * acc_id, order_id and product_id are required. is_reported may be null as well as 0 or 1.
     */
    private static final String DATABASE_CREATE_TRANSACTIONS_TABLE = "CREATE TABLE if not exists 'Transactions'"
            + " ('_id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , "
            + "'acc_id' TEXT NOT NULL , "
            + "'order_id' TEXT NOT NULL , "
            + "'product_id' INTEGER NOT NULL, "
            + "'is_reported' BOOL )";


    /**
     * Same product columns as PopularProducts, minus promo_video_mp4 and promo_video_flv. Code
     * that copies rows between the two must allow for that difference.
     */
    private static final String DATABASE_CREATE_PRODUCTS_TABLE = "CREATE TABLE if" +
            " not exists 'Products'" + " ('_id' INTEGER PRIMARY KEY  NOT NULL, " +
            "'acc_id' TEXT, 'shortCode' TEXT , 'name' TEXT , 'title' TEXT , 'category'" +
            " TEXT , 'price_text' TEXT , 'promo_video' TEXT , 'promo_picture' TEXT" +
            " , 'thumb_local_path' TEXT ,'text' TEXT , 'subscribe_url' TEXT , 'unsubscribe_url' TEXT " +
            ", 'is_premium_blog' BOOL  , 'keyword' TEXT , 'sms_number' TEXT , 'product_id' " +
            "TEXT , 'sms_buy' INTEGER , 'promo_video_3gp' TEXT, 'type' INTEGER, 'like_count' TEXT," +
            " 'comment_count' TEXT, 'view_count' TEXT, 'id' TEXT, 'media_mp4_url' TEXT)";


    /**
     * The empty "" in the concatenation has no effect on the statement.
     */
    private static final String DATABASE_CREATE_POPULAR_PRODUCTS_TABLE = "CREATE TABLE if" +
            " not exists 'PopularProducts'" + "" +
            " ('_id' INTEGER PRIMARY KEY  NOT NULL, " +
            "'acc_id' TEXT, 'shortCode' TEXT , 'name' TEXT , 'title' TEXT" +
            " , 'category' TEXT , 'price_text' TEXT , 'promo_video' TEXT , 'promo_picture' TEXT" +
            " , 'thumb_local_path' TEXT ,'text' TEXT , 'subscribe_url' TEXT " +
            ", 'unsubscribe_url' TEXT , 'is_premium_blog' BOOL  , 'keyword' TEXT , 'sms_number' TEXT" +
            " , 'product_id' TEXT , 'sms_buy' INTEGER , 'promo_video_3gp' TEXT,'promo_video_mp4' TEXT,'promo_video_flv' TEXT" +
            ", 'type' INTEGER, 'like_count' TEXT, 'comment_count' TEXT, 'view_count' TEXT, 'id' TEXT, 'media_mp4_url' TEXT)";



    /**
     * '_id' is not a primary key in this table. Rows are identified only by SQLite's implicit
     * rowid, and _id values may repeat or be null.
     */
    private static final String DATABASE_CREATE_RECIPIENTS_TABLE = "CREATE TABLE if not exists 'Recipients'"
            + " ('_id' INTEGER, 'name' TEXT, 'number' TEXT, 'msisdn' TEXT, 'email' TEXT, 'type' INTEGER, 'is_sent' INTEGER,'contact_id' INTEGER,'group_id' INTEGER,'count' INTEGER)";

    /**
     * messages_count is TEXT, so sorting or comparing counts is by string unless cast. For
     * example, '10' sorts before '9'.
     */
    private static final String DATABASE_CREATE_MAILBOX_GROUPED_TABLE = "CREATE  TABLE if not exists 'MailboxGrouped' "
            + "('_id' INTEGER PRIMARY KEY  NOT NULL," +
            "'mail_box_id' INTEGER NOT NULL ," +
            "'acc_id' TEXT NOT NULL ," +
            "'msisdn' TEXT NOT NULL ," +
            "'messages_count' TEXT)";

    /**
     * group_id and contact_id carry no constraints, so a contact can appear in the same group more
     * than once.
     */
    private static final String DATABASE_CREATE_SEND_GROUPS_TABLE = "CREATE  TABLE if not exists 'GroupsData' "
            + "('_id' INTEGER PRIMARY KEY  NOT NULL ,"
            + "'group_id' INTEGER,'contact_id' INTEGER,"
            + "'name' TEXT,'number' TEXT, 'msisdn' TEXT, 'email' TEXT, 'type' INTEGER, 'is_sent' INTEGER)";

    /**
     * time_stamp is NOT NULL, so an insert that omits it fails.
     */
    private static final String DATABASE_CREATE_SEND_GROUPS_INFO_TABLE = "CREATE  TABLE if not exists 'GroupsInfo' "
            + "('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + "'contact_id' INTEGER,"
            + "'name' TEXT,'number' TEXT,'msisdn' TEXT, 'email' TEXT, 'type' INTEGER,'count' INTEGER,'time_stamp' TEXT NOT NULL)";

    /**
     * question_id is required but not unique, so one question can have several answer rows.
     */
    private static final String DATABASE_CREATE_STATOIL_FORMDATA_TABLE = "CREATE  TABLE if not exists 'FormData' "
            + "('_id' INTEGER PRIMARY KEY  NOT NULL,"
            + "'question_id' INTEGER NOT NULL ,"
            + "'answer' TEXT,'view_type' TEXT,'question_datatype' TEXT)";

    /**
     * Keyed by 'id', with no '_id' column. Android's CursorAdapter needs a column named _id, so a
     * cursor over this table must alias one for that use.
     */
    private static final String DATABASE_CREATE_MY_COUNTRY_TABLE = "CREATE TABLE if not exists 'MyCountry' " +
            "('id' INTEGER PRIMARY KEY  NOT NULL , 'country_name'" +
            " TEXT, 'iso_country_code' TEXT, 'country_code' TEXT" +
            ", 'idd' TEXT, 'ndd' TEXT, 'minimum_length' TEXT, 'mask'" +
            " TEXT, 'flag' TEXT, 'vmsc' TEXT, 'lang' TEXT, 'shortcodes' TEXT)";

    /**
     * time_stamp is NOT NULL, so an insert without it fails. Nothing prevents two rows with the
     * same mobile_no.
     */
    private static final String DATABASE_CREATE_RECENT_RECIPIENTS_TABLE = "CREATE  TABLE if not exists 'RecentRecipients' " +
            "('_id' INTEGER PRIMARY KEY  NOT NULL , 'name' TEXT, 'mobile_no' TEXT, 'email_id' TEXT, " +
            "'time_stamp' TEXT NOT NULL )";

    /**
     * start_date and expiration_date get NUMERIC affinity. A date written as non-numeric text,
     * such as an ISO string, stays stored as text.
     */
    private static final String DATABASE_CREATE_PRODUCTS_AND_SUBSCRIPTIONS_TABLE = "CREATE  TABLE" +
            " if not exists 'ProductsAndSubscriptions' " +
            "('_id' INTEGER PRIMARY KEY  NOT NULL, " +
            "'acc_id' TEXT , 'name' TEXT , 'title' TEXT , 'category' TEXT , " +
            "'price_text' TEXT , 'promo_video' TEXT , 'promo_picture' TEXT " +
            ", 'thumb_local_path' TEXT ,'text' TEXT , 'subscribe_url' TEXT ," +
            " 'unsubscribe_url' TEXT, 'shortCode' TEXT , 'is_premium_blog' BOOL  , " +
            "'keyword' TEXT , 'sms_number' TEXT , 'product_id' TEXT , 'sms_buy' INTEGER ," +
            " 'promo_video_3gp' TEXT, 'start_date' DATETIME, 'expiration_date' DATETIME," +
            " 'active' BOOL, 'reoccurring' BOOL, 'type' INTEGER, 'like_id' TEXT ," +
            " 'id' TEXT , 'media_mp4_url' TEXT)";

    /**
     * category_type, c_vms_type and priority are left unquoted. SQLite treats them the same as the
     * quoted names because they are not keywords.
     */
    private static final String DATABASE_CREATE_TM_CATEGORY_TABLE = "CREATE TABLE if not exists 'TMCategory'"
            + " ('_id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , "
            + "'acc_id' TEXT, 'category_id' INTEGER, 'category_name' TEXT, 'category_description' TEXT,category_type INTEGER,c_vms_type INTEGER,priority INTEGER,'image_url' TEXT, 'image_file_path' TEXT, 'vms_count' INTEGER)";

    /**
     * acc_id, message_id and vms_id are required. Every other column may be null.
     */
    private static final String DATABASE_CREATE_TM_MAILBOX_TABLE = "CREATE TABLE if not exists 'TMMailbox'"
            + " ('_id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL ,"
            + "'acc_id' TEXT NOT NULL ,"
            + "'message_id' INTEGER NOT NULL,"
            + "'vms_id' INTEGER NOT NULL ,"
            + "'description' TEXT ,"
            + "'created_date' DATETIME,"
            + "'created_by_name' TEXT,"
            + "'type' INTEGER,"
            + "'sender' TEXT,"
            + "'smstext' TEXT,"
            + "'vmstext' TEXT,"
            + "'drm_protected' INTEGER,"
            + "'landing_text' TEXT ,"
            + "'landing_logo' TEXT,"
            + "'more_label' TEXT,"
            + "'file_path_jpg' TEXT,"
            + "'url_jpg' TEXT,"
            + "'category_id' INTEGER,"
            + "'picture' TEXT,"
            + "'ispicturevms' INTEGER,"

            + "'video_length' INTEGER,"
            + "'url_3gp' TEXT, "
            + "'url_flv' TEXT, "
            + "'url_mp4' TEXT,"
            + "'latitude' TEXT ,'longitude' TEXT,'altitude' TEXT,'accuracy' TEXT,"
            + " 'need_to_update' BOOL,"
            + " 'media_jpg_url' TEXT, "
            + "'media_mp4_url' TEXT)";

    /**
     * contact_id has no unique constraint, so the same contact can be stored on several rows.
     */
    private static final String DATABASE_CREATE_TM_CONTACTS_TABLE = "CREATE  TABLE if not exists 'TMGroups' "
            + "('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + "'contact_id' INTEGER,"
            + "'acc_id' TEXT,"
            + "'name' TEXT,"
            + "'users' TEXT,"
            + "'created' TEXT,"
            + "'createdByname' TEXT,"
            + "'isFollowing' INTEGER)";


    /**
     * The single helper for the process. Only getInstance builds it in practice, because the
     * constructor is private.
     */
    private static Databasehelper mInstance = null;
    /**
     * Opened database handles, stored on first use and handed back on every later call. Nothing in
     * this class closes them.
     */
    private static SQLiteDatabase dbWritableObj = null;
    private static SQLiteDatabase dbReadableObj = null;
    /**
     * Set by the constructor, then overwritten by each getWritableInstance or getReadableInstance
     * call. onUpgrade reads it. The constructor always sets it, so it is non-null whenever
     * onUpgrade runs.
     */
    private static Context ctx = null;

    /**
     * Private, so the only way in is getInstance. It keeps the application context that
     * getInstance passes in.
     */
    private Databasehelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        ctx = context;
    }

    /**
     * synchronized, so two threads cannot both see null and build two helpers. After the first
     * call the context argument is ignored.
     */
    public static synchronized Databasehelper getInstance(Context ctx) {
        // use the application context so an Activity context is not leaked
        if (mInstance == null) {
            mInstance = new Databasehelper(ctx.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * On the first call, getWritableDatabase opens the file, and that is where SQLiteOpenHelper
     * runs onCreate or onUpgrade. Later calls return the stored handle.
     */
    public SQLiteDatabase getWritableInstance(Context ctx) {
        // Stores the caller's context as given, not its application context. onUpgrade calls
        // getApplicationContext on it before use.
        Databasehelper.ctx = ctx;

        // use the application context so an Activity context is not leaked
        if (mInstance == null) {
            mInstance = new Databasehelper(ctx.getApplicationContext());
        }
        // Once a handle is stored, the same one comes back even if a different context is passed.
        if (dbWritableObj == null) {
            dbWritableObj = mInstance.getWritableDatabase();
        }

        return dbWritableObj;
    }

    /**
     * Stored separately from the writable handle. SQLiteOpenHelper's getReadableDatabase normally
     * returns the same writable database, unless something such as a full disk forces a read-only
     * open.
     */
    public SQLiteDatabase getReadableInstance(Context ctx) {
        Databasehelper.ctx = ctx;
        // use the application context so an Activity context is not leaked
        if (mInstance == null) {
            mInstance = new Databasehelper(ctx.getApplicationContext());
        }
        if (dbReadableObj == null) {
            dbReadableObj = mInstance.getReadableDatabase();
        }


        return dbReadableObj;
    }

    /**
     * Delegates to the superclass, adding synchronization on this helper. The first call can also
     * trigger onCreate or onUpgrade.
     */
    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase();
    }

    /**
     * SQLiteOpenHelper calls this inside a transaction when the file has no stored version, and
     * onUpgrade calls it after dropping everything. No table references another, so the order of
     * these statements does not matter.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE_ACCOUNTS_TABLE);
        database.execSQL(DATABASE_CREATE_USER_PROFILE_TABLE);
        database.execSQL(DATABASE_CREATE_BASIC_PROFILE_TABLE);
        database.execSQL(DATABASE_CREATE_OUTBOX_TABLE);
        database.execSQL(DATABASE_CREATE_MAILBOX_TABLE);
        database.execSQL(DATABASE_CREATE_CATEGORY_TABLE);
        database.execSQL(DATABASE_CREATE_KEY_VALUE_TABLE);
        database.execSQL(DATABASE_CREATE_TRANSACTIONS_TABLE);
        database.execSQL(DATABASE_CREATE_PRODUCTS_TABLE);
        database.execSQL(DATABASE_CREATE_POPULAR_PRODUCTS_TABLE);
        database.execSQL(DATABASE_CREATE_RECIPIENTS_TABLE);
        database.execSQL(DATABASE_CREATE_SEND_GROUPS_TABLE);
        database.execSQL(DATABASE_CREATE_SEND_GROUPS_INFO_TABLE);

        database.execSQL(DATABASE_CREATE_MY_COUNTRY_TABLE);
        database.execSQL(DATABASE_CREATE_RECENT_RECIPIENTS_TABLE);
        database.execSQL(DATABASE_CREATE_PRODUCTS_AND_SUBSCRIPTIONS_TABLE);
        database.execSQL(DATABASE_CREATE_BANNERS_TABLE);
        database.execSQL(DATABASE_CREATE_MAILBOX_GROUPED_TABLE);
        database.execSQL(DATABASE_CREATE_COMMENTS_TABLE);
        database.execSQL(DATABASE_CREATE_VMS_GROUPS_OPERATION_MARK_TABLE);

        database.execSQL(DATABASE_CREATE_TM_CATEGORY_TABLE);
        database.execSQL(DATABASE_CREATE_TM_MAILBOX_TABLE);
        database.execSQL(DATABASE_CREATE_TM_CONTACTS_TABLE);
        database.execSQL(DATABASE_CREATE_STATOIL_FORMDATA_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs before any table is dropped. If it throws, the exception leaves onUpgrade, the
        // surrounding transaction is rolled back, and the stored version stays the same, so the
        // next open tries again.
        Util.clearFFmpegLibraryAssets(ctx.getApplicationContext());

        // Drops each of the 24 tables onCreate makes, plus Drafts, so every row is lost. IF EXISTS
        // makes a missing table a no-op, so a file that lacks TMGroups, for example, still
        // upgrades.
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_ACCOUNTS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_RECIPIENTS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_SEND_GROUP_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_SEND_GROUP_INFO_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_MY_COUNTRY_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_KEY_VALUE_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_USER_PROFILE_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_BASIC_PROFILE_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_OUTBOX_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_MAILBOX_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_CATEGORY_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TRANSACTIONS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_POPULAR_PRODUCTS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_PRODUCTS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_DRAFTS_TABLE_NAME);

        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_RECENT_RECIPIENTS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_PRODUCTS_AND_SUBSCRIPTIONS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_BANNERS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_MESSAGES_GROUPED_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_COMMENTS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_VMS_GROUPS_OPERATION_MARK_TABLE_NAME);

        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TM_CATEGORY_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TM_MAILBOX_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TM_CONTACTS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_STATOIL_FORMDATA_TABLE_NAME);

        // Recreates every table with the current column lists. Without the drops above, "if not
        // exists" would keep the old tables.
        onCreate(db);
    }

    /**
     * SQLiteOpenHelper's default onDowngrade throws SQLiteException. Sending downgrades through
     * onUpgrade lets a file with a higher stored version be opened, at the cost of wiping and
     * rebuilding it.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        onUpgrade(db, oldVersion, newVersion);
    }

}
