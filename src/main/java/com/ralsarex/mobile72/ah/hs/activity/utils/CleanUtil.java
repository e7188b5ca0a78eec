/*
 * Cancels an AsyncTask with interruption unless it is null or already finished; a null task counts
 * as finished, so cancelTask returns false for it.
 */
package com.ralsarex.mobile72.ah.hs.activity.utils;

import android.os.AsyncTask;

public class CleanUtil {

	public static boolean cancelTask(AsyncTask<?,?,?> task){
		if(!isAsynctaskFinished(task)){
			return task.cancel(true);
		}
		return false;
	}
	
	public static boolean isAsynctaskFinished(AsyncTask<?,?,?> task){
		return task == null || AsyncTask.Status.FINISHED == task.getStatus();
	}
}
