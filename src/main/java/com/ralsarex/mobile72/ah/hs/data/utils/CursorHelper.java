/*
 * Wraps a cursor so that row mappers can read its current row by column name.
 */
package com.ralsarex.mobile72.ah.hs.data.utils;

import android.database.Cursor;

/**
 * Reads the cursor's current row by column name. It neither moves nor closes the cursor. A column
 * the query did not return reads as null or 0, so one row mapper can serve tables that lack some
 * columns.
 */
public class CursorHelper {

	private final Cursor mCursor;

	public CursorHelper(Cursor cursor) {
		mCursor = cursor;
	}

	public String getString(String column) {
		// getColumnIndex returns -1 for an unknown column, which is what the index < 0 checks
		// below test.
		int index = mCursor.getColumnIndex(column);
		return index < 0 ? null : mCursor.getString(index);
	}

	public int getInt(String column) {
		int index = mCursor.getColumnIndex(column);
		return index < 0 ? 0 : mCursor.getInt(index);
	}

	public long getLong(String column) {
		int index = mCursor.getColumnIndex(column);
		return index < 0 ? 0 : mCursor.getLong(index);
	}
}
