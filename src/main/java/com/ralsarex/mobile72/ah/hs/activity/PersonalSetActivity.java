/*
 * Settings screen whose rows open the new-notice and change-password screens or start a background
 * cache clear. The clear goes through a clearCacheTask: clearCache starts one only when no earlier
 * task is pending or running, and doInBackground wipes the current account's stored data, its SMS
 * count cache and the image loader's caches. Toasts on the UI thread mark when the clear starts
 * and when it ends.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.hs.utils.SmsCountUtils;
import com.ralsarex.mobile72.ah.hs.utils.UIUtilities;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 设置界面
 */

public class PersonalSetActivity extends SchoolActivity implements
		View.OnClickListener {

	private RelativeLayout newNotice;
	private RelativeLayout modifyPass;
	private RelativeLayout clearCache;
	private RelativeLayout prePhone;

	/**
	 * Keeps the last cache-clearing task so that clearCache can check its status and avoid
	 * overlapping runs.
	 */
	private clearCacheTask mclearCacheTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set);

		setTitleInfo(R.string.pers_set);
		hideRightView();

		newNotice = (RelativeLayout) findViewById(R.id.set_new_notice);
		modifyPass = (RelativeLayout) findViewById(R.id.set_modify_pass);
		clearCache = (RelativeLayout) findViewById(R.id.set_clear_cache);

		newNotice.setOnClickListener(this);
		modifyPass.setOnClickListener(this);
		clearCache.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each click is dispatched by view id: a row either opens another screen or starts the
		// cache clear.
		int id = v.getId();
		switch (id) {
		case R.id.set_new_notice:
			Intent intent = new Intent(this, NewNoticeActivity.class);
			startActivity(intent);
			break;
		case R.id.set_modify_pass:
			Intent i = new Intent(this, ChangePasswordActivity.class);
			startActivity(i);
			break;
		case R.id.set_clear_cache:
			clearCache();
			break;
		case R.id.set_pre_phone:
			Intent intent1 = new Intent(this, UserSetActivity.class);
			startActivity(intent1);
			break;
		}

	}

	private void clearCache() {
		// A task is started only when none exists or the last one is FINISHED, so taps during a
		// PENDING or RUNNING task are ignored without a toast. A new instance is needed each time
		// because an AsyncTask can be executed only once.
		if (mclearCacheTask == null
				|| mclearCacheTask.getStatus() == AsyncTask.Status.FINISHED) {
			UIUtilities.showToast(this, R.string.clearcache_now);
			mclearCacheTask = new clearCacheTask();
			mclearCacheTask.execute();
		}
	}

	/**
	 * 清除缓存的异步任务
	 */
	private class clearCacheTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread, and both clears use the current account name, so only this
			// account's stored data and SMS counts are removed.
			mDataSource.deleteDataByAccountName(getAccountManager()
					.getAccount().getAccountName());
			SmsCountUtils.getinstance(getApplicationContext()).clearCache(
					getAccountManager().getAccount().getAccountName());
			// Unlike the two clears above, these image caches are not per account: memory and disk
			// copies of every loaded image are dropped.
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiscCache();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			UIUtilities.showToast(PersonalSetActivity.this,
					R.string.clearcache_finished);
		}
	}
}
