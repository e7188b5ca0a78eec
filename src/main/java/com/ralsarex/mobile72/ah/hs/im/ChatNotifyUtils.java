/*
 * Posts chat-message notifications and tracks which conversation is on screen. setDefaultSettings
 * seeds the per-account switches. The conversation screen reports itself through setShowingChat,
 * which also clears that conversation's notification. notifyMessage skips the message when
 * notifications are off or its conversation is showing. Otherwise it builds a title from the
 * stored contact and group and picks text by message kind. It posts under an id derived from the
 * conversation, so newer messages replace older ones.
 */
package com.ralsarex.mobile72.ah.hs.im;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.SchoolApp;
import com.ralsarex.mobile72.ah.hs.activity.NewChatActivity;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.ClazzWorkContact;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.ClazzWorkContactGroup;
import com.ralsarex.mobile72.ah.hs.datasource.DataSource;
import com.ralsarex.mobile72.ah.hs.im.bean.ChatMessage;
import com.ralsarex.mobile72.ah.hs.im.provider.Ws;

/**
 * 聊天消息提醒。
 * Per-account settings live in the preferences file "<accountname>_chat_setting" (as the SMS
 * reminder's live in "<accountname>_pull_setting"): notify, sound, vibrate. A received message
 * gets a notification unless its conversation is on screen.
 */
public class ChatNotifyUtils {

    private static final String KEY_NOTIFY = "chat_notify";
    private static final String KEY_SOUND = "chat_sound";
    /**
     * Defaults elsewhere are true, so a missing key behaves like an enabled switch.
     */
    private static final String KEY_VIBRATE = "chat_vibrate";

    /** The conversation on screen (NewChatActivity between onResume and onPause), or none. */
    private static long sShowingBuddyId = -1;
    /**
     * Shared by all threads; read and written only inside synchronized methods on this class.
     */
    private static int sShowingChatType = -1;

    private static SharedPreferences getSettings(Context context, String accountName) {
        return context.getSharedPreferences(accountName + "_chat_setting", Context.MODE_PRIVATE);
    }

    /**
     * 登录时写入默认提醒设置（提醒、声音、振动都打开）；已有的设置不变
     */
    public static void setDefaultSettings(Context context, String accountName) {
        SharedPreferences sp = getSettings(context, accountName);
        SharedPreferences.Editor editor = sp.edit();
        for (String key : new String[] { KEY_NOTIFY, KEY_SOUND, KEY_VIBRATE }) {
            // Keys already present keep the user's choice; only missing ones are set to true.
            if (!sp.contains(key)) {
                editor.putBoolean(key, true);
            }
        }
        // commit writes synchronously, so the defaults are on disk before login proceeds.
        editor.commit();
    }

    /**
     * Called by the conversation screen: buddyId -1 when it leaves the screen. Showing a
     * conversation removes its notification.
     */
    public static synchronized void setShowingChat(Context context, long buddyId, int chatType) {
        sShowingBuddyId = buddyId;
        sShowingChatType = chatType;
        // Negative ids mean nothing is showing, so there is no notification to cancel.
        if (buddyId >= 0) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(notificationId(buddyId, chatType));
        }
    }

    private static synchronized boolean isShowing(long buddyId, int chatType) {
        return sShowingBuddyId == buddyId && sShowingChatType == chatType;
    }

    private static int notificationId(long buddyId, int chatType) {
        // Example: buddy 7 gives 14 for chatType 0 and 15 for chatType 1. Ids stay distinct across
        // conversations only while chatType is 0 or 1 and buddyId * 2 fits in an int.
        return (int) (buddyId * 2 + chatType);
    }

    /**
     * Notifies a received message as the account's settings say: title the sender (and the group),
     * text the message; a tap opens the conversation. One notification per conversation.
     */
    public static void notifyMessage(Context context, String accountName, ChatMessage msg) {
        SharedPreferences sp = getSettings(context, accountName);
        // A message for the conversation on screen is dropped here; the screen already shows it.
        if (!sp.getBoolean(KEY_NOTIFY, true) || isShowing(msg.getBuddyId(), msg.getChat_type())) {
            return;
        }
        DataSource ds = SchoolApp.getInstance().getDataSource();
        ClazzWorkContact sender = ds.getContactById(accountName, msg.getFrom());
        // An unknown sender falls back to a generic title.
        String title = sender != null ? sender.name : context.getString(R.string.new_chat_message);
        if (msg.getChat_type() == Ws.CHAT_TYPE_GROUP) {
            ClazzWorkContactGroup group = ds.getContactGroupById(accountName, msg.getBuddyId());
            if (group != null) {
                // For example, sender "张老师" in group "高一1班" gives the title "张老师（高一1班）".
                title = title + "（" + group.group_name + "）";
            }
        }
        String text;
        // Audio and picture messages show a fixed label instead of their body.
        switch (msg.getMsg_type()) {
        case Ws.MSG_TYPE_AUDIO:
            text = context.getString(R.string.audio);
            break;
        case Ws.MSG_TYPE_PIC:
            text = context.getString(R.string.pic);
            break;
        default:
            text = msg.getBody();
            break;
        }
        int id = notificationId(msg.getBuddyId(), msg.getChat_type());
        Intent intent = NewChatActivity.getIntent(context, msg.getBuddyId(), "", msg.getChat_type(), 1);
        // Needed because the context may not be an activity, and starting an activity from such a
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int defaults = 0;
        if (sp.getBoolean(KEY_SOUND, true)) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (sp.getBoolean(KEY_VIBRATE, true)) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        Notification n = new Notification.Builder(context)
                .setSmallIcon(R.drawable.chat_notify)
                .setTicker(context.getString(R.string.message_ticker_format, title, text))
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setDefaults(defaults)
                .setAutoCancel(true)
                .getNotification();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reusing the conversation's id replaces its earlier notification instead of stacking
        // another.
        nm.notify(id, n);
    }
}
