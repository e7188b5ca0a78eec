/*
 * Stores one Android SQLite database and gives the app typed reads and writes for its tables:
 * accounts and their classes, two kinds of SMS contact books, SMS and SMS history, serialized
 * discussion and album blobs, class-work contacts, ads, auditorium entries and short-number
 * relations. Most bulk writers compile one SQLiteStatement, bind each list item in column order,
 * and run the whole batch inside a transaction on the helper's writable database. Replacing a
 * contact book first deletes the account's groups, and database triggers then delete those groups'
 * contacts. Readers walk the cursor by its row count, build objects through the data classes'
 * cursor factories, and close the cursor before returning.
 */
package com.ralsarex.mobile72.ah.hs.datasource.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.ralsarex.mobile72.ah.hs.data.Account;
import com.ralsarex.mobile72.ah.hs.data.Ad;
import com.ralsarex.mobile72.ah.hs.data.Album;
import com.ralsarex.mobile72.ah.hs.data.Auditorium;
import com.ralsarex.mobile72.ah.hs.data.CornetRelationRet;
import com.ralsarex.mobile72.ah.hs.data.Discuss;
import com.ralsarex.mobile72.ah.hs.data.LocalSmsMeta;
import com.ralsarex.mobile72.ah.hs.data.ParentClass;
import com.ralsarex.mobile72.ah.hs.data.Sms;
import com.ralsarex.mobile72.ah.hs.data.SmsContact;
import com.ralsarex.mobile72.ah.hs.data.SmsContactGroup;
import com.ralsarex.mobile72.ah.hs.data.TeacherClass;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.ClazzWorkContact;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.ClazzWorkContactGroup;
import com.ralsarex.mobile72.ah.hs.data.utils.CursorHelper;
import com.ralsarex.mobile72.ah.hs.utils.SerializableUtils;
import com.ralsarex.mobile72.ah.hs.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Opens the database and wraps SQLiteDatabase calls. Callers can also run several writes in one
 * outer transaction through the public beginTransaction, setTransactionSuccessful and
 * endTransaction methods.
 */
public class SchoolDB extends SQLiteOpenHelper implements DataSchema {

	/**
	 * Schema version 15. Raising this number makes onUpgrade drop and recreate every table,
	 * including account.
	 */
	public SchoolDB(Context context) {
		super(context, "school_hj.db ", null, 15);
	}

	/**
	 * Runs only when the database file does not exist yet. Triggers must be created after the
	 * tables they read and write, so the order of these statements matters.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The unique account_name lets each login name appear at most once, so a lookup by name
		// returns zero or one row.
		db

				.execSQL("create table account(_id integer primary key autoincrement,account_name text not null,account_password text,xxt_access_token text,sq_access_token text,user_id integer,user_name text,user_type integer,flag_is_default integer,last_login_date integer,current_class_id integer,current_class_name text,last_sync_teacher_class_date integer,last_sync_home_sms_contact integer,last_sync_job_sms_contact integer,remember integer,im_token text,sign text,im_id integer,unique (account_name));");
		// Before any row is inserted into account, this trigger clears flag_is_default on every
		// row that has it set. Only the new row can then carry the default flag.
		db
				.execSQL("create trigger account_insert before insert on account begin update account set flag_is_default = 0 where flag_is_default = 1; end;");
		db
				.execSQL("create table parent_class(_id integer primary key autoincrement,account_name text,id integer,name text,class_id integer,class_name text);");
		db
				.execSQL("create table teacher_class(_id integer primary key autoincrement,account_name text not null,class_id integer not null,class_name text not null);");
		// Columns not bound by insertSms, such as sms_flag_read and sms_flag_favorite, stay NULL
		// on new rows.
		db
				.execSQL("create table sms(_id integer primary key autoincrement,account_name text not null,sms_id integer,sms_type integer,sms_receiver_id integer,sms_query_type integer,sms_content text,sms_timestamp text,sms_receiver_name text,sms_sender_id integer,sms_sender_name text,sms_flag_read INTEGER,sms_flag_favorite INTEGER,sms_session_id text,sms_recode_time integer,sms_outbound_status INTEGER,sms_month text);");
		db
				.execSQL("create table sms_contact_group(_id integer primary key autoincrement,account_name TEXT NOT NULL,id INTEGER,name TEXT,member_count INTEGER,contact_type integer);");
		db
				.execSQL("CREATE TABLE sms_contact(_id INTEGER PRIMARY KEY AUTOINCREMENT,account_name TEXT,group_id INTEGER,id INTEGER,name TEXT,province TEXT,telphone TEXT,order_state INTEGER,order_desc TEXT,type INTEGER);");
		// Deleting a group also deletes every sms_contact row whose group_id equals the deleted
		// group's id. This trigger is how insertSmsContact and deleteSmsContactGroup clear the old
		// contacts.
		db
				.execSQL("create trigger group_delete after delete on sms_contact_group begin  delete from sms_contact where group_id=old.id; end;");

		// discuss and album keep whole serialized objects as blobs, so a row is only as readable
		// as the matching fromCursor factory.
		db
				.execSQL("create TABLE discuss(_id INTEGER PRIMARY KEY AUTOINCREMENT,account_name TEXT,class_id INTEGER,discuss BLOB,forwarded_discuss BLOB);");

		db
				.execSQL("create table album(_id INTEGER PRIMARY KEY AUTOINCREMENT,account_name TEXT,class_id INTEGER,album BLOB);");
		db
				.execSQL("create table schoolnews(_id INTEGER PRIMARY KEY AUTOINCREMENT,account_name TEXT,school_news BLOB);");
		db
				.execSQL("create TABLE teacherfnum(_id INTEGER PRIMARY KEY AUTOINCREMENT,account_name TEXT,number INTEGER,teacherfnum BLOB);");

		// type is declared TEXT and tab INTEGER. getContactGroups compares both against quoted
		// literals, which still match because SQLite applies column affinity when it stores and
		// compares values.
		db
				.execSQL("create table clazzwork_contact_group(_id integer primary key autoincrement,account_name TEXT NOT NULL,id INTEGER,name TEXT,type TEXT,desc TEXT,role INTEGER,classid INTEGER,tab INTEGER,member_count INTEGER);");
		db
				.execSQL("CREATE TABLE clazzwork_contact(_id INTEGER PRIMARY KEY AUTOINCREMENT,account_name TEXT,group_id INTEGER,id INTEGER,remote_id INTEGER,name TEXT,type INTEGER,dn TEXT,classid INTEGER ,is_public INTEGER ,short_dn TEXT ,avatar_url TEXT);");
		// This trigger does the same cascade for class-work contacts that group_delete does for
		// SMS contacts.
		db
				.execSQL("create trigger clgroup_delete after delete on clazzwork_contact_group begin  delete from clazzwork_contact where group_id=old.id; end;");

		db
				.execSQL("create table sms_history(_id integer primary key autoincrement,account_name text not null,sms_id integer,sms_type integer,sms_receiver_id integer,sms_query_type integer,sms_content text,sms_timestamp text,sms_receiver_name text,sms_sender_id integer,sms_sender_name text,sms_flag_read integer,sms_session_id text,sms_month text);");
		// The unique smsid makes a second insert of the same id fail, and insertSMSNotice reports
		// that failure as false.
		db
				.execSQL("CREATE TABLE smsnotice(_id INTEGER PRIMARY KEY AUTOINCREMENT,smsid text  not null,unique (smsid));");
		db
				.execSQL("CREATE TABLE ad(_id INTEGER PRIMARY KEY AUTOINCREMENT,ad_id text,ad_url text,ad_lasttime text);");

		// t_key separates the two kinds of auditorium rows: 0 marks list rows and 1 marks detail
		// rows grouped under r_id.
		db
				.execSQL("create table auditorium(_id integer primary key autoincrement,id text not null,r_id text not null,title text not null,time text,orator text,orator_intro text,video_intro text,video_url text,t_key integer not null)");
		db
				.execSQL("create table cornerelational(_id integer primary key autoincrement,short_dn text not null,name text,type INTEGER,class_name text)");

	}

	/**
	 * Every upgrade, from any old version, discards all stored data, saved accounts included, and
	 * rebuilds the current schema.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		deleteAllTable(db);
		onCreate(db);
	}

	/**
	 * Uses IF EXISTS, so dropping a table that an older schema never had does not throw.
	 */
	private void deleteAllTableExceptAccount(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS parent_class");
		db.execSQL("DROP TABLE IF EXISTS teacher_class");
		db.execSQL("DROP TABLE IF EXISTS sms");
		db.execSQL("DROP TABLE IF EXISTS sms_contact_group");
		db.execSQL("DROP TABLE IF EXISTS sms_contact");
		db.execSQL("DROP TABLE IF EXISTS discuss");
		db.execSQL("DROP TABLE IF EXISTS album");
		db.execSQL("DROP TABLE IF EXISTS schoolnews");
		db.execSQL("DROP TABLE IF EXISTS teacherfnum");
		db.execSQL("DROP TABLE IF EXISTS clazzwork_contact_group");
		db.execSQL("DROP TABLE IF EXISTS clazzwork_contact");
		db.execSQL("DROP TABLE IF EXISTS smsnotice");
		db.execSQL("DROP TABLE IF EXISTS sms_history");
		db.execSQL("drop table if exists ad");
		db.execSQL("drop table if exists auditorium");
		db.execSQL("DROP TABLE IF EXISTS cornerelational");
	}

