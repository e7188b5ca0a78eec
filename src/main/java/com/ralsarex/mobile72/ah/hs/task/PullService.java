package com.ralsarex.mobile72.ah.hs.task;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralsarex.mobile72.ah.hs.Consts;
import com.ralsarex.mobile72.ah.hs.SchoolApp;
import com.ralsarex.mobile72.ah.hs.data.Account;
import com.ralsarex.mobile72.ah.hs.data.BaseData;
import com.ralsarex.mobile72.ah.hs.utils.DateUtils;
import com.ralsarex.mobile72.ah.hs.utils.L;
import com.ralsarex.mobile72.ah.hs.utils.SmsCountUtils;

import java.util.Calendar;

/**
 * 定时拉取未读消息数的服务，由AppNewMsgAlarm定时启动：为当前账号请求本月的通知数，
 * 结果由TaskManager存为最新数量并以60通知各界面，之后服务停止
 */
public class PullService extends Service implements TaskManager.DataUpdateListener {

	private TaskManager mTaskManager;
	private int mStartId;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mTaskManager = SchoolApp.getInstance().getTaskManager();
		mTaskManager.registerDataListener(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mStartId = startId;
		Account account = SchoolApp.getInstance().getAccountManager().getAccount();
		if (account == null) {
			L.w(this, "no account, nothing to pull");
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		L.d(this, "pull counts for " + account.getAccountName());
		mTaskManager.getsmsCount(account.getUserType(), SmsCountUtils.getinstance(getApplicationContext()),
				account.getAccountName(), DateUtils.getSmsMonthRequestFormat(Calendar.getInstance()));
		return START_NOT_STICKY;
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		if (what == Consts.DATA_TYPE.GET_SMS_COUNT) {
			L.d(this, "counts pulled: " + successed);
			if (successed && data != null) // new counts stored: SmsWatcherReceiver weighs them against the read ones
				sendBroadcast(new Intent(SmsWatcherReceiver.ACTION_UNREAD));
			stopSelf(mStartId);
		}
	}

	@Override
	public void onDestroy() {
		mTaskManager.unregisterDataListener(this);
		super.onDestroy();
	}
}
