package com.ralsarex.mobile72.ah.hs.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralsarex.mobile72.ah.hs.Consts;
import com.ralsarex.mobile72.ah.hs.task.PullService;

/**
 * 应用未读消息定时提醒类
 */
public class AppNewMsgAlarm implements Consts.RATE_SMSCOUNT_NOTICE {
	private static long MIN = 60 * 1000; // 一分钟
	public static int UN_READER = 0;

	public static final int REQ_CODE = 100;

	/**
	 * 根据提醒频率设置或取消定时拉取
	 * */
	public static void updateAlarm(Context context, String accountname) {
		int rateType = SmsCountUtils.getinstance(context.getApplicationContext())
				.getRateType(accountname);

		long mins = -1;
		switch (rateType) {
		/* 15分钟提醒一次 */
		case RATE_15_MIN:
			mins = 15 * MIN;
			break;
		/* 通知提醒功能关闭 */
		default:
			break;
		}

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		
		PendingIntent pi = PendingIntent.getService(context, REQ_CODE,
				 new Intent(context, PullService.class),
				 Intent.FLAG_ACTIVITY_NEW_TASK);

		if (mins != -1) {
			am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
					mins, pi);
		} else {
			am.cancel(pi);
		}
	}

	/**
	 * 停止定时
	 */
	public static void stopAlarm(Context context) {

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		PendingIntent pi = PendingIntent.getService(context, REQ_CODE,
				 new Intent(context, PullService.class),
				 Intent.FLAG_ACTIVITY_NEW_TASK);

		am.cancel(pi);

	}

}
