/*
 * Base fragment for the app's screens. At construction it takes the task manager, account manager
 * and data source from the SchoolApp singleton. It listens for task manager updates from onCreate
 * until onDetach or onDestroy. Most Activity-style calls (dialogs, toasts, intents, results,
 * system services) are forwarded to the hosting SchoolActivity. Failed requests go through
 * onRequestFail, which picks a handler by exception type, and the account helpers read the current
 * account and throw when none is held.
 */
package com.ralsarex.mobile72.ah.hs.fragment;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;

import com.ralsarex.mobile72.ah.hs.AccountManager;
import com.ralsarex.mobile72.ah.hs.Consts;
import com.ralsarex.mobile72.ah.hs.ISchoolComponent;
import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.SchoolApp;
import com.ralsarex.mobile72.ah.hs.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.hs.data.Account;
import com.ralsarex.mobile72.ah.hs.data.BaseData;
import com.ralsarex.mobile72.ah.hs.data.RemoteErrorData;
import com.ralsarex.mobile72.ah.hs.datasource.DataSource;
import com.ralsarex.mobile72.ah.hs.exceptions.NetworkNotAvaiableException;
import com.ralsarex.mobile72.ah.hs.exceptions.SchoolException;
import com.ralsarex.mobile72.ah.hs.exceptions.ServerException;
import com.ralsarex.mobile72.ah.hs.exceptions.TokenExpiresException;
import com.ralsarex.mobile72.ah.hs.fragment.dialog.SchoolDialogFragment;
import com.ralsarex.mobile72.ah.hs.task.TaskManager;
import com.ralsarex.mobile72.ah.hs.utils.L;
import com.ralsarex.mobile72.ah.hs.utils.UIUtilities;

