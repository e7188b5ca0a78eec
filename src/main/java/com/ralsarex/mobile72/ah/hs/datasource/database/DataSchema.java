/*
 * Holds the names and SQL text for every SQLite table in the app's local database. Each nested
 * interface gives one table its name, its column-name constants and the CREATE statement built
 * from them. Column names are declared once and concatenated into the SQL, so changing a constant
 * changes both the CREATE text and every query that uses that constant. Three trigger statements
 * are defined. The account trigger clears the default flag before inserts, and the two
 * contact-group triggers remove a deleted group's contacts. Every table extends BaseColumns and
 * starts with an autoincrementing _id key.
 */
package com.ralsarex.mobile72.ah.hs.datasource.database;

import android.provider.BaseColumns;

public interface DataSchema {

    public static final String DATABASE_NAME = "school_hj.db ";
    /**
     * Schema version 15. The CREATE statements below describe this version only; no ALTER steps
     * for older versions are defined here.
     */
    public static final int DATABASE_VERSION = 15;
    
    /**
     * The trailing space means appending a table name gives, for example, "drop table if exists
     * album". IF EXISTS lets the statement succeed even when the table was never created.
     */
    public static final String DROP_TABLE = "drop table if exists ";

    /**
     * Albums are kept as one BLOB per row, tagged with account_name and class_id. The schema has
     * no unique constraint on that pair, so several rows can share one account and class.
     */
    public interface AlbumTable extends BaseColumns {
        public static final String TABLE_NAME = "album";

        public static final String ALBUM = "album";

        public static final String ACCOUNT_NAME = "account_name";

        public static final String CLASS_ID = "class_id";

        /**
         * Uses the literal _id, which equals BaseColumns._ID, so queries through the inherited
         * constant still match this column.
         */
        public static final String CREATE_TABLE_SQL =
                "create table " + TABLE_NAME + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + ACCOUNT_NAME + " TEXT," + CLASS_ID + " INTEGER," + ALBUM
                        + " BLOB);";

        public static final String DROP_TABLE_SQL = DROP_TABLE + TABLE_NAME;

    }

    /**
     * Same layout as album, with discussion data in a discuss BLOB plus a second BLOB column,
     * forwarded_discuss, on every row.
     */
    public interface DiscussTable extends BaseColumns {
        public static final String TABLE_NAME = "discuss";

        public static final String DISCUSS = "discuss";
        public static final String FORWARDED_DISCUSS = "forwarded_discuss";

        public static final String ACCOUNT_NAME = "account_name";

        public static final String CLASS_ID = "class_id";

        public static final String CREATE_TABLE_SQL =
                "create TABLE " + TABLE_NAME
                        + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + ACCOUNT_NAME
                        + " TEXT," + CLASS_ID + " INTEGER," + DISCUSS + " BLOB,"
                        + FORWARDED_DISCUSS + " BLOB);";

        public static final String DROP_TABLE_SQL = DROP_TABLE + TABLE_NAME;

    }

    /**
     * One row per account entry holding an INTEGER number next to a BLOB.
     */
    public interface TeacherFNumTable extends BaseColumns {
        public static final String TABLE_NAME = "teacherfnum";

        public static final String TEACHERFNUM = "teacherfnum";
        public static final String NUMBER = "number";

        public static final String ACCOUNT_NAME = "account_name";

        public static final String CREATE_TABLE_SQL =
                "create TABLE " + TABLE_NAME
                        + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + ACCOUNT_NAME
                        + " TEXT," + NUMBER + " INTEGER," + TEACHERFNUM + " BLOB);";

        public static final String DROP_TABLE_SQL = DROP_TABLE + TABLE_NAME;

    }

    /**
     * The table has no account column, so ad rows are shared by all accounts. All three data
     * columns are text, ad_lasttime included. Any ORDER BY or MAX on it therefore compares
     * strings: "9" sorts after "10".
     */
    public interface AdTable extends BaseColumns {
    	public static final String TABLE_NAME = "ad";
    	
    	public static final String AD_ID = "ad_id";
    	public static final String AD_URL = "ad_url";
    	public static final String AD_LASTTIME = "ad_lasttime";
    	
    	public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + "(" 
    			+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
    			+ AD_ID + " text," 
    			+ AD_URL + " text," 
    			+ AD_LASTTIME + " text);";
        
        public static final String DROP_TABLE_SQL = DROP_TABLE + TABLE_NAME;
    }
    
