/*
 * Keeps per-account polling settings in SharedPreferences and stores SmsCount snapshots per
 * account and month through CacheUtil. Each month has two snapshots, an old one and the latest,
 * under keys built by getcachekey plus a suffix. compare turns two snapshots into per-category
 * counts of new items. One instance is shared, and its cache getters, setters and saves are
 * synchronized on it, so a background save waits for them.
 */
package com.ralsarex.mobile72.ah.hs.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralsarex.mobile72.ah.hs.Consts;
import com.ralsarex.mobile72.ah.hs.data.SmsCount;

import java.io.File;

public class SmsCountUtils implements Consts.RATE_SMSCOUNT_NOTICE{
	private Context mContext;
	private static SmsCountUtils instance;
	private static final String CACHE_TYPE_OLD = "smscount_old";
	private static final String CACHE_TYPE_LASTED = "smscount_lasted";
	
	/**
	 * Later calls return the existing instance and ignore their context argument.
	 */
	public static SmsCountUtils getinstance(Context context){
		if(instance == null)
			instance = new SmsCountUtils(context);
		return instance;
	}
	
	private SmsCountUtils(Context context){
		mContext = context;
	}
	
	public int getRateType(String accountname){
		// Settings live in a private preferences file named after the account, such as
		// "acc_pull_setting". The rate type defaults to RATE_15_MIN.
		SharedPreferences sp = mContext.getSharedPreferences(accountname+"_pull_setting", android.content.Context.MODE_PRIVATE);
		return sp.getInt("rate_type", RATE_15_MIN);
	}
	
	public void setRateType(String accountname,int ratetype){
		SharedPreferences sp = mContext.getSharedPreferences(accountname+"_pull_setting", android.content.Context.MODE_PRIVATE);
		sp.edit().putInt("rate_type", ratetype).commit();
	}
	
	public boolean getVoiceType(String accountname){
		SharedPreferences sp = mContext.getSharedPreferences(accountname+"_pull_setting", android.content.Context.MODE_PRIVATE);
		// Voice alerts and shake alerts both default to on when they have never been set.
		return sp.getBoolean("voice_type", true);
	}
	public void setVoiceType(String accountname ,boolean voicetype){
		SharedPreferences sp = mContext.getSharedPreferences(accountname+"_pull_setting", android.content.Context.MODE_PRIVATE);
		sp.edit().putBoolean("voice_type", voicetype).commit();
	}
	
	public boolean getShakeType(String accountname){
		SharedPreferences sp = mContext.getSharedPreferences(accountname+"_pull_setting", android.content.Context.MODE_PRIVATE);
		return sp.getBoolean("shake_type", true);
	}
	public void setShakeType(String accountname,boolean shaketype){
		SharedPreferences sp = mContext.getSharedPreferences(accountname+"_pull_setting", android.content.Context.MODE_PRIVATE);
		sp.edit().putBoolean("shake_type", shaketype).commit();
	}
	/***
	 * 清除缓存
	 * **/
	public int clearCache(String accountname){
		int count =0;
		File dataDir = mContext.getFilesDir();
		if (dataDir != null && dataDir.isDirectory()) {
			try {
				// Deletes each file in the app files directory whose name contains the account
				// name, so account "ab" also removes files of account "abc". Only successful
				// deletions are counted. If listFiles returns null, the exception is caught and
				// the count so far is returned.
				for (File c : dataDir.listFiles()) {
					if (c.getName().contains(accountname) && c.delete())
						count++;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return count;
	}
	
	public boolean isOldExist(String accountname,String yearmonth){
		return CacheUtil.isExistDataCache(mContext, getOldKey(accountname,yearmonth));
	}
	
	public synchronized SmsCount getCountOld(String accountname,String yearmonth) {
		// When CacheUtil.readObject gives null, a new empty SmsCount is returned, so callers never
		// get null.
		SmsCount count = (SmsCount) CacheUtil.readObject(mContext, getOldKey(accountname,yearmonth));
		if (count == null) {
			count = new SmsCount();
		}
		return count;
	}

	public synchronized void setCountOld(boolean newThread , String accountname,String yearmonth, SmsCount count) {
		// With newThread set, the save runs on a fresh thread and this method returns before the
		// data is written. The runnable keeps the same SmsCount reference, and its savecache call
		// waits for this instance's lock.
		if (newThread) {
			new Thread(new saveRunable(count, getOldKey(accountname,yearmonth))).start();
		} else {
			savecache(count, getOldKey(accountname,yearmonth));
		}
	}
	

	public synchronized SmsCount getCountLasted(String accountname,String yearmonth) {
		SmsCount count = (SmsCount) CacheUtil.readObject(mContext, getLastedKey(accountname,yearmonth));
		if (count == null) {
			count = new SmsCount();
		}
		return count;
	}

	public synchronized void setCountLasted(boolean newThread ,String accountname,String yearmonth, SmsCount count) {
		if (newThread) {
			new Thread(new saveRunable(count, getLastedKey(accountname,yearmonth))).start();
		} else {
			savecache(count, getLastedKey(accountname,yearmonth));
		}
	}
	
	private class saveRunable implements Runnable {
		private SmsCount count;

		private String key;

		public saveRunable(SmsCount count, String key) {
			this.key = key;
			this.count = count;
		}

		@Override
		public void run() {
			savecache(count, key);
		}
	}

	private synchronized void savecache(SmsCount count, String key) {
		CacheUtil.saveObject(mContext, count, key);
	}

	public static String getOldKey(String accountname,String yearmonth){
		// Example: getOldKey("acc", "m1") gives "acc_m1_smscount_old".
		return getcachekey(accountname, yearmonth)+"_"+CACHE_TYPE_OLD;
	}
	public static String getLastedKey(String accountname,String yearmonth){
		return getcachekey(accountname, yearmonth)+"_"+CACHE_TYPE_LASTED;
	}
	
	public static String getcachekey(String accountname,String yearmonth){
		StringBuffer sb = new StringBuffer();
		// A null part is left out together with its separator: (null, "m1") gives "_m1", and
		// ("acc", null) gives "acc".
		if(accountname != null)
			sb.append(accountname);
		if(yearmonth != null)
			sb.append("_").append(yearmonth);
		return sb.toString();
	}
	
	public static SmsCount.SmsCountDelta compare(SmsCount oldcount,SmsCount newCount){
		SmsCount.SmsCountDelta delta = new SmsCount.SmsCountDelta();
		// If either snapshot is null, the new delta is returned just as it was created.
		if(oldcount != null && newCount != null){
			delta.homemsg_delta = compare(oldcount.getHomemsg_count(), newCount.getHomemsg_count());
			delta.jobmsg_delta = compare(oldcount.getJobmsg_count(), newCount.getJobmsg_count());
			delta.notice_delta = compare(oldcount.getNotice_count(), newCount.getNotice_count());
			delta.score_delta = compare(oldcount.getScore_count(), newCount.getScore_count());
			delta.safemsg_delta = compare(oldcount.getSafemsg_count(), newCount.getSafemsg_count());
		}
		return delta;
	}
	
	public static int compare(int oldcount,int newCount){
		int count = newCount;
		// -1 marks an old count that was never set, so the whole new count counts as new.
		// Otherwise only growth counts: old 3 and new 5 give 2, old 5 and new 3 give 0, and old -1
		// and new 4 give 4.
		if(oldcount != -1)
			count = (oldcount < newCount) ? (newCount - oldcount) : 0;
		return count;
	}
}
