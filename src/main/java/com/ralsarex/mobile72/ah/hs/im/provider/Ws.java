/*
 * Declares the names that the message provider and its users share: the authority, both tables'
 * URIs, columns and create statements, and the codes for chat type, message type and sending
 * status. ChatService writes message rows with these names, and WsProvider builds its tables and
 * URI matcher from them.
 */
package com.ralsarex.mobile72.ah.hs.im.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 聊天消息库的约定（WsProvider）。
 * Two tables, both kept per account (account_name): every message sent or received, and one
 * thread per conversation (account, buddy_id, chat_type) holding the conversation's last message
 * and its unread count. The provider keeps the thread up to date when a message is inserted or its
 * sending status changes.
 */
public final class Ws {

    /**
     * Both CONTENT_URIs and WsProvider's URI matcher are built from this authority, which must
     * match the one the provider is registered under.
     */
    public static final String AUTHORITY = "com.ralsarex.mobile72.ah.hs.ws";

    /** chat_type: 一对一聊天，buddy_id 为联系人 id */
    public static final int CHAT_TYPE_SINGLE = 0;
    /** chat_type: 工作群聊天，buddy_id 为群 id，user_id 为发送人 */
    public static final int CHAT_TYPE_GROUP = 1;

    /** msg_type: 文字（可含表情代码） */
    public static final int MSG_TYPE_TEXT = 1;
    /** msg_type: 语音，msg_body 为文件地址，msg_media_length 为秒数 */
    public static final int MSG_TYPE_AUDIO = 2;
    /** msg_type: 图片，msg_body 为图片地址 */
    public static final int MSG_TYPE_PIC = 3;

    /** msg_outbound_status of a sent message: waiting for the server's answer */
    public static final int STATUS_SENDING = 0;
    /**
     * STATUS_SENT means the server answered the send with code 1; received rows are stored with it
     * too.
     */
    public static final int STATUS_SENT = 1;
    /**
     * STATUS_FAILED covers four cases: the server refused, the write failed, the connection ended
     * before an answer, or there was no connection at send time.
     */
    public static final int STATUS_FAILED = 2;

    private Ws() {
    }

    /** Columns both tables have. */
    public interface MessageColumns extends BaseColumns {
        String ACCOUNT_NAME = "account_name";
        /** the contact (chat_type 0) or the work group (chat_type 1) */
        String BUDDY_ID = "buddy_id";
        String CHAT_TYPE = "chat_type";
        /** the sender */
        String USER_ID = "user_id";
        /** the id sender and server give the message */
        String MSG_ID = "msg_id";
        String MSG_BODY = "msg_body";
        String MSG_TYPE = "msg_type";
        /** 1 received, 0 sent */
        String MSG_IS_INBOUND = "msg_is_inbound";
        /**
         * Holds one of the STATUS_ codes. WsProvider's update trigger copies a change of it to the
         * thread row.
         */
        String MSG_OUTBOUND_STATUS = "msg_outbound_status";
        /** ms; for a received message the sender's time */
        String MSG_SENT_TIME = "msg_sent_time";
        /** ms; for a sent message the time it was written */
        String MSG_RECEIVE_TIME = "msg_receive_time";
    }

    /**
     * The provider's insert trigger creates and fills these rows, each copying the columns of its
     * conversation's last inserted message.
     */
    public static final class ThreadTable implements MessageColumns {
        public static final String TABLE_NAME = "threads";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

        /**
         * The insert trigger adds msg_is_inbound to this counter, so a received message adds one
         * and a sent one adds nothing.
         */
        public static final String UNREAD_COUNT = "unread_count";

        /** One row per conversation; unread_count counts the received messages not yet seen. */
        static final String CREATE_TABLE_SQL = "create table " + TABLE_NAME + "(" + _ID
                + " integer primary key autoincrement," + ACCOUNT_NAME + " text not null," + BUDDY_ID
                + " integer," + CHAT_TYPE + " integer," + USER_ID + " integer," + MSG_ID + " text,"
                + MSG_BODY + " text," + MSG_TYPE + " integer," + MSG_IS_INBOUND + " integer,"
                + MSG_OUTBOUND_STATUS + " integer," + MSG_SENT_TIME + " integer," + MSG_RECEIVE_TIME
                + " integer," + UNREAD_COUNT + " integer default 0,unique(" + ACCOUNT_NAME + ","
                + BUDDY_ID + "," + CHAT_TYPE + "));";
    }

    /**
     * Holds one row per message sent or received. A row's status change is found by account_name
     * and msg_id.
     */
    public static final class MessageTable implements MessageColumns {
        public static final String TABLE_NAME = "messages";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

        /** seconds of a voice message */
        public static final String MSG_MEDIA_LENGTH = "msg_media_length";

        /**
         * msg_media_length defaults to 0, so rows that never set it, such as sent text, hold 0.
         */
        static final String CREATE_TABLE_SQL = "create table " + TABLE_NAME + "(" + _ID
                + " integer primary key autoincrement," + ACCOUNT_NAME + " text not null," + BUDDY_ID
                + " integer," + CHAT_TYPE + " integer," + USER_ID + " integer," + MSG_ID + " text,"
                + MSG_BODY + " text," + MSG_TYPE + " integer," + MSG_IS_INBOUND + " integer,"
                + MSG_OUTBOUND_STATUS + " integer," + MSG_SENT_TIME + " integer," + MSG_RECEIVE_TIME
                + " integer," + MSG_MEDIA_LENGTH + " integer default 0);";
    }
}