    /**
     * One row per login name. The unique(account_name) clause rejects a second row with the same
     * name, or under REPLACE deletes the old row first. Passwords, both access tokens, the IM
     * token, the current class and sync times all sit in the same row.
     */
    public interface AccountTable extends BaseColumns {
        public static final String TABLE_NAME = "account";

        public static final String ACCOUNT_NAME = "account_name";

        public static final String ACCOUNT_PASSWORD = "account_password";

        public static final String XXT_ACCESS_TOKEN = "xxt_access_token";

        public static final String SQ_ACCESS_TOKEN = "sq_access_token";

        public static final String USER_ID = "user_id";

        public static final String USER_NAME = "user_name";

        public static final String USER_TYPE = "user_type";

        /**
         * Holds FLAG_IS_DEFAULT_ACCOUNT (1) or FLAG_NOT_DEFAULT_ACCOUNT (0). The insert trigger
         * below compares against those exact values.
         */
        public static final String IS_DEFAULT = "flag_is_default";

        public static final String LAST_LOGIN_DATE = "last_login_date";


        public static final String CURRENT_CLASS_ID = "current_class_id";

        public static final String CURRENT_CLASS_NAME = "current_class_name";

        /**
         * These three sync columns are integers. DataSource's updateAccountSync...Time methods
         * hand them a long time.
         */
        public static final String LAST_SYNC_TEACHER_CLASS_DATE = "last_sync_teacher_class_date";

        public static final String LAST_SYNC_HOME_SMS_CONTACT = "last_sync_home_sms_contact";

        public static final String LAST_SYNC_JOB_SMS_CONTACT = "last_sync_job_sms_contact";

        public static final String REMEMBER = "remember";

        public static final String IM_TOKEN = "im_token";

        public static final String SIGN = "sign";

        public static final String IM_ID = "im_id";

        /**
         * account_name is the only not-null column. Ids, user type, flags, dates, sync times and
         * im_id are integers, while password, tokens, names and sign are text.
         */
        public static final String CREATE_ACCOUNT_TABLE_SQL = "create table " + TABLE_NAME + "("
                + _ID + " integer primary key autoincrement," + ACCOUNT_NAME
                + " text not null," + ACCOUNT_PASSWORD + " text," + XXT_ACCESS_TOKEN + " text," + SQ_ACCESS_TOKEN + " text,"
                + USER_ID + " integer," + USER_NAME + " text," + USER_TYPE
                + " integer," + IS_DEFAULT + " integer," + LAST_LOGIN_DATE
                + " integer," + CURRENT_CLASS_ID + " integer," + CURRENT_CLASS_NAME
                + " text," + LAST_SYNC_TEACHER_CLASS_DATE + " integer,"
                + LAST_SYNC_HOME_SMS_CONTACT + " integer," + LAST_SYNC_JOB_SMS_CONTACT +
                " integer," + REMEMBER + " integer," + IM_TOKEN + " text,"
                + SIGN + " text," + IM_ID + " integer,unique (" + ACCOUNT_NAME + "));";

        public static final int FLAG_IS_DEFAULT_ACCOUNT = 1;

        public static final int FLAG_NOT_DEFAULT_ACCOUNT = 0;

        /**
         * Creates trigger account_insert. It runs before each insert into account and sets
         * flag_is_default to 0 on every row that has 1. It never touches the new row, which keeps
         * the value it was given. For example, with A=1 and B=0, inserting C with 1 leaves only C
         * as default, and inserting C with 0 leaves no default at all.
         */
        public static final String CREATE_TRIGGER_ACCOUNT_INSERT = "create trigger " + TABLE_NAME +
                "_insert before insert on " + TABLE_NAME +
                " begin update " + TABLE_NAME + " set " + IS_DEFAULT + " = " + FLAG_NOT_DEFAULT_ACCOUNT + " where " +
                IS_DEFAULT + " = " + FLAG_IS_DEFAULT_ACCOUNT + "; end;";

        public static final String DROP_ACCOUNT_TABLE_SQL = DROP_TABLE + TABLE_NAME;

    }

    /**
     * Maps a required short number (short_dn) to a name, an integer type and a class name.
     * DataSource writes rows with insertCornetRelational and queries them with a short_dn string.
     */
    public interface CornetRelationalTables extends BaseColumns{
        public static final String TABLE_NAME = "cornerelational";
        public static final String SHORT_DN = "short_dn";
        public static final String NAME = "name";
        public static final String TYPE = "type";
        public static final String CLASS_NAME = "class_name";