public class SchoolFragment extends Fragment implements ISchoolComponent, TaskManager.DataUpdateListener,
        Consts.DATA_TYPE {

    protected SchoolApp mSchoolApp;
    protected TaskManager mTaskManager;
    protected AccountManager mAccountManager;
    protected DataSource mDataSource;
    protected int theme = -1;

    /**
     * Request code that startActivity attaches to every launch, so results of plain starts arrive
     * with this code.
     */
    public static final int REQUEST_FIRST_USER = 0x01;

    public static final int RESULT_TOKEN_EXPIRES = 0x02;

    /**
     * Runs at construction, before attach, so SchoolApp.getInstance() must already hold the
     * application object; the three references are then kept for the fragment's life.
     */
    public SchoolFragment() {
        mSchoolApp = SchoolApp.getInstance();
        mTaskManager = mSchoolApp.getTaskManager();
        mAccountManager = mSchoolApp.getAccountManager();
        mDataSource = mSchoolApp.getDataSource();
    }

    public DataSource getDataSource() {
        return mDataSource;
    }

    public AccountManager getAccountManager() {
        return mAccountManager;
    }

    public TaskManager getTaskManager() {
        return mTaskManager;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        L.d(this, "onActivityCreated() called");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        // Unregistering here as well as in onDestroy stops update callbacks once the fragment
        // leaves its activity, when getActivity() returns null.
        mTaskManager.unregisterDataListener(this);
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From here until onDetach or onDestroy the task manager may call onUpdate on this
        // fragment.
        mTaskManager.registerDataListener(this);
        L.d(this, "onCreate() called");
    }

    @Override
    public void onResume() {
        super.onResume();
        L.d(this, "onResume() called");
    }

    @Override
    public void onPause() {
        super.onPause();
        L.d(this, "onPause() called");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.d(this, "onDestroy() called");
        mTaskManager.unregisterDataListener(this);
    }

    @Override
    public void startActivity(Intent intent) {
        // Plain starts become result-bearing launches on the host activity, so the result goes to
        // the activity rather than to this fragment.
        getSchoolActivity().startActivityForResult(intent, REQUEST_FIRST_USER);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Launching through the activity means the result reaches SchoolActivity.onActivityResult,
        // not this fragment's own callback.
        getSchoolActivity().startActivityForResult(intent, requestCode);
    }

    /**
     * Empty hook for registered fragments: what tells the kind of update and data holds the
     * result, and subclasses override it to react.
     */
    @Override
    public void onUpdate(int what, BaseData data, boolean successed) {
    }

    /**
     * Callers must pass a RemoteErrorData or the cast throws ClassCastException. The checks run
     * top to bottom and only the first match is handled; an exception of none of the four types,
     * or a null one, gives no feedback.
     */
    protected void onRequestFail(BaseData data) {
        RemoteErrorData error = (RemoteErrorData) data;
        Exception exception = error.getException();
        if (exception instanceof NetworkNotAvaiableException) {
            UIUtilities.showToast(getSchoolActivity(), R.string.network_not_avaiable);
        } else if (exception instanceof ServerException) {
            onServerException((ServerException) exception);
        } else if (exception instanceof SchoolException) {
            onSchoolException((SchoolException) exception);
        } else if (exception instanceof TokenExpiresException) {
            onTokenExpires();
        }
    }

    /**
     * Logs the exception and shows a fixed toast text; subclasses can override for screen-specific
     * handling.
     */
    protected void onServerException(ServerException e) {
        L.e(this, e);
        UIUtilities.showToast(getSchoolActivity(), "服务器错误");
    }

    protected void onSchoolException(SchoolException e) {
        UIUtilities.showToast(getSchoolActivity(), e.getDesc());
    }

    protected <T extends SchoolDialogFragment> void dismissDialog(Class<T> clss) {
        getSchoolActivity().dismissDialog(clss);
    }

    /**
     * Searches only this fragment's own view tree; ids in the activity layout need
     * findViewByIdWithActivity.
     */
    protected View findViewById(int id) {
        // TODO: 如果getView()返回null，则报Exception
        return getView().findViewById(id);
    }

    protected View findViewByIdWithActivity(int id) {
        return getSchoolActivity().findViewById(id);
    }

    protected void finish() {
        getSchoolActivity().finish();
    }

    public Context getApplicationContext() {
        return getSchoolActivity().getApplicationContext();
    }

    protected ComponentName getComponentName() {
        return getSchoolActivity().getComponentName();
    }

    protected ContentResolver getContentResolver() {
        return getSchoolActivity().getContentResolver();
    }

    protected Intent getIntent() {
        return getSchoolActivity().getIntent();
    }

    public LayoutInflater getLayoutInflater() {
        return getSchoolActivity().getLayoutInflater();
    }

    protected PackageManager getPackageManager() {
        // Reads from the application object rather than the activity, so unlike its neighbours it
        // still works while detached.
        return mSchoolApp.getPackageManager();
    }

    public FragmentManager getSupportFragmentManager() {
        // The only forwarder here that checks for a detached fragment: it returns null instead of
        // calling into a missing activity.
        return getSchoolActivity() == null ? null : getSchoolActivity().getSupportFragmentManager();
    }

    protected Object getSystemService(String serviceName) {
        return getSchoolActivity().getSystemService(serviceName);
    }

    protected SchoolActivity getSchoolActivity() {
        // Every forwarder depends on this cast, so the host must be a SchoolActivity; while
        // detached getActivity() is null and so is this.
        return (SchoolActivity) getActivity();
    }

    protected void setIntent(Intent intent) {
        getSchoolActivity().setIntent(intent);
    }

    protected void setResult(int result) {
        getSchoolActivity().setResult(result);
    }

    protected <T extends DialogFragment> T showDialog(Class<T> clss) {
        return getSchoolActivity().showDialog(clss);
    }

    protected <T extends DialogFragment> T showDialog(Class<T> clss, Bundle args) {
        return getSchoolActivity().showDialog(clss, args);
    }

    protected void showDialog(int id) {
        getSchoolActivity().showDialog(id);
    }

    protected void showDialog(int id, Bundle args) {
        getSchoolActivity().showDialog(id, args);
    }

    public void showToast(int resId) {
        UIUtilities.showToast(getSchoolActivity(), resId);
    }

    public void showToast(String message) {
        UIUtilities.showToast(getSchoolActivity(), message);
    }

    public void startManagingCursor(Cursor cursor) {
        getSchoolActivity().startManagingCursor(cursor);
    }

    protected <T extends DialogFragment> T showDialogAllowingStateLoss(Class<T> clss) {
        // Passes null args to the activity's two-argument variant.
        return getSchoolActivity().showDialogAllowingStateLoss(clss, null);
    }

    @Override
    public Account getAccount() {
        Account account = mAccountManager.getAccount();
        // Throws rather than returning null, so isTeacher, isParent and getAccountName also throw
        // when no account is held.
        if (account == null) {
            throw new IllegalStateException("account is null");
        }
        return account;
    }

    @Override
    public boolean isTeacher() {
        // True only when the user type is exactly 1; isParent checks for 3, so any other value
        // makes both false.
        return getAccount().getUserType() == 1;
    }

    @Override
    public boolean isParent() {
        return getAccount().getUserType() == 3;
    }

    @Override
    public String getAccountName() {
        return getAccount().getAccountName();
    }

    @Override
    public void onTokenExpires() {
        // Expiry is handled by the host activity; onRequestFail also routes TokenExpiresException
        // here.
        getSchoolActivity().onTokenExpires();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results delivered to this fragment are passed on to the host activity, so request codes
        // are interpreted there.
        getSchoolActivity().onActivityResult(requestCode, resultCode, data);
    }
}
