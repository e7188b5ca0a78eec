package com.ralsarex.mobile72.ah.hs.task;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.SchoolApp;
import com.ralsarex.mobile72.ah.hs.data.Account;
import com.ralsarex.mobile72.ah.hs.data.SmsCount;
import com.ralsarex.mobile72.ah.hs.utils.AppNewMsgAlarm;
import com.ralsarex.mobile72.ah.hs.utils.DateUtils;
import com.ralsarex.mobile72.ah.hs.utils.L;
import com.ralsarex.mobile72.ah.hs.utils.SmsCountUtils;

import java.util.Calendar;

/**
 * 未读消息提醒：由WatcherRecever在应用启动时注册。
 * PullService取到新的短信数后发出ACTION_UNREAD，用户按Home键离开时系统发出CLOSE_SYSTEM_DIALOGS；
 * 两种情况都比较本月的最新数与已读数（SmsCountUtils的lasted与old），
 * 有新消息时在通知栏提醒"您有N条新消息"（点开进入应用），没有时撤掉提醒。
 * 新消息数记在AppNewMsgAlarm.UN_READER。
 */
public class SmsWatcherReceiver extends BroadcastReceiver {

    public static final String ACTION_UNREAD = "com.ralsarex.mobile72.ah.hs.task.sms_unreader_action";

    private static final int NOTIFY_ID = 1001;
    private static final String CHANNEL = "sms_unread";

    @Override
    public void onReceive(Context context, Intent intent) {
        Account account = SchoolApp.getInstance().getAccountManager().getAccount();
        if (account == null) {
            return;
        }
        String month = DateUtils.getSmsMonthRequestFormat(Calendar.getInstance());
        SmsCountUtils counts = SmsCountUtils.getinstance(context.getApplicationContext());
        SmsCount.SmsCountDelta delta = SmsCountUtils.compare(counts.getCountOld(account.getAccountName(), month),
                counts.getCountLasted(account.getAccountName(), month));
        AppNewMsgAlarm.UN_READER = delta.homemsg_delta + delta.jobmsg_delta;
        L.d(this, intent.getAction() + ": unread " + AppNewMsgAlarm.UN_READER);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (AppNewMsgAlarm.UN_READER <= 0) {
            nm.cancel(NOTIFY_ID);
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.sms_unread_format, AppNewMsgAlarm.UN_READER))
                .setAutoCancel(true);
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE));
        }
        nm.notify(NOTIFY_ID, builder.build());
    }
}