        public static final String CREATE_CORNETRELATIONAL_TABLE_SQL = "create table " + TABLE_NAME + "("
                + _ID + " integer primary key autoincrement,"
                + SHORT_DN + " text not null,"
                + NAME + " text,"
                + TYPE + " INTEGER,"
                + CLASS_NAME +" text)";
    }
    /**
     * One school-news BLOB per row, tagged only with account_name.
     */
    public interface SchoolNewsTable extends BaseColumns {

        public static final String TABLE_NAME = "schoolnews";

        public static final String SCHOOL_NEWS = "school_news";

        public static final String ACCOUNT_NAME = "account_name";

        public static final String CREATE_TABLE_SQL =
                "create table " + TABLE_NAME + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + ACCOUNT_NAME + " TEXT," + SCHOOL_NEWS + " BLOB);";

        public static final String DROP_TABLE_SQL = DROP_TABLE + TABLE_NAME;

    }

    /**
     * A bare list of account names. With no unique constraint, the same name can appear more than
     * once.
     */
    public interface HistoryAccountTable extends BaseColumns {
        public static final String TABLE_NAME = "historyaccounts";

        public static final String ACCOUNT_NAME = "account_name";

        public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + "("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + ACCOUNT_NAME
                + " TEXT);";

        public static final String DROP_TABLE_SQL = DROP_TABLE + TABLE_NAME;

    }

    /**
     * One row per notice id. smsid is not null and unique, so inserting an id that is already
     * present raises a constraint conflict unless the statement uses REPLACE or IGNORE.
     */
    public interface SMSNoticeTable extends BaseColumns {

        public static final String TABLE_NAME = "smsnotice";

        public static final String SMSID = "smsid";

        public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + "("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + SMSID
                + " text  not null,unique (" + SMSID + "));";

        public static final String DROP_TABLE_SQL = DROP_TABLE + TABLE_NAME;

    }

    /**
     * Every column is not null, so a row lacking a class id or class name cannot be stored. Rows
     * are grouped by account_name with no uniqueness, so one account can hold many classes.
     */
    public interface TeacherClassTable extends BaseColumns {
        public static final String TABLE_NAME = "teacher_class";

        public static final String ACCOUNT_NAME = "account_name";

        public static final String CLASS_ID = "class_id";

        public static final String CLASS_NAME = "class_name";

        public static final String CREATE_TEACHER_CLASS_TABLE_SQL = "create table " + TABLE_NAME + "("
                + _ID + " integer primary key autoincrement," + ACCOUNT_NAME + " text not null,"
                + CLASS_ID + " integer not null," + CLASS_NAME + " text not null);";

        public static final String DROP_TEACHER_CLASS_TABLE_SQL = DROP_TABLE + TABLE_NAME;

    }

    /**
     * The child's id and name are stored in columns literally called id and name, next to the
     * class they belong to. Unlike teacher_class, no column here is declared not null.
     */
    public interface ParentClassTable extends BaseColumns {
        public static final String TABLE_NAME = "parent_class";

        public static final String ACCOUNT_NAME = "account_name";

        public static final String CHILD_ID = "id";

        public static final String CHILD_NAME = "name";

        public static final String CLASS_ID = "class_id";

        public static final String CLASS_NAME = "class_name";

        public static final String CREATE_PARENT_CLASS_TABLE_SQL = "create table " + TABLE_NAME + "("
                + _ID + " integer primary key autoincrement," + ACCOUNT_NAME + " text,"
                + CHILD_ID + " integer," + CHILD_NAME + " text,"
                + CLASS_ID + " integer,"
                + CLASS_NAME + " text);";

        public static final String DROP_CHILDREN_CLASS_TABLE_SQL = DROP_TABLE + TABLE_NAME;

    }

    /**
     * The same columns as sms except favorite flag, record time and outbound status. sms_timestamp
     * and sms_month are text.
     */
    public interface SmsHistoryTable extends BaseColumns {
        public static final String TABLE_NAME = "sms_history";

        public static final String ACCOUNT_NAME = "account_name";

        public static final String SMS_ID = "sms_id";

        public static final String SMS_TYPE = "sms_type";

        public static final String SMS_RECEIVER_ID = "sms_receiver_id";

        public static final String SMS_QUERY_TYPE = "sms_query_type";

