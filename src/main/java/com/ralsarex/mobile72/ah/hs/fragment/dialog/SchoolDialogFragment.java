/*
 * Base for the app's dialog fragments: it caches SchoolApp and its task manager at construction
 * and forwards dialog, inflater and cursor calls to the host activity, which must be a
 * BaseActivity.
 */
package com.ralsarex.mobile72.ah.hs.fragment.dialog;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;

import com.ralsarex.mobile72.ah.hs.SchoolApp;
import com.ralsarex.mobile72.ah.hs.activity.base.BaseActivity;
import com.ralsarex.mobile72.ah.hs.task.TaskManager;

public class SchoolDialogFragment extends DialogFragment {

    protected SchoolApp mSchoolApp;
    protected TaskManager mTaskManager;

    public SchoolDialogFragment() {
        mSchoolApp = SchoolApp.getInstance();
        mTaskManager = mSchoolApp.getTaskManager();
    }

    protected <T extends SchoolDialogFragment> void dismissDialog(Class<T> clss) {
        getBaseActivity().dismissDialog(clss);
    }

    protected LayoutInflater getInflater() {
        return LayoutInflater.from(getBaseActivity());
    }

    protected BaseActivity getBaseActivity() {
        // The cast throws ClassCastException for any other host, and the result is null before
        // attach or after detach, so the helpers need an attached fragment.
        return (BaseActivity) getActivity();
    }

    protected <T extends DialogFragment> void showDialog(Class<T> clss) {
        getBaseActivity().showDialog(clss);
    }

    protected <T extends DialogFragment> void showDialog(Class<T> clss, Bundle args) {
        getBaseActivity().showDialog(clss, args);
    }

    protected void startManagingCursor(Cursor cursor) {
        getBaseActivity().startManagingCursor(cursor);
    }

}
