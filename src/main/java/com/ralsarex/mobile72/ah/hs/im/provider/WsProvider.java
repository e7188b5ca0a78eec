/*
 * Serves the two chat tables from one SQLite database through a content provider. Each URI maps to
 * a table name, and query, insert, update and delete run directly on that table with the caller's
 * selection. Triggers created with the database keep each conversation's thread row in step with
 * its messages, so callers write only message rows. After any change that touched rows it notifies
 * the table's URI, and for messages the threads URI too; cursors from query are registered on
 * their URI so they hear of these changes.
 */
package com.ralsarex.mobile72.ah.hs.im.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.ralsarex.mobile72.ah.hs.im.provider.Ws.MessageTable;
import com.ralsarex.mobile72.ah.hs.im.provider.Ws.ThreadTable;
import com.ralsarex.mobile72.ah.hs.utils.L;

/**
 * 聊天消息库（Ws.ThreadTable、Ws.MessageTable）。
 * A message inserted here also writes its conversation's thread row (created on the first
 * message): the last message's body, type, sender, direction, status and times, and one more
 * unread for a received message. A change of a message's sending status reaches the thread when
 * that message is the thread's last. Observers of a table's CONTENT_URI hear of every change; a
 * change of the messages is also one of the threads.
 */
public class WsProvider extends ContentProvider {

    private static final String DATABASE_NAME = "ws.db";
    private static final int DATABASE_VERSION = 1;

    private static final int THREADS = 1;
    private static final int MESSAGES = 2;

    /**
     * Matches only the two bare table paths. A URI with an appended id, such as the one insert
     * returns, is NO_MATCH, and table() rejects it.
     */
    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sMatcher.addURI(Ws.AUTHORITY, ThreadTable.TABLE_NAME, THREADS);
        sMatcher.addURI(Ws.AUTHORITY, MessageTable.TABLE_NAME, MESSAGES);
    }

    private DbHelper mHelper;

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(ThreadTable.CREATE_TABLE_SQL);
            db.execSQL(MessageTable.CREATE_TABLE_SQL);
            // Indexes the conversation key that a conversation's messages are selected by.
            db.execSQL("create index messages_buddy on messages(account_name,buddy_id,chat_type)");
            // insert or ignore creates the thread row only on a conversation's first message,
            // because the unique key on account, buddy and chat type turns later inserts into
            // no-ops. The update then copies this message into the row and adds msg_is_inbound to
            // unread_count. Example: two received messages and then one sent give 1 + 1 + 0 = 2.
            db.execSQL("create trigger message_insert after insert on messages begin"
                    + " insert or ignore into threads(account_name,buddy_id,chat_type,unread_count)"
                    + " values(new.account_name,new.buddy_id,new.chat_type,0);"
                    + " update threads set user_id=new.user_id,msg_id=new.msg_id,msg_body=new.msg_body,"
                    + "msg_type=new.msg_type,msg_is_inbound=new.msg_is_inbound,"
                    + "msg_outbound_status=new.msg_outbound_status,msg_sent_time=new.msg_sent_time,"
                    + "msg_receive_time=new.msg_receive_time,unread_count=unread_count+ifnull(new.msg_is_inbound,0)"
                    + " where account_name=new.account_name and buddy_id=new.buddy_id and chat_type=new.chat_type;"
                    + " end;");
            // Fires only when msg_outbound_status is among the updated columns. It touches the
            // thread only while the thread's msg_id is this message's, meaning it is still the
            // conversation's last message, so a status change of an older message leaves the
            // thread alone.
            db.execSQL("create trigger message_status after update of msg_outbound_status on messages begin"
                    + " update threads set msg_outbound_status=new.msg_outbound_status"
                    + " where account_name=new.account_name and buddy_id=new.buddy_id and chat_type=new.chat_type"
                    + " and msg_id=new.msg_id;"
                    + " end;");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        mHelper = new DbHelper(getContext());
        // SQLiteOpenHelper opens the database on the first query or write, not here.
        return true;
    }

    private static String table(Uri uri) {
        switch (sMatcher.match(uri)) {
        case THREADS:
            return ThreadTable.TABLE_NAME;
        case MESSAGES:
            return MessageTable.TABLE_NAME;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.ralsarex." + table(uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor c = mHelper.getReadableDatabase().query(table(uri), projection, selection,
                selectionArgs, null, null, sortOrder);
        // The cursor watches the URI it was queried with, so a notifyChange on that table's URI
        // reaches it.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure instead of throwing; the caller then gets
        // null and no notification is sent.
        if (id < 0) {
            L.w(this, "insert failed: " + uri + " " + values);
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        // Observers hear only of updates that touched rows, so an ack whose msg_id matches nothing
        // notifies no one.
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        // Message changes also reach thread observers, because the triggers may have changed
        // thread rows in the same statement.
        if (sMatcher.match(uri) == MESSAGES) {
            getContext().getContentResolver().notifyChange(ThreadTable.CONTENT_URI, null);
        }
    }
}