        public static final String SMS_CONTENT = "sms_content";

        public static final String SMS_TIMESTAMP = "sms_timestamp";

        public static final String SMS_RECEIVER_NAME = "sms_receiver_name";

        public static final String SMS_SENDER_ID = "sms_sender_id";

        public static final String SMS_SENDER_NAME = "sms_sender_name";

        public static final String SMS_FLAG_READ = "sms_flag_read";

        /**
         * Text column. DataSource.updateSmsHistory passes a session_id string alongside the
         * ContentValues it updates.
         */
        public static final String SMS_SESSION_ID = "sms_session_id";

        public static final String SMS_MONTH = "sms_month";

         /*
          * OUTBOUND状态的Sms含义
          */
        public static final int SMS_STATUS_WAITING = 0;
        public static final int SMS_STATUS_SENT = 1;
        public static final int SMS_STATUS_ERROR = -1;

        public static final String CREATE_SMS_TABLE_SQL = "create table " + TABLE_NAME + "("
                + _ID + " integer primary key autoincrement," + ACCOUNT_NAME + " text not null,"
                + SMS_ID + " integer," + SMS_TYPE + " integer," + SMS_RECEIVER_ID + " integer,"
                + SMS_QUERY_TYPE + " integer," + SMS_CONTENT + " text," + SMS_TIMESTAMP + " text,"
                + SMS_RECEIVER_NAME + " text," + SMS_SENDER_ID + " integer,"
                + SMS_SENDER_NAME + " text," + SMS_FLAG_READ + " integer," + SMS_SESSION_ID
                + " text," + SMS_MONTH + " text);";

        public static final String DROP_SMS_TABLE_SQL = DROP_TABLE + TABLE_NAME;
    }

    /**
     * Per-account message store with ids and names of both parties, content, read and favorite
     * flags, a session id, an integer record time, an outbound status and a month string.
     */
    public interface SmsTable extends BaseColumns {
        public static final String TABLE_NAME = "sms";

        public static final String ACCOUNT_NAME = "account_name";

        public static final String SMS_ID = "sms_id";

        public static final String SMS_TYPE = "sms_type";

        public static final String SMS_RECEIVER_ID = "sms_receiver_id";

        public static final String SMS_QUERY_TYPE = "sms_query_type";

        public static final String SMS_CONTENT = "sms_content";

        public static final String SMS_TIMESTAMP = "sms_timestamp";

        public static final String SMS_RECEIVER_NAME = "sms_receiver_name";

        public static final String SMS_SENDER_ID = "sms_sender_id";

        public static final String SMS_SENDER_NAME = "sms_sender_name";

        public static final String SMS_FLAG_READ = "sms_flag_read";

        public static final String SMS_FLAG_FAVORITE = "sms_flag_favorite";

        public static final String SMS_SESSION_ID = "sms_session_id";

        /**
         * Integer column, unlike sms_timestamp in this same table, which is text.
         */
        public static final String SMS_RECODE_TIME = "sms_recode_time";

        /**
         * OUTBOUND状态的Sms含义
         */
        public static final String SMS_OUTBOUND_STATUS = "sms_outbound_status";

        /**
         * Values for sms_outbound_status: 0 waiting, 1 sent, -1 error. SmsHistoryTable repeats the
         * same three numbers.
         */
        public static final int SMS_STATUS_WAITING = 0;

        public static final int SMS_STATUS_SENT = 1;

        public static final int SMS_STATUS_ERROR = -1;

        /**
         * Text column. DataSource passes month as a String into insertSms, getSms and the history
         * methods.
         */
        public static final String SMS_MONTH = "sms_month";

        public static final String CREATE_SMS_TABLE_SQL = "create table " + TABLE_NAME + "("
                + _ID + " integer primary key autoincrement,"
                + ACCOUNT_NAME + " text not null,"
                + SMS_ID + " integer,"
                + SMS_TYPE + " integer,"
                + SMS_RECEIVER_ID + " integer,"
                + SMS_QUERY_TYPE + " integer,"
                + SMS_CONTENT + " text,"
                + SMS_TIMESTAMP + " text,"
                + SMS_RECEIVER_NAME + " text,"
                + SMS_SENDER_ID + " integer,"
                + SMS_SENDER_NAME + " text,"
                + SMS_FLAG_READ + " INTEGER,"
                + SMS_FLAG_FAVORITE + " INTEGER,"
                + SMS_SESSION_ID + " text,"
                + SMS_RECODE_TIME + " integer,"
                + SMS_OUTBOUND_STATUS + " INTEGER,"
                + SMS_MONTH + " text);";

