/*
 * Small helpers for writing rows into SQLite.
 */
package com.ralsarex.mobile72.ah.hs.datasource.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class DBUtils {

	/**
	 * Inserts the row, replacing any row that clashes with it on a unique column (account_name in
	 * account, smsid in smsnotice). Returns the new row id, or -1 on failure.
	 */
	public static long replaceValues(SQLiteDatabase db, String table, ContentValues cv) {
		// On a conflict SQLite deletes the old row before inserting, so the row id can change.
		return db.replace(table, null, cv);
	}
}