	/**
	 * account is dropped first, then every other table through deleteAllTableExceptAccount.
	 */
	private void deleteAllTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS account");
		deleteAllTableExceptAccount(db);
	}

	/**
	 * SQLiteOpenHelper caches its writable database, so these three wrappers and the data calls
	 * all act on the same connection. Transactions nest: if an inner endTransaction runs without
	 * setTransactionSuccessful, the outermost transaction rolls back.
	 */
	public void beginTransaction() {
		getWritableDatabase().beginTransaction();
	}

	public void endTransaction() {
		getWritableDatabase().endTransaction();
	}

	public void setTransactionSuccessful() {
		getWritableDatabase().setTransactionSuccessful();
	}

	/**
	 * Returns the number of rows changed, or 0 when an exception is caught. In that case the
	 * finally block ends the transaction without success, so nothing is committed.
	 */
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		try {
			beginTransaction();
			int n = getWritableDatabase().update(table, values, whereClause, whereArgs);
			setTransactionSuccessful();
			return n;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			endTransaction();
		}
	}

	/**
	 * SQLiteDatabase.insert itself returns -1 on a constraint failure. This method returns 0 only
	 * when an exception escapes that call. Either way the result is not a row id.
	 */
	public long insert(String table, ContentValues values) {
		try {
			beginTransaction();
			long i = getWritableDatabase().insert(table, null, values);
			setTransactionSuccessful();
			return i;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			endTransaction();
		}
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		return getReadableDatabase()
				.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	/**
	 * With distinct true and a groupBy column, the result holds one row per value of that column.
	 * The IM contact queries use this to return one contact per remote_id.
	 */
	protected Cursor query(Boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		return getReadableDatabase().query(distinct, table, columns, selection, selectionArgs, groupBy, having,
				orderBy, limit);
	}

	/**
	 * Has the same transaction pattern as update: it returns the deleted row count, or 0 after a
	 * caught exception.
	 */
	public int delete(String table, String whereClause, String[] whereArgs) {
		try {
			beginTransaction();
			int n = getWritableDatabase().delete(table, whereClause, whereArgs);
			setTransactionSuccessful();
			return n;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction();
		}
		return 0;
	}

	/************************ 登录帐号操作 **********************************/
	public long replaceAccount(ContentValues cv) {

		// The write goes through DBUtils.replaceValues on the writable database, outside the
		// helpers' transaction wrappers.
		return DBUtils.replaceValues(getWritableDatabase(), "account", cv);
	}
	public long replaceSMSNotice(ContentValues cv) {
		
		return DBUtils.replaceValues(getWritableDatabase(), "smsnotice", cv);
	}

	/**
	 * A duplicate smsID breaks the unique constraint on smsnotice. The exception is caught, the
	 * transaction rolls back, and the method returns false, so false can mean the id was already
	 * stored.
	 */
	public boolean insertSMSNotice(String smsID) {
		try {
			beginTransaction();
			String sql = "insert into smsnotice(smsid) values (?)";
			SQLiteStatement insert = getWritableDatabase().compileStatement(sql);
			insert.bindString(1, smsID);
			insert.execute();
			insert.close();
			setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;

		} finally {
			endTransaction();
		}
	}
	
	/**
	 * Returns true when at least one smsnotice row has this id. The unique constraint keeps that
	 * count at 0 or 1. If reading the count throws, the exception is swallowed and the cursor is
	 * not closed.
	 */
	public Boolean getSMSNoticeCount(String SMSID)
	{
		  Cursor cursor = getReadableDatabase().query("smsnotice", null ,
		  		"smsid=?", new String[]{SMSID}, null, null, null);
		  boolean exist = false;
		 
			try {
				int allSms = cursor.getCount();
				if(allSms>0)	{	exist = true;}
				cursor.close();
			}catch(Exception e){
				
			}
		  return  exist;
	}
	/**
	 * Sets only this account's flag and leaves other rows as they are. If two rows end up flagged,
	 * getDefaultAccount returns null.
	 */
	public int setDefaultAccount(String accountName, boolean isDefault) 
	{

		int i = isDefault ? 1 : 0;

		ContentValues values = new ContentValues();
		values.put("flag_is_default", i);
		return update("account", values, "account_name=?", new String[] { accountName });
	}

	/**
	 * With no where clause, every account row gets flag_is_default set to 0.
	 */
	public int clearDefaultAccount() {
		ContentValues values = new ContentValues();
		values.put("flag_is_default", 0);
		return update("account", values, null, null);
	}

	/**
	 * Writes directly without a transaction wrapper and discards the changed-row count.
	 */
	public void updateSheQuAccessToken(String accountName, String accessToken) 
	{
		ContentValues cv = new ContentValues();
		cv.put("sq_access_token", accessToken);
		getWritableDatabase().update("account", cv, "account_name=?", new String[] { accountName });
	}
	
	public int updateAccountSyncTeacherClassTime(String accountName, long time) 
	{
		return updateAccountSyncTime(accountName, "last_sync_teacher_class_date", time);
	}

	/**
	 * 更新家校通讯录的同步时间
	 */
	public int updateAccountSyncHSContactTime(String accountName, long time) 
	{
		return updateAccountSyncTime(accountName, "last_sync_home_sms_contact", time);
	}

	/**
	 * 更新工作通讯录的同步时间
	 */
	public int updateAccountSyncJSContactTime(String accountName, long time)
	{
		return updateAccountSyncTime(accountName, "last_sync_job_sms_contact", time);
	}
	
	/**
	 * syncWhat is used as a column name, so it must be one of the last_sync_* columns. The public
	 * wrappers above pass only fixed names.
	 */
	private int updateAccountSyncTime(String accountName, String syncWhat, long time) 
	{
		ContentValues values = new ContentValues();
		values.put(syncWhat, time);
		return update("account", values, "account_name=?", new String[] { accountName });
	}
	public int deleteAccount(String accountName) {
		return delete("account", "account_name=?", new String[] { accountName });
	}

	/**
	 * Reads only the name, password and remember columns. The other Account fields stay at
	 * whatever the Account constructor sets.
	 */
	public Account[] getAccounts() 
	{
		Cursor cursor = getReadableDatabase().query("account",
				new String[] { "account_name", "account_password", "remember" }, null, null, null, null, null);
		int n = cursor.getCount();
		cursor.moveToFirst();
		Account[] accounts = new Account[n];
		for (int i = 0; i < n; i++) 
		{
			accounts[i] = new Account();
			accounts[i].setAccountName(cursor.getString(0));
			accounts[i].setAccountPassword(cursor.getString(1));
			accounts[i].setRemember(cursor.getInt(2));
			cursor.moveToNext();
		}
		cursor.close();
		return accounts;
	}
	
	/**
	 * Looks the account up by account_name. Because that column is unique, n is 0 or 1, and 0
	 * returns null. The teacher and parent class arrays are loaded from their own tables before
	 * returning.
	 */
	public Account getIMAccount(String user_name) 
	{
		Cursor cursor = getReadableDatabase().query("account", null, "account_name = ?", new String[]
		{ user_name }, null, null, null);
		int n = cursor.getCount();
		cursor.moveToFirst();
		Account account = null;
		if (n == 1) 
		{
			account = Account.fromCursor(cursor);
			String accountName = account.getAccountName();

			account.setTeacherClass(getTeacherClass(accountName));
			account.setParentClass(getParentClass(accountName));
			cursor.close();
		} 
		else
		{
			cursor.close();
		}
		return account;
	}

	/**
	 * Requires exactly one row flagged as default. For example, zero flagged rows give n = 0 and
	 * two flagged rows give n = 2, and both return null.
	 */
	public Account getDefaultAccount() 
	{
		Cursor cursor = getReadableDatabase().query("account", null, "flag_is_default = ?",
				new String[] { String.valueOf(1) }, null, null, null);
		int n = cursor.getCount();
		cursor.moveToFirst();
		Account account = null;
		if (n == 1) 
		{
			account = Account.fromCursor(cursor);
			String accountName = account.getAccountName();

			account.setTeacherClass(getTeacherClass(accountName));
			account.setParentClass(getParentClass(accountName));
			cursor.close();
		} 
		else 
		{
			cursor.close();
		}
		return account;
	}

	/**
	 * Returns an empty array, not null, when the account has no parent_class rows. The id column
	 * is mapped to the child id and name to the child name.
	 */
	public ParentClass[] getParentClass(String accountName) 
	{
		Cursor cursor = getReadableDatabase().query("parent_class",
				new String[] { "id", "name", "class_id", "class_name" }, "account_name = ?",
				new String[] { accountName }, null, null, null);
		int n = cursor.getCount();
		cursor.moveToFirst();
		ParentClass[] pcs = new ParentClass[n];
		for (int i = 0; i < n; i++)
		{
			pcs[i] = new ParentClass();
			pcs[i].setChildId(cursor.getLong(0));
			pcs[i].setChildName(cursor.getString(1));
			pcs[i].setClassId(cursor.getLong(2));
			pcs[i].setClassName(cursor.getString(3));
			cursor.moveToNext();
		}

		cursor.close();
		return pcs;
	}

	/**
	 * Returns an empty array when the account has no teacher classes.
	 */
	public TeacherClass[] getTeacherClass(String accountName) {
		Cursor cursor = getReadableDatabase().query("teacher_class", new String[] { "class_id", "class_name" },
				"account_name = ?", new String[] { accountName }, null, null, null);
		int n = cursor.getCount();
		cursor.moveToFirst();
		TeacherClass[] tcs = new TeacherClass[n];
		for (int i = 0; i < n; i++) 
		{
			tcs[i] = new TeacherClass();
			tcs[i].setId(cursor.getLong(0));
			tcs[i].setName(cursor.getString(1));
			cursor.moveToNext();
		}
		cursor.close();
		return tcs;
	}

	/************************ 登录帐号操作结束 ************************************/

	/**************************** 班级相关操作 ****************************/

	public boolean insertParentClass(String accountName, List<ParentClass> clsses) 
	{
		// This delete runs before beginTransaction, so it is committed on its own and stays in
		// effect even if the inserts below roll back.
		getWritableDatabase().delete("parent_class", "account_name=?", new String[] { accountName });
		try 
		{
			beginTransaction();
			String sql = "insert into parent_class(account_name,id,name,class_id,class_name) values (?,?,?,?,?)";
			SQLiteStatement insert = getWritableDatabase().compileStatement(sql);
			int size = clsses.size();
			for (int i = 0; i < size; i++) {
				ParentClass item = clsses.get(i);
				// bindString rejects null with IllegalArgumentException, which the SQLException
				// catch below does not cover. The finally block still ends the transaction, so the
				// inserts roll back and the exception reaches the caller.
				insert.bindString(1, accountName);
				insert.bindLong(2, item.getChildId());
				insert.bindString(3, item.getChildName());
				insert.bindLong(4, item.getClassId());
				insert.bindString(5, item.getClassName());
				insert.execute();
			}
			insert.close();
			setTransactionSuccessful();
			return true;
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
			return false;
		} 
		finally 
		{
			endTransaction();
		}
	}

	public boolean insertTeacherClass(String accountName, List<TeacherClass> clsses) 
	{
		// As in insertParentClass, the old rows are deleted outside the transaction that holds the
		// new inserts.
		getWritableDatabase().delete("teacher_class", "account_name=?", new String[] { accountName });
		try {
			beginTransaction();
			String sql = "insert into teacher_class(account_name,class_id,class_name) values (?,?,?)";
			SQLiteStatement insert = getWritableDatabase().compileStatement(sql);
			int size = clsses.size();
			for (int i = 0; i < size; i++) 
			{
				TeacherClass item = clsses.get(i);
				// index restarts at 1 for every item, because each execute reuses the same
				// compiled statement with fresh bindings.
				int index = 1;
				insert.bindString(index++, accountName);
				insert.bindLong(index++, item.getId());
				insert.bindString(index++, item.getName());
				insert.execute();
			}
			insert.close();
			setTransactionSuccessful();
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			endTransaction();
		}
	}

	/**************************** 班级相关操作结束 ****************************/

	/***************************** 通讯录相关操作 ****************************/
	public boolean insertHomeSmsContact(String accountName, List<SmsContactGroup> groupList) {
		// Contact type 1 marks the home book and 2 the job book. Both share the sms_contact_group
		// and sms_contact tables.
		return insertSmsContact(accountName, 1, groupList);
	}

	public boolean insertJobSmsContact(String accountName, List<SmsContactGroup> groupList) {
		return insertSmsContact(accountName, 2, groupList);
	}

	private boolean insertSmsContact(String accountName, int type, List<SmsContactGroup> groupList) {
		// Deleting the account's groups of this type fires the group_delete trigger, which also
		// removes their contacts. This is why only the group table is cleared here.
		getWritableDatabase().delete(
				"sms_contact_group",
				"account_name=? and contact_type = ?",
				new String[] { accountName, String.valueOf(type) });

		String sql1 = "insert into sms_contact_group(account_name,id,name,member_count,contact_type) values (?,?,?,?,?)";
		// The contact insert does not carry contact_type. Contacts are tied to a book only through
		// group_id.
		String sql2 = "insert into sms_contact(account_name,group_id,id,name,province,telphone,order_state,order_desc) values (?,?,?,?,?,?,?,?)";
		try {
			beginTransaction();

			SQLiteStatement state1 = getWritableDatabase().compileStatement(sql1);
			SQLiteStatement state2 = getWritableDatabase().compileStatement(sql2);
			int groupNum = groupList.size();
			for (int i = 0; i < groupNum; i++) 
			{
				SmsContactGroup groupItem = groupList.get(i);
				int index = 1;
				state1.bindString(index++, accountName);
				state1.bindLong(index++, groupItem.getId());
				state1.bindString(index++, groupItem.getName());
				state1.bindLong(index++, groupItem.getMemberNum());
				state1.bindLong(index++, type);
				state1.execute();

				List<SmsContact> contactList = groupItem.getContact();
				int contactNum = contactList.size();
				for (int j = 0; j < contactNum; j++) 
				{
					SmsContact contactItem = contactList.get(j);
					index = 1;
					state2.bindString(index++, accountName);
					// Each contact is stored with its group's id, the key the readers and the
					// trigger use.
					state2.bindLong(index++, groupItem.getId());
					state2.bindLong(index++, contactItem.getId());
					state2.bindString(index++, contactItem.getName());
					state2.bindString(index++, contactItem.getProvince());
					state2.bindString(index++, contactItem.getTelphone());
					state2.bindLong(index++, contactItem.getOrderStatus());
					state2.bindString(index++, contactItem.getOrderDes());

					state2.execute();
				}
			}

			state1.close();
			state2.close();
			setTransactionSuccessful();
			return true;
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
			return false;
		} 
		finally 
		{
			endTransaction();
		}
	}

	public List<SmsContactGroup> getHomeSmsContactGroups(String accountName, boolean onlyGroup) {
		return getSmsContactGroups(accountName, 1, onlyGroup);
	}

	public List<SmsContactGroup> getJobSmsContactGroups(String accountName, boolean onlyGroup) {
		return getSmsContactGroups(accountName, 2, onlyGroup);
	}

	/**
	 * Groups are de-duplicated by id, and the first row for each id wins. When onlyGroup is false,
	 * each group gets its contacts from getSmsContactsByGroup.
	 */
	private List<SmsContactGroup> getSmsContactGroups(String accountName, int type, boolean onlyGroup) {

		Cursor cursor = query("sms_contact_group", null, "account_name=? and contact_type = ?",
				new String[] { accountName, String.valueOf(type) },
				null, null, null, null);
		int n = cursor.getCount();
		cursor.moveToFirst();
		List<SmsContactGroup> groups = new ArrayList<SmsContactGroup>();
		Set<Long> set = new HashSet<Long>();
		for (int i = 0; i < n; i++) {
			SmsContactGroup group = SmsContactGroup.fromCursorHelper(new CursorHelper(cursor));
			if (!onlyGroup) {
				group.setContact(getSmsContactsByGroup(accountName, group.getId()));
			}
			if (!set.contains(group.getId())) {
				groups.add(group);
				set.add(group.getId());
			}
			cursor.moveToNext();
		}
		cursor.close();
		return groups;
	}

	/**
	 * Contacts are de-duplicated by name. For example, two rows named "Li" in the same group yield
	 * one contact, the first the cursor returns.
	 */
	private List<SmsContact> getSmsContactsByGroup(String accountName, long groupId) {
		Cursor cursor = query("sms_contact", null, "account_name=? and group_id=?", new String[] { accountName,
				String.valueOf(groupId) }, null, null, null, null);
		int n = cursor.getCount();
		cursor.moveToFirst();
		HashMap<String, String> map = new HashMap<String, String>();
		List<SmsContact> contacts = new ArrayList<SmsContact>(n);
		for (int i = 0; i < n; i++) {
			SmsContact sms = SmsContact.fromCursorHelper(new CursorHelper(cursor));
			if (!map.containsKey(sms.getName())) {
				map.put(sms.getName(), sms.getName());
				contacts.add(sms);

			}
			cursor.moveToNext();
		}
		cursor.close();
		return contacts;
	}

	public List<SmsContactGroup> getHomeSmsContactGroupsWithTel(String accountName, boolean onlyGroup) {
		return getSmsContactGroupsWithTel(accountName, 1, onlyGroup);
	}

	public List<SmsContactGroup> getJobSmsContactGroupsWithTel(String accountName, boolean onlyGroup) {
		return getSmsContactGroupsWithTel(accountName, 2, onlyGroup);
	}

	/**
	 * A group is returned only if it has at least one contact with a telephone. This holds even
	 * when onlyGroup is true, where the contacts are fetched only to test that and are then
	 * dropped.
	 */
	private List<SmsContactGroup> getSmsContactGroupsWithTel(String accountName, int type, boolean onlyGroup) {
		Cursor cursor = query("sms_contact_group", null, "account_name=? and contact_type = ? ",
				new String[] { accountName, String.valueOf(type) },
				null, null, null, null);
		int n = cursor.getCount();
		cursor.moveToFirst();
		List<SmsContactGroup> groups = new ArrayList<SmsContactGroup>();
		Set<Long> set = new HashSet<Long>();
		for (int i = 0; i < n; i++) 
		{
			SmsContactGroup group = SmsContactGroup.fromCursorHelper(new CursorHelper(cursor));
			List<SmsContact> cs = getSmsContactsWithTelAndAccountNameByGroup(group.getId(), accountName);
			if (cs.size() > 0) 
			{
				if (!onlyGroup)
				{
					group.setContact(cs);
				}
				if (!set.contains(group.getId()))
				{

					groups.add(group);
					set.add(group.getId());

				}
			}

			cursor.moveToNext();
		}
		cursor.close();
		return groups;
	}

	/**
	 * The filter skips rows whose telephone is SQL NULL and rows whose telephone is the literal
	 * text "null". The remaining rows are de-duplicated by name, as in getSmsContactsByGroup.
	 */
	private List<SmsContact> getSmsContactsWithTelAndAccountNameByGroup(long groupId, String accountName) 
	{
		Cursor cursor = query("sms_contact", null,
				"group_id=? and telphone!=? and account_name=? and telphone is not null", new String[] { String.valueOf(groupId), "null", accountName }, null, null, null, null);
		
		HashMap<String, String> map = new HashMap<String, String>();
		int n = cursor.getCount();
		cursor.moveToFirst();
		List<SmsContact> contacts = new ArrayList<SmsContact>(n);
		for (int i = 0; i < n; i++) 
		{
			SmsContact sms = SmsContact.fromCursorHelper(new CursorHelper(cursor));
			if (!map.containsKey(sms.getName())) 
			{
				map.put(sms.getName(), sms.getName());
				contacts.add(sms);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return contacts;
	}

	/*************************** 通讯录相关操作结束 ****************************/

	/*************************** 短信相关操作*****************************/
	public int clearSms(String accountName, String month, int smsType) 
	{
		// A null or empty month deletes every month of this query type for the account. Otherwise
		// only the given month is deleted. There is no transaction wrapper, so when insertSms
		// calls this it runs inside the caller's transaction.
		int res = 0;
		if (month == null || "".equals(month))
		{
			res = getWritableDatabase().delete("sms", "account_name=? AND sms_query_type=?", new String[] { accountName, String.valueOf(smsType) });
		} 
		else
		{
			res = getWritableDatabase().delete("sms", "account_name=? AND sms_month=? AND sms_query_type=?", new String[] { accountName, month, String.valueOf(smsType) });
		}
		return res;
	}

	/**
	 * With append false, the month's rows are cleared inside the same transaction as the inserts,
	 * so a failed insert restores the old rows.
	 */
	public boolean insertSms(String accountName, int smsType, String month, List<Sms> smsList, boolean append) {
		String sql = "insert into sms(account_name,sms_session_id,sms_month,sms_id,sms_content,sms_type,sms_timestamp,sms_receiver_name,sms_receiver_id,sms_query_type,sms_recode_time,sms_outbound_status,sms_sender_id,sms_sender_name) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		try {
			beginTransaction();
			if (!append) {
				clearSms(accountName, month, smsType);
			}
			SQLiteStatement insert = getWritableDatabase().compileStatement(sql);

			int size = smsList.size();
			for (int i = 0; i < size; i++) {
				Sms item = smsList.get(i);
				int index = 1;
				insert.bindString(index++, accountName);
				insert.bindString(index++, item.getSeesionId());
				// month is bound with bindString, so a null month throws IllegalArgumentException.
				// The catch below turns that into false with a rollback.
				insert.bindString(index++, month);
				insert.bindLong(index++, item.getId());
				insert.bindString(index++, item.getContent());
				insert.bindLong(index++, item.getType());
				insert.bindString(index++, item.getTimestamp());
				// Receiver and sender are mapped from null to an empty string because bindString
				// rejects null.
				insert.bindString(index++, item.getReceiver() == null ? "" : item.getReceiver());
				insert.bindLong(index++, item.getReceiverId());
				insert.bindLong(index++, item.getQuery_type());
				insert.bindLong(index++, item.getRecodeTime());
				// sms_outbound_status is always stored as 1 for rows written here.
				insert.bindLong(index++, 1);
				insert.bindLong(index++, item.getSenderId());
				insert.bindString(index++, item.getSender() == null ? "" : item.getSender());
				insert.execute();
			}
			insert.close();
			setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			endTransaction();
		}
	}

	/**
	 * Builds the where clause and its argument array together, so placeholders and arguments stay
	 * in the same order. For example, smsType 3 with an empty month gives "account_name=? AND
	 * sms_query_type=?" with arguments {accountName, "3"}. smsType -1 means all query types, and
	 * an empty month means all months.
	 */
	public List<LocalSmsMeta> getSms(String accountName, String month, int smsType) {
		StringBuilder where = new StringBuilder();
		String[] args = { accountName };
		where.append("account_name=?");

		if (smsType != -1) {
			where.append(" AND sms_query_type=?");
			// Java arrays cannot grow, so each optional condition copies the arguments into an
			// array one longer and appends its own value at the end.
			String[] oldArgs = args;
			args = new String[args.length + 1];
			System.arraycopy(oldArgs, 0, args, 0, oldArgs.length);
			args[oldArgs.length] = String.valueOf(smsType);
		}
		if (!StringUtil.isNullOrEmpty(month)) {
			where.append(" AND sms_month=?");
			String[] oldArgs = args;
			args = new String[args.length + 1];
			System.arraycopy(oldArgs, 0, args, 0, oldArgs.length);
			args[oldArgs.length] = String.valueOf(month);
		}
		Cursor cursor = query("sms", null, where.toString(), args, null, null, null, null);
		int n = cursor.getCount();
		cursor.moveToFirst();
		List<LocalSmsMeta> list = new ArrayList<LocalSmsMeta>(n);
		for (int i = 0; i < n; i++) {
			LocalSmsMeta item = LocalSmsMeta.fromCursorHelper(new CursorHelper(cursor));
			list.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * Updates every history row of the session under this account and query type, and returns the
	 * count. It runs outside a transaction wrapper.
	 */
	public int updateSmsHistory(String accountName, int smsType, ContentValues values, String sessionId) {

		return getWritableDatabase().update("sms_history",
				values,
				"account_name= ? and sms_query_type= ? and sms_session_id= ?",
				new String[] { accountName, String.valueOf(smsType), sessionId });
	}

	/**
	 * Follows the same pattern as insertSms, without the recode-time and outbound-status columns.
	 * With append false, that month's history for the query type is cleared first, in the same
	 * transaction.
	 */
	public boolean insertSmsHistory(String accountName, int smsType, String month, List<Sms> smsList, boolean append) {
		String sql = "insert into sms_history(account_name,sms_session_id,sms_month,sms_id,sms_content,sms_type,sms_timestamp,sms_receiver_name,sms_receiver_id,sms_query_type,sms_sender_id,sms_sender_name) values (?,?,?,?,?,?,?,?,?,?,?,?)";

		try {
			beginTransaction();
			if (!append) {
				clearSmsHistory(accountName, month, smsType);
			}
			SQLiteStatement insert = getWritableDatabase().compileStatement(sql);

			int size = smsList.size();
			for (int i = 0; i < size; i++) {
				Sms item = smsList.get(i);
				int index = 1;
				insert.bindString(index++, accountName);
				insert.bindString(index++, item.getSeesionId());
				insert.bindString(index++, month);
				insert.bindLong(index++, item.getId());
				insert.bindString(index++, item.getContent());
				insert.bindLong(index++, item.getType());
				insert.bindString(index++, item.getTimestamp());
				insert.bindString(index++, item.getReceiver() == null ? "" : item.getReceiver());
				insert.bindLong(index++, item.getReceiverId());
				insert.bindLong(index++, item.getQuery_type());
				insert.bindLong(index++, item.getSenderId());
				insert.bindString(index++, item.getSender() == null ? "" : item.getSender());
				insert.execute();
			}
			insert.close();
			setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			endTransaction();
		}
	}

	/**
	 * The key is wrapped as %key% and matched against content, receiver name and sender name. For
	 * example, "exam" becomes "%exam%". A % or _ inside the key also acts as a wildcard, and a
	 * null key becomes the text "%null%" through string concatenation.
	 */
	public List<LocalSmsMeta> querySmsHistory(String accountName, String month, int smsType, String queryKey) {
		StringBuilder where = new StringBuilder();
		String[] args = { accountName, month, String.valueOf(smsType), "%" + queryKey + "%", "%" + queryKey + "%",
				"%" + queryKey + "%" };
		where
				.append("account_name =? and sms_month =? and sms_query_type = ? and (sms_content like ? or sms_receiver_name like ? or sms_sender_name like ?)");
		Cursor cursor = query("sms_history", null, where.toString(), args, null, null, null, null);
		int n = cursor.getCount();
		cursor.moveToFirst();
		List<LocalSmsMeta> list = new ArrayList<LocalSmsMeta>(n);
		for (int i = 0; i < n; i++) {
			LocalSmsMeta item = LocalSmsMeta.fromHistoryCursorHelper(new CursorHelper(cursor));
			list.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * Unlike getSms, the month condition is always present, and only smsType -1 widens the query
	 * to all query types.
	 */
	public List<LocalSmsMeta> getSmsHistory(String accountName, String month, int smsType) {
		StringBuilder where = new StringBuilder();
		String[] args = { accountName, month };
		where.append("account_name=? AND sms_month=? ");
		if (smsType != -1) {
			where.append(" AND sms_query_type=?");
			String[] oldArgs = args;
			args = new String[args.length + 1];
			System.arraycopy(oldArgs, 0, args, 0, oldArgs.length);
			args[oldArgs.length] = String.valueOf(smsType);
		}

		Cursor cursor = query("sms_history", null, where.toString(), args, null, null, null, null);
		int n = cursor.getCount();
		cursor.moveToFirst();
		List<LocalSmsMeta> list = new ArrayList<LocalSmsMeta>(n);
		for (int i = 0; i < n; i++) {
			LocalSmsMeta item = LocalSmsMeta.fromHistoryCursorHelper(new CursorHelper(cursor));
			list.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * Deletes one month of one query type. No transaction wrapper, so in insertSmsHistory it
	 * commits or rolls back with the caller's transaction.
	 */
	public int clearSmsHistory(String accountName, String month, int smsType) {
		return getWritableDatabase().delete("sms_history",
				"account_name=? AND sms_month=? AND sms_query_type=?",
				new String[] { accountName, month, String.valueOf(smsType) });
	}

	/**
	 * @note 异常捕获处理在方法里面完成
	 * */
	public boolean insertDiscusses(String accountName, long classId, List<Discuss> discussList, boolean append) 
	{
		// All exception types are caught here, including serialization failures, and any failure
		// rolls back the optional delete together with the inserts.
		try
		{
			beginTransaction();
			if (!append) {
				getWritableDatabase().delete("discuss", "account_name=? AND class_id=?",
						new String[] { accountName, String.valueOf(classId) });
			}
			String sql = "insert into discuss(account_name,class_id,discuss,forwarded_discuss) values (?,?,?,?)";
			SQLiteStatement insert = getWritableDatabase().compileStatement(sql);
			for (int i = 0; i < discussList.size(); i++)
			{
				Discuss item = discussList.get(i);
				int index = 1;
				insert.bindString(index++, accountName);
				insert.bindLong(index++, classId);
				// Each Discuss is serialized whole into the discuss blob. Its forwarded discussion
				// goes into a separate blob column.
				insert.bindBlob(index++, SerializableUtils.toByteArray(item));
				insert.bindBlob(index++, SerializableUtils.toByteArray(item.getForwardedDiscuss()));
				insert.execute();
			}
			insert.close();
			setTransactionSuccessful();
			return true;
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		} 
		finally 
		{
			endTransaction();
		}
	}

	/**
	 * Rows whose Discuss.fromCursor result is null are skipped, so the list can be shorter than
	 * the row count.
	 */
	public List<Discuss> getDiscusses(String accountName, long classId) 
	{
		Cursor cursor = query("discuss", null, "account_name=? AND class_id=?",
				new String[] { accountName, String.valueOf(classId) }, null, null, null, null);
		int n = cursor.getCount();
		cursor.moveToFirst();
		
		List<Discuss> list = new ArrayList<Discuss>(n);
		for (int i = 0; i < n; i++) 
		{
			Discuss item = Discuss.fromCursor(cursor);
			if(item!=null)
			{
				list.add(item);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * Has the same shape as insertDiscusses: an optional delete of the class's albums, then one
	 * serialized blob per album, all in one transaction.
	 */
	public boolean insertAlbumes(String accountName, long classId, List<Album> albums, boolean append) 
	{
		try 
		{
			beginTransaction();
			if (!append) {
				getWritableDatabase().delete("album", "account_name=? AND class_id=?",
						new String[] { accountName, String.valueOf(classId) });
			}
			String sql = "insert into album(account_name,class_id,album) values (?,?,?)";
			SQLiteStatement insert = getWritableDatabase().compileStatement(sql);
			for (int i = 0; i < albums.size(); i++) 
			{
				Album album = albums.get(i);
				int index = 1;
				insert.bindString(index++, accountName);
				insert.bindLong(index++, classId);
				insert.bindBlob(index++, SerializableUtils.toByteArray(album));
				insert.execute();
			}
			insert.close();
			setTransactionSuccessful();
			return true;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		} 
		finally 
		{
			endTransaction();
		}
	}

	/**
	 * When moveToFirst finds no row, a new empty list is returned.
	 */
	public List<Album> getAlbumes(String accountName, long classId) 
	{
		Cursor cursor = getWritableDatabase().query("album", null, "account_name=? AND class_id=?",
						new String[] { accountName, String.valueOf(classId) }, null, null, null);
		int n = cursor.getCount();
		if (cursor.moveToFirst()) 
		{
			List<Album> list = new ArrayList<Album>(n);
			for (int i = 0; i < n; i++) 
			{
				list.add(Album.fromCursor(cursor));
				cursor.moveToNext();
			}
			cursor.close();
			return list;
		} else {
			cursor.close();
			return new ArrayList<Album>();
		}
	}

	/******************** 班级相关操作 ************************/

	/**
	 * @note 异常捕获处理在方法里面完成
	 * */
	public synchronized boolean insertContacts(String accountName, List<ClazzWorkContactGroup> groupList) 
	{
		// synchronized keeps two threads from interleaving the delete and insert of class-work
		// contacts on this instance. The delete runs before the transaction, and the
		// clgroup_delete trigger removes the old contacts of those groups.
		getWritableDatabase().delete(
				"clazzwork_contact_group",
				"account_name=?",
				new String[] { accountName });

		String sql1 = "insert into clazzwork_contact_group(account_name,id,name,type,desc,role,classid,tab,member_count) values (?,?,?,?,?,?,?,?,?)";

		String sql2 = "insert into clazzwork_contact(account_name,group_id,id,remote_id,name,type,dn,classid,avatar_url,short_dn,is_public) values (?,?,?,?,?,?,?,?,?,?,?)";
		try 
		{
			beginTransaction();

			SQLiteStatement state1 = getWritableDatabase().compileStatement(sql1);
			SQLiteStatement state2 = getWritableDatabase().compileStatement(sql2);
			int groupNum = groupList.size();
			for (int i = 0; i < groupNum; i++)
			{
				ClazzWorkContactGroup groupItem = groupList.get(i);
				int index = 1;
				state1.bindString(index++, accountName);
				state1.bindLong(index++, groupItem.group_id);
				state1.bindString(index++, groupItem.group_name);
				// type is an integer bound into a TEXT column, so SQLite stores it as text. For
				// example, 1 is kept as '1', which is the value getContactGroups compares against.
				state1.bindLong(index++, groupItem.type);
				state1.bindString(index++, groupItem.desc);
				state1.bindLong(index++, groupItem.role);
				state1.bindLong(index++, groupItem.classid);
				state1.bindLong(index++, groupItem.tab);
				state1.bindLong(index++, groupItem.group_members_count);
				state1.execute();

				List<ClazzWorkContact> contactList = groupItem.group_members;
				int contactNum = contactList.size();
				for (int j = 0; j < contactNum; j++)
				{
					ClazzWorkContact contactItem = contactList.get(j);
					index = 1;
					state2.bindString(index++, accountName);
					state2.bindLong(index++, groupItem.group_id);
					state2.bindLong(index++, contactItem.id);
					state2.bindLong(index++, contactItem.remoteId);
					state2.bindString(index++, contactItem.name);
					state2.bindLong(index++, contactItem.type);
					state2.bindString(index++, contactItem.dn);
					state2.bindLong(index++, contactItem.classid);
					state2.bindString(index++, contactItem.avatar_url);
					state2.bindString(index++, contactItem.short_dn);
					state2.bindLong(index++, contactItem.is_public);
					state2.execute();
				}
			}

			state1.close();
			state2.close();
			setTransactionSuccessful();
			return true;
		}
		catch (SQLException e) 
		{
			e.printStackTrace();
			return false;
		} 
		finally 
		{
			endTransaction();
		}
	}

	/**
	 * isGetTeacherContacts picks tab 1, otherwise tab 2. Both branches need type '1' and the given
	 * classid. When onlyGroup is false, each group's members are loaded with getContactsByGroup.
	 */
	public List<ClazzWorkContactGroup> getContactGroups(String accountName, 
			boolean isGetTeacherContacts, boolean onlyGroup, String classid)
	{
		Cursor cursor = null;
		if(isGetTeacherContacts)
		{
			cursor = query("clazzwork_contact_group", null, 
					"account_name=? and type = '1' and classid =? and tab = '1'", 
					new String[] { accountName , classid}, null, null, null, null);
		}
		else
		{
			cursor = query("clazzwork_contact_group", null, 
					"account_name=? and type = '1' and classid =? and tab = '2'", 
					new String[] { accountName , classid}, null, null, null, null);
		}
		
		int n = cursor.getCount();
		cursor.moveToFirst();
		List<ClazzWorkContactGroup> groups = new ArrayList<ClazzWorkContactGroup>(n);
		for ( int i = 0 ; i < n ; i ++ )
		{
			ClazzWorkContactGroup group = ClazzWorkContactGroup.fromCursorHelper(new CursorHelper(cursor));
			if ( !onlyGroup ) 
			{
				group.group_members = getContactsByGroup(accountName, group.group_id);
			}
			groups.add(group); 
			cursor.moveToNext();
		}
		cursor.close();
		return groups;
	}
	/**
	 * 根据classid查询出班级名
	 */
	public List<ClazzWorkContactGroup> getGradeClassNamesGroupList(String classid) 
	{
		// Matches on group id alone, across every account stored on the device.
		Cursor cursor = query("clazzwork_contact_group", null, 
				"id = ?" ,
				new String[] { classid }, null, null, null, null);
		int n = cursor.getCount();
		cursor.moveToFirst();
		List<ClazzWorkContactGroup> groups = new ArrayList<ClazzWorkContactGroup>(n);
		for ( int i = 0 ; i < n ; i ++ )
		{
			ClazzWorkContactGroup group = ClazzWorkContactGroup.fromCursorHelper(new CursorHelper(cursor));
			groups.add(group); 
			cursor.moveToNext();
		}
		cursor.close();
		return groups;
	}
	/**
	 * 交流界面获取教师联系人，不搜索
	 * @param accountName
	 * @param isGetTeacherContacts
	 * @param classid
	 */
	public List<ClazzWorkContact> getIMContactsForTeacher(String accountName,
			boolean isGetTeacherContacts , String classid) 
	{
		// Both branches exclude rows whose id equals the account name and return one row per
		// remote_id. Teacher contacts need type '1' and the other branch needs type '2'.
		Cursor cursor = null;
		if(isGetTeacherContacts)
		{
			cursor = query(true , "clazzwork_contact", null,
					"account_name=? and type ='1' and id !=? and classid =?", new String[] { accountName, accountName,classid }, "remote_id", null, null, null);
		}
		else
		{
			cursor = query(true , "clazzwork_contact", null,
					"account_name=? and id !=? and type ='2' and classid =?", 
					new String[] { accountName, accountName,classid}, "remote_id", null, null, null);
		}
		int n = cursor.getCount();
		cursor.moveToFirst();
		List<ClazzWorkContact> contacts = new ArrayList<ClazzWorkContact>(n);
		for (int i = 0; i < n; i++) 
		{
			ClazzWorkContact user = ClazzWorkContact.fromCursorHelper(new CursorHelper(cursor));
			contacts.add(user);
			cursor.moveToNext();
		}
		cursor.close();

		return contacts;
	}
	/**
	 * 家长的交流界面获取联系人 去除教师
	 * @param accountName
	 * @param isGetTeacherContacts
	 * @param classId
	 */
	public List<ClazzWorkContact> getIMContactsForParents(String accountName,
			boolean isGetTeacherContacts ,String classId) 
	{
		// Rows whose id begins with the digit 1 are left out. For example, 1203 is excluded and
		// 2203 is kept. Type 1000 is also excluded, and one row is kept per remote_id.
		Cursor cursor = null;
		cursor = query(true , "clazzwork_contact", null,
				"account_name=? and id not like '1%' and id !=? and type !=1000 and classid =?", 
				new String[] { accountName, accountName,classId}, "remote_id", null, null, null);
		int n = cursor.getCount();
		cursor.moveToFirst();
		List<ClazzWorkContact> contacts = new ArrayList<ClazzWorkContact>(n);
		for (int i = 0; i < n; i++) 
		{
			ClazzWorkContact user = ClazzWorkContact.fromCursorHelper(new CursorHelper(cursor));
			contacts.add(user);
			cursor.moveToNext();
		}
		cursor.close();

		return contacts;
	}

	/**
	 * 获取用户的所有联系人
	 */
	public List<ClazzWorkContact> getAllIMContacts(String accountName,String keyWord) 
	{
		// An empty or null keyword lists all contacts except the row whose id equals the account
		// name. Otherwise the keyword is matched as %keyword% against name or dn.
		Cursor cursor = null;
		if(TextUtils.isEmpty(keyWord))
		{
		cursor= query(true,"clazzwork_contact", null,
				"account_name=?  and id !=?", 
						new String[] { accountName,accountName},
						 "remote_id", null, null, null);
		}else
		{
			cursor= query(true,"clazzwork_contact", null,
					"account_name=?  and (name like ? or dn like ?)  and id !=?", 
							new String[] { accountName, "%" + keyWord + "%", "%" + keyWord + "%", accountName},
							 "remote_id", null, null, null);
		}
		int n = cursor.getCount();
		cursor.moveToFirst();
		List<ClazzWorkContact> contacts = new ArrayList<ClazzWorkContact>(n);
		for (int i = 0; i < n; i++) 
		{
			ClazzWorkContact user = ClazzWorkContact.fromCursorHelper(new CursorHelper(cursor));
			contacts.add(user);
			cursor.moveToNext();
		}
		cursor.close();

		return contacts;
	}

	/**
	 * Returns every contact of the group for this account, without de-duplication.
	 */
	public List<ClazzWorkContact> getContactsByGroup(String accountName, long groupId) {
		Cursor cursor = query("clazzwork_contact", null, "account_name=? and group_id=?", new String[] { accountName,
				String.valueOf(groupId) }, null, null, null, null);
		int n = cursor.getCount();
		cursor.moveToFirst();
		List<ClazzWorkContact> contacts = new ArrayList<ClazzWorkContact>(n);
		for (int i = 0; i < n; i++) {
			ClazzWorkContact user = ClazzWorkContact.fromCursorHelper(new CursorHelper(cursor));
			contacts.add(user);
			cursor.moveToNext();
		}
		cursor.close();
		return contacts;
	}

	/**
	 * @note 异常捕获处理在方法里面完成
	 * */
	public synchronized ClazzWorkContactGroup getContactGroupById(String accountName, long id, Boolean onlyGroup) {
		// group stays null if the lookup fails before an object is built, so null comes back from
		// the catch. If the failure comes after that, the group is returned without members. The
		// finally block closes the cursor on every path.
		Cursor cursor = null;
		ClazzWorkContactGroup group = null;
		try {
			cursor = query("clazzwork_contact_group",
					null,
					"account_name=? and id=?",
					new String[] { accountName, String.valueOf(id) }, null, null, null, null);

			cursor.moveToFirst();
			group = ClazzWorkContactGroup.fromCursorHelper(new CursorHelper(cursor));
			if (!onlyGroup) {
				group.group_members = getContactsByGroup(accountName, group.group_id);
			}
			return group;
		} catch (Exception e) {
			e.printStackTrace();
			return group;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * @note 异常捕获处理在方法里面完成
	 * */
	public synchronized ClazzWorkContact getContactById(String accountName, long id) {
		// Returns null when any exception is thrown during the lookup. Where several rows match,
		// only the first the cursor returns is used.
		Cursor cursor = null;
		try {
			cursor = query("clazzwork_contact",
					null,
					"account_name=? and id=?",
					new String[] { accountName, String.valueOf(id) }, null, null, null, null);
			cursor.moveToFirst();
			return ClazzWorkContact.fromCursorHelper(new CursorHelper(cursor));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/*********************** 通讯录清除 **************************/

	public int deleteContactGroup(String accountName)
	{
		// Goes through the delete helper, so it returns 0 on a caught exception. The
		// clgroup_delete trigger also removes the matching contacts.
		return delete("clazzwork_contact_group", "account_name=?",
				new String[] { accountName });
	}
	
	public int deleteContact(String accountName) {
		return delete("clazzwork_contact", "account_name=?", new String[] { accountName });
	}

	public int deleteParentClass(String accountName)
	{
		return delete("parent_class", "account_name=?", new String[] { accountName });
	}

	public int deleteTeacherClass(String accountName)
	{
		return delete("teacher_class", "account_name=?", new String[] { accountName });
	}

	/**
	 * Removes every month and query type of SMS for the account. sms_history is not touched.
	 */
	public int deleteSms(String accountName)
	{
		return delete("sms", "account_name=?", new String[] { accountName });
	}

	public int deleteSmsContactGroup(String accountName)
	{
		// Clears both contact types, and group_delete removes their contacts.
		return delete("sms_contact_group", "account_name=?",
				new String[] { accountName });
	}

	public int deleteSmsContact(String accountName)
	{
		return delete("sms_contact", "account_name=?", new String[] { accountName });
	}
	
	
	/**
	 * 清空ad表
	 */
	public int clearAdTabel()
	{
		// No transaction wrapper, so inside insertAdList it joins the outer transaction.
		return getWritableDatabase().delete("ad", 
				null, null);
	}
	
	
	/**
	 * 存ad
	 * @param adlist
	 * @param deleteOld 为true时先清空ad表
	 */
	public boolean insertAdList(List<Ad> adlist , boolean deleteOld)
	{
		// Only ad_id and ad_url are bound. Both pass through bindString, so a null value throws
		// IllegalArgumentException, which the SQLException catch does not handle.
		String sql = "insert into ad (ad_id,ad_url) values (?,?)";
		try {
			// With deleteOld true, the table is cleared inside this transaction, so a failed insert
			// keeps the old ads. ad_lasttime is not written here.
			beginTransaction();
			if (deleteOld) {
				clearAdTabel();
			}
			SQLiteStatement insert = getWritableDatabase()
					.compileStatement(sql);
			int size = adlist.size();
			for (int i = 0; i < size; i++) {
				Ad ad = adlist.get(i);
				int index = 1;
				insert.bindString(index++, ad.getAd_id());
				insert.bindString(index++, ad.getAd_url());
				insert.execute();
			}
			insert.close();
			setTransactionSuccessful();
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			endTransaction();
		}
	}
	
	/**
	 * 查询ad表
	 */
	public List<Ad> getAdList()
	{
		// Reads every ad row. ad_lasttime comes back as stored, and Cursor.getString gives null
		// where the column is NULL.
		Cursor cursor = query("ad", null, 
				null, null,null, null, null, null);
		int n = cursor.getCount();
		cursor.moveToFirst();
		List<Ad> adList = new ArrayList<Ad>();
		for (int i = 0; i < n; i++) 
		{
			Ad ad = new Ad();
			CursorHelper c = new CursorHelper(cursor);
			ad.setAd_id(c.getString("ad_id"));
			ad.setAd_url(c.getString("ad_url"));
			ad.setAd_lasttime(c.getString("ad_lasttime"));
			adList.add(ad);
			cursor.moveToNext();
		}
		cursor.close();
		return adList;
	}
	
	
	
	/**
	 * Returns the first row's ad_lasttime, or "" when the table is empty or the column lookup
	 * throws. If the stored value is NULL, the result is null, not "".
	 */
	public String getLastAdTime()
	{
		Cursor c=query("ad", null, 
				null, null,null, null, null, null);
		int n = c.getCount();
		String adtime="";
		if (n>0)
		{

			try {
				c.moveToFirst();
				adtime=c.getString(c.getColumnIndexOrThrow("ad_lasttime"));
				// 获取第一条的最后更新时间
			} catch (Exception e) {
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		else
		{
			c.close();
		}
		return adtime;
	}
	

		public boolean insertAuditoriumAction(List<Auditorium> auList) 
		{
			// This delete commits in its own transaction before the inserts begin, so a failed
			// insert leaves no list rows.
			deleteAuditoriumList();
			 	
			try {
				beginTransaction();
				
				String sql = "insert into auditorium(r_id,id,title,time,t_key) values (?,?,?,?,?)";
				SQLiteStatement insert = getWritableDatabase().compileStatement(sql);
				for (int i = 0; i < auList.size(); i++)
				{
					Auditorium au = auList.get(i);
					int index = 1;
					// List rows store their own id as r_id too, and t_key 0 marks them as list
					// entries.
					insert.bindString(index++, au.getId());
					insert.bindString(index++, au.getId());
					insert.bindString(index++, au.getTitle());
					insert.bindString(index++, au.getTime());
					insert.bindLong(index++, 0);
					insert.execute();
				}
				insert.close();
				setTransactionSuccessful();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				endTransaction();
			}
		}
		
		public boolean insertAuditoriumProAction(String r_id , List<Auditorium> auList) 
		{
			// Only detail rows under this r_id are replaced. List rows and other r_id groups stay
			// as they are.
			deleteAuditoriumProList(r_id);
			try {
				beginTransaction();
				String sql = "insert into auditorium(r_id,id,title,time,orator,orator_intro,video_intro,video_url,t_key) values (?,?,?,?,?,?,?,?,?)";
				SQLiteStatement insert = getWritableDatabase().compileStatement(sql);
				for (int i = 0; i < auList.size(); i++)
				{
					Auditorium au = auList.get(i);
					int index = 1;
					insert.bindString(index++, r_id);
					insert.bindString(index++, au.getId());
					insert.bindString(index++, au.getTitle());
					insert.bindString(index++, au.getTime());
					insert.bindString(index++, au.getOrator());
					insert.bindString(index++, au.getOrator_intro());
					insert.bindString(index++, au.getVideo_intro());
					insert.bindString(index++, au.getVideo_url());
					// t_key 1 marks these rows as detail entries for getAuditoriumProList.
					insert.bindLong(index++, 1);
					insert.execute();
				}
				insert.close();
				setTransactionSuccessful();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				endTransaction();
			}
		}
		
		/**
		 * Only id, title and time are read. The orator and video fields of list rows stay unset.
		 */
		public List<Auditorium> getAuditoriumList()
		{
			Cursor cursor = getReadableDatabase().query("auditorium",
					null,"t_key = 0" ,
					null, null, null, null);
			
			int rowNum = cursor.getCount();
			List<Auditorium> auList = new ArrayList<Auditorium>(rowNum);
			Log.i("getAuditoriumList", "rowNum  ==  "+rowNum);
			if (rowNum != 0)
			{
				cursor.moveToFirst();
				for (int i = 0; i < rowNum; i++)
				{
					CursorHelper ch = new CursorHelper(cursor);
					Auditorium au = new Auditorium();
					au.setId(ch.getString("id"));
					au.setTitle(ch.getString("title"));
					au.setTime(ch.getString("time"));
					auList.add(au);
					cursor.moveToNext();
				}
				cursor.close();
				return auList;
			}
			cursor.close();
			return auList;
		}
		
		/**
		 * Returns the t_key 1 rows stored for r_id. The list is empty when none exist.
		 */
		public List<Auditorium> getAuditoriumProList(String r_id)
		{
			Cursor cursor = getReadableDatabase().query("auditorium", null, "t_key = 1 and r_id =?", new String[]{r_id}, null, null, null);
			int rowNum = cursor.getCount();
			List<Auditorium> auList = new ArrayList<Auditorium>(rowNum);
			if (rowNum != 0)
			{
				cursor.moveToFirst();
				for (int i = 0; i < rowNum; i++)
				{
					CursorHelper ch = new CursorHelper(cursor);
					Auditorium au = new Auditorium();
					au.setId(ch.getString("id"));
					au.setTitle(ch.getString("title"));
					au.setTime(ch.getString("time"));
					au.setOrator(ch.getString("orator"));
					au.setOrator_intro(ch.getString("orator_intro"));
					au.setVideo_intro(ch.getString("video_intro"));
					au.setVideo_url(ch.getString("video_url"));
					auList.add(au);
					cursor.moveToNext();
				}
				cursor.close();
				return auList;
			}
			cursor.close();
			return auList;
		}
		
		/**
		 * Returns the number of list rows deleted, or -1 on a caught exception.
		 */
		public int deleteAuditoriumList() 
		{
			 int num = -1 ;
			try {
				beginTransaction();
				num = getWritableDatabase().delete("auditorium",
						"t_key=0", null);
				setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			} finally {
				endTransaction();
			}
			 return num;
		}
		

		/**
		 * Returns -1 on failure, otherwise the number of detail rows removed for r_id.
		 */
		public int deleteAuditoriumProList(String r_id) 
		{
			 int num = -1 ;
			try {
				beginTransaction();
				num = getWritableDatabase().delete("auditorium",
						"t_key=1 and r_id = ?", new String[] { r_id });
				setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			} finally {
				endTransaction();
			}
			 return num;
		}
		
		
		/**
		 * Inserts one row. cornerelational has no unique key, so the same short_dn can be stored
		 * more than once.
		 */
		public boolean insertCornetRelational(String short_d , String name  ,int type ,
				String class_name)
		{
			try {
				beginTransaction();
				
				String sql = "insert into cornerelational(short_dn,name,type,class_name) values (?,?,?,?)";
				SQLiteStatement insert = getWritableDatabase().compileStatement(sql);

				int index = 1;
				insert.bindString(index++, short_d);
				insert.bindString(index++, name);
				insert.bindLong(index++, type);
				insert.bindString(index++, class_name);
				insert.execute();

				insert.close();
				setTransactionSuccessful();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				endTransaction();
			}
		}
		
		/**
		 * 删除所有通各关系表
		 * @return
		 */
		public int deleteCornetRelation() 
		{
			 // Deletes every relation row. The result is -1 when an exception is caught.
			 int num = -1 ;
			try {
				beginTransaction();
				num = getWritableDatabase().delete("cornerelational", null, null);
				setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			} finally {
				endTransaction();
			}
			 return num;
		}
		
		/**
		 * Returns the first row the cursor gives for short_dn, or null when any exception is
		 * thrown. The cursor is closed in finally on every path.
		 */
		public CornetRelationRet queryCornetRelationByDn(String short_dn) 
		{
			Cursor cursor = null;
			try {
				cursor = query("cornerelational", null, "short_dn =?", 
						new String[]{short_dn},
						null, null, null, null);
				cursor.moveToFirst();
				return CornetRelationRet.fromCursorHelper(new CursorHelper(cursor));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	
}