        public static final String DROP_SMS_TABLE_SQL = DROP_TABLE + TABLE_NAME;

    }

    /**
     * Each contact points at its group through group_id. That column matches sms_contact_group.id,
     * not its _id, as the delete trigger on that table shows. The id column here is separate from
     * the _id key.
     */
    public interface SmsContactTable extends BaseColumns {
        public static final String TABLE_NAME = "sms_contact";

        public static final String ACCOUNT_NAME = "account_name";

        public static final String GROUP_ID = "group_id";

        public static final String ID = "id";

        public static final String NAME = "name";

        public static final String PROVINCE = "province";

        public static final String TELPHONE = "telphone";

        public static final String ORDER_STATE = "order_state";

        public static final String ORDER_DESC = "order_desc";

        public static final String TYPE = "type";

        public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + "("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ACCOUNT_NAME + " TEXT,"
                + GROUP_ID + " INTEGER,"
                + ID + " INTEGER,"
                + NAME + " TEXT,"
                + PROVINCE + " TEXT,"
                + TELPHONE + " TEXT,"
                + ORDER_STATE + " INTEGER,"
                + ORDER_DESC + " TEXT,"
                + TYPE + " INTEGER" + ");";

        public static final String DROP_TABLE_SQL = DROP_TABLE + TABLE_NAME;

    }

    /**
     * contact_type separates the two contact books with TYPE_HOME (1) and TYPE_JOB (2). DataSource
     * has separate home and job insert and read methods for them.
     */
    public interface SmsContactGroupTable extends BaseColumns {
        public static final String TABLE_NAME = "sms_contact_group";

        public static final String ACCOUNT_NAME = "account_name";

        public static final String ID = "id";

        public static final String NAME = "name";

        public static final String MEMBER_COUNT = "member_count";

        public static final String CONTACT_TYPE = "contact_type";

        public static final int TYPE_HOME = 1;

        public static final int TYPE_JOB = 2;

        public static final String CREATE_TABLE_SQL = "create table " + TABLE_NAME + "("
                + _ID + " integer primary key autoincrement," + ACCOUNT_NAME + " TEXT NOT NULL,"
                + ID + " INTEGER," + NAME + " TEXT," + MEMBER_COUNT + " INTEGER,"
                + CONTACT_TYPE + " integer" + ");";

        /**
         * Fires after each group row is deleted and removes sms_contact rows whose group_id equals
         * the deleted row's id. It matches on id alone, not account_name, so deleting group 5 of
         * one account also removes contacts filed under group 5 for any other account.
         */
        public static final String CREATE_TRIGGER_GROUP_DELETE = "create trigger group_delete " +
                "after delete on " + TABLE_NAME + " begin  delete from " + SmsContactTable.TABLE_NAME + " where " + SmsContactTable.GROUP_ID + "=old." + ID + "; end;";

        public static final String DROP_TABLE_SQL = DROP_TABLE + TABLE_NAME;

    }

    /**
     * Class-work contact groups: the sms group layout plus type, role, classid, desc and tab
     * columns. DataSource reads them through getContactGroups with a class id string.
     */
    public interface ClazzWorkContactGroupTable extends BaseColumns {
        public static final String TABLE_NAME = "clazzwork_contact_group";

        public static final String ACCOUNT_NAME = "account_name";

        public static final String ID = "id";

        public static final String NAME = "name";

        public static final String TYPE = "type";

        public static final String ROLE = "role";

        public static final String CLASSID = "classid";

        public static final String DESC = "desc";

        public static final String MEMBER_COUNT = "member_count";

        public static final String TAB = "tab";

        public static final int TYPE_HOME = 1;

        public static final int TYPE_JOB = 2;

        public static final String CREATE_TABLE_SQL = "create table " + TABLE_NAME + "("
                + _ID + " integer primary key autoincrement,"
                + ACCOUNT_NAME + " TEXT NOT NULL,"
                + ID + " INTEGER,"
                + NAME + " TEXT,"
                + TYPE + " TEXT,"
                + DESC + " TEXT,"
                + ROLE + " INTEGER,"
                + CLASSID + " INTEGER,"
                + TAB + " INTEGER,"
                + MEMBER_COUNT + " INTEGER" + ");";

