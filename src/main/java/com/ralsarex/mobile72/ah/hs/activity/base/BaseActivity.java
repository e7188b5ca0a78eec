/*
 * Base screen for the app: on create it takes the shared data source, task manager and account
 * manager from the application singleton and registers itself with the task manager for data
 * updates, unregistering in onDestroy so the manager holds no listener past the screen's life.
 * Lifecycle steps are logged, and resume and pause are reported to the Umeng analytics agent.
 * Failed remote requests go through onRequestFail, which turns the carried exception into a toast.
 * The dialog helpers create fragments by class and tag them with the class's simple name, so the
 * same class can later find and dismiss them.
 */
package com.ralsarex.mobile72.ah.hs.activity.base;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.inputmethod.InputMethodManager;

import com.ralsarex.mobile72.ah.hs.AccountManager;
import com.ralsarex.mobile72.ah.hs.Consts;
import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.SchoolApp;
import com.ralsarex.mobile72.ah.hs.data.BaseData;
import com.ralsarex.mobile72.ah.hs.data.RemoteErrorData;
import com.ralsarex.mobile72.ah.hs.datasource.DataSource;
import com.ralsarex.mobile72.ah.hs.exceptions.NetworkNotAvaiableException;
import com.ralsarex.mobile72.ah.hs.exceptions.SchoolException;
import com.ralsarex.mobile72.ah.hs.exceptions.ServerException;
import com.ralsarex.mobile72.ah.hs.fragment.dialog.SchoolDialogFragment;
import com.ralsarex.mobile72.ah.hs.task.TaskManager;
import com.ralsarex.mobile72.ah.hs.utils.L;
import com.ralsarex.mobile72.ah.hs.utils.UIUtilities;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity implements TaskManager.DataUpdateListener, Consts.DATA_TYPE {

	protected SchoolApp mApp;
	protected DataSource mDataSource;
	protected TaskManager mTaskManager;
	protected AccountManager mAccountManager;

	protected void Ld(String msg) {
		L.d(this, msg);
	}

	protected void Lw(String msg) {
		L.w(this, msg);
	}

	protected void Le(String msg) {
		L.e(this, msg);
	}

	protected void Le(Exception e) {
		L.e(this, e);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.d(this, "onCreate()");

		// These are cached once so subclasses and the public getters can use them; the getters
		// return null if called before onCreate.
		mApp = SchoolApp.getInstance();
		mDataSource = mApp.getDataSource();
		mTaskManager = mApp.getTaskManager();
		mAccountManager = mApp.getAccountManager();

		mTaskManager.registerDataListener(this);
	}

	public boolean isNetworkAvailable() {
		return mApp.isNetworkAvailable();
	}

	public DataSource getDataSource() {
		return mDataSource;
	}

	public TaskManager getTaskManager() {
		return mTaskManager;
	}

	public AccountManager getAccountManager() {
		return mAccountManager;
	}

	@Override
	protected void onStart() {
		super.onStart();
		L.d(this, "onStart()");
	}

	@Override
	protected void onResume() {
		super.onResume();
		L.d(this, "onResume()");
		//添加友盟统计
		 MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		L.d(this, "onPause()");
		//添加友盟统计
		 MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		L.d(this, "onStop()");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		L.d(this, "onDestroy()");

		mTaskManager.unregisterDataListener(this);
	}

	/**
	 * 回调接口抽象方法，由该Activity实现
	 */
	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
	}

	/**
	 * 返回错误提示信息
	 * 
	 * @param data
	 */
	protected void onRequestFail(BaseData data) {
		// The data must be a RemoteErrorData or this cast throws ClassCastException. The exception
		// types are tested in this order and the first match wins, so an exception matching none
		// of the three shows nothing.
		RemoteErrorData error = (RemoteErrorData) data;
		Exception exception = error.getException();
		if (exception instanceof NetworkNotAvaiableException) {
			UIUtilities.showToast(this, R.string.network_not_avaiable);
		} else if (exception instanceof ServerException) {
			onServerException((ServerException) exception);
		} else if (exception instanceof SchoolException) {
			onSchoolException((SchoolException) exception);
		}
	}

	protected void onServerException(ServerException e) {
		L.e(this, e);
		UIUtilities.showToast(this, R.string.server_error);
	}

	protected void onSchoolException(SchoolException e) {
		UIUtilities.showToast(this, e.getDesc());
	}

	/**
	 * Hides the soft keyboard of the window that owns the given token; flag 0 asks for no special
	 * hide behaviour.
	 */
	public void hideKeyboard(IBinder token) {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(token, 0);
	}

	public <T extends DialogFragment> T showDialog(Class<T> clazz) {
		return showDialog(clazz, null);
	}

	@SuppressWarnings("unchecked")
	public <T extends DialogFragment> T showDialog(Class<T> clazz, Bundle args) {
		T df = null;
		try {
			// The class needs a public no-argument constructor. Any failure while creating or
			// showing is logged and null is returned, so callers must check the result.
			df = clazz.newInstance();
			df.setArguments(args);
			// The tag is the simple class name that dismissDialog looks up. Two dialogs of the
			// same class share one tag.
			df.show(getSupportFragmentManager(), clazz.getSimpleName());
		} catch (Exception e) {
			L.e(this, e);
			return null;
		}
		return df;
	}

	@SuppressWarnings("unchecked")
	public <T extends SchoolDialogFragment> void dismissDialog(Class<T> clazz) {
		// Only the fragment found under the class's simple name is dismissed. If none is found
		// nothing happens, and a failing dismiss is logged rather than thrown.
		SchoolDialogFragment df = (SchoolDialogFragment) getSupportFragmentManager().findFragmentByTag(clazz.getSimpleName());
		if (df != null) {
			try {
				df.dismiss();
			} catch (Exception e) {
				L.e(this, e);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public <T extends DialogFragment> T showDialogAllowingStateLoss(Class<T> clazz, Bundle args) {
		T df = null;
		try {
			df = clazz.newInstance();
			df.setArguments(args);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(df, clazz.getSimpleName());
			// Committing with state loss lets this run after the activity has saved its state,
			// where a plain commit would throw IllegalStateException. The dialog may then be lost
			// if the activity is recreated.
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
			L.e(this, e);
			return null;
		}
		return df;
	}

}
