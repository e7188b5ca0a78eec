package com.ralsarex.mobile72.ah.hs.task;

import android.content.Context;
import android.content.IntentFilter;

import com.ralsarex.mobile72.ah.hs.utils.L;

public class WatcherRecever {

	private SmsWatcherReceiver mRecevier ;
	private IntentFilter mFilter = new IntentFilter();
	private static Context mContext;
	private static WatcherRecever mWatcher = new WatcherRecever();
	
	private WatcherRecever() {
		mFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
		mFilter.addAction("com.ralsarex.mobile72.ah.hs.task.sms_unreader_action");
	}
	
	public static WatcherRecever instances(Context context) {
		mContext = context;
		return mWatcher ;
	}
	
	public void registRecever(){
		
		mRecevier = new SmsWatcherReceiver() ;
		
		if(mRecevier != null){
			L.w(this, "registRecever ...");
			mContext.registerReceiver(mRecevier, mFilter);
		}
		
	}
	
	public void unregistRecever(){
		if(mRecevier != null){
			L.w(this, "unregistRecever ...");
			mContext.unregisterReceiver(mRecevier);
		}		
	}
}