        /**
         * Does the same cleanup as group_delete, here from clazzwork_contact_group to
         * clazzwork_contact, and again keys on id alone. It is named clgroup_delete because SQLite
         * trigger names must be unique within one database.
         */
        public static final String CREATE_TRIGGER_GROUP_DELETE = "create trigger clgroup_delete " +
                "after delete on " + TABLE_NAME + " begin  delete from " + ClazzWorkContactTable.TABLE_NAME + " where " + ClazzWorkContactTable.GROUP_ID + "=old." + ID + "; end;";

        public static final String DROP_TABLE_SQL = DROP_TABLE + TABLE_NAME;

    }

    /**
     * Each contact row carries both an id and a remote_id next to the _id key, plus dn, short_dn,
     * a public flag and an avatar URL. group_id ties the row to a group's id for the delete
     * trigger above.
     */
    public interface ClazzWorkContactTable extends BaseColumns {
        public static final String TABLE_NAME = "clazzwork_contact";

        public static final String ACCOUNT_NAME = "account_name";

        public static final String GROUP_ID = "group_id";

        public static final String ID = "id";

        public static final String REMOTEID = "remote_id";

        public static final String NAME = "name";

        public static final String TYPE = "type";

        public static final String DN = "dn";

        public static final String CLASSID = "classid";

        public static final String SHORT_DN = "short_dn";

        public static final String IS_PUBLIC = "is_public";

        public static final String AVATAR_URL = "avatar_url";

        public static final String CREATE_TABLE_SQL =
                "CREATE TABLE " + TABLE_NAME + "(" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + ACCOUNT_NAME + " TEXT,"
                        + GROUP_ID + " INTEGER,"
                        + ID + " INTEGER,"
                        + REMOTEID + " INTEGER,"
                        + NAME + " TEXT,"
                        + TYPE + " INTEGER,"
                        + DN + " TEXT,"
                        + CLASSID + " INTEGER ,"
                        + IS_PUBLIC + " INTEGER ,"
                        + SHORT_DN + " TEXT ,"
                        + AVATAR_URL + " TEXT);";

        public static final String DROP_TABLE_SQL = DROP_TABLE + TABLE_NAME;

    }

    /**
     * id, r_id and title are required text, and t_key is a required integer. Inserting a row that
     * lacks any of them fails the not-null check. DataSource's Pro methods take an r_id string.
     */
    public interface AuditoriumTable extends BaseColumns{
    	
    	public static final String TABLE_NAME = "auditorium";
    	
    	public static final String ID = "id";
    	public static final String R_ID = "r_id";
    	public static final String TITLE = "title";
    	public static final String TIME = "time";
    	public static final String ORATOR = "orator";
    	public static final String ORATOR_INTRO = "orator_intro";
    	public static final String VIDEO_INTRO = "video_intro";
    	public static final String VIDEO_URL = "video_url";
    	public static final String T_KEY = "t_key";
    	
    	public static final String CREATE_AUDITORIUM_TABLE_SQL = "create table " + TABLE_NAME + "("
                + _ID + " integer primary key autoincrement," 
                + ID + " text not null," 
                + R_ID + " text not null,"
                + TITLE + " text not null,"
                + TIME + " text,"
                + ORATOR + " text,"
                + ORATOR_INTRO + " text,"
                + VIDEO_INTRO + " text,"
                + VIDEO_URL + " text,"
                + T_KEY + " integer not null"
                +")";
    	
    	public static final String DROP_AUDITORIUM_TABLE_SQL = DROP_TABLE + TABLE_NAME;
    }
    
    /**
     * Four required text columns. m_time and m_date are stored as strings, so any ordering on them
     * is by text.
     */
    public interface MMSInfoTable extends BaseColumns{
    	
    	public static final String TABLE_NAME = "mmsinfo";
    	
    	public static final String M_ID = "m_id";
    	public static final String M_TITLE = "m_title";
    	public static final String M_TIME = "m_time";
    	public static final String M_DATE = "m_date";
    	
    	public static final String CREATE_MMSINFO_TABLE_SQL = "create table " + TABLE_NAME + "("
                + _ID + " integer primary key autoincrement," 
                + M_ID + " text not null," 
                + M_TITLE + " text not null,"
                + M_TIME + " text not null,"
                + M_DATE + " text not null"
                +");";
    	
    	public static final String DROP_MMSINFO_TABLE_SQL = DROP_TABLE + TABLE_NAME;
    	
    }
    
}
