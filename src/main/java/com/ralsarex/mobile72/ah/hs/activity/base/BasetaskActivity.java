/*
 * Adds a shared progress dialog to the base screen and a submit task skeleton. Its callbacks show
 * the dialog before the work runs, dismiss it afterwards and report the returned Result. Any task
 * stored in the task field is handed off for cancellation when the screen stops.
 */
package com.ralsarex.mobile72.ah.hs.activity.base;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import com.ralsarex.mobile72.ah.hs.activity.utils.AlertUtil;
import com.ralsarex.mobile72.ah.hs.activity.utils.CleanUtil;
import com.ralsarex.mobile72.ah.hs.data.model.Result;

/**
 * 可显示进度条的异步Activity
 *
 */
public class BasetaskActivity extends BaseActivity {

	protected ProgressDialog mProgressDialog;
	protected AsyncTask<?, ?, ?> task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initprogressdialog();
	}

	protected void initprogressdialog() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onStop() {
		CleanUtil.cancelTask(task);
		super.onStop();
	}

	public void showProgressDialog() {
		mProgressDialog.setMessage("正在提交...");
		mProgressDialog.show();
	}

	public void hideProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	
	
	public abstract class submitTask extends AsyncTask<Void, Void, Result> {
		
		
        @Override
        protected Result doInBackground(Void... params) {
            // This returns null, so unless a subclass overrides it, onPostExecute only dismisses
            // the dialog.
            return null;
        }

        @Override
        protected void onPreExecute() {
        	mProgressDialog.setMessage("正在提交...");
        	mProgressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Result result) {
        	mProgressDialog.dismiss();
        	// A result of 1 shows a success message and closes the screen. Any other value shows
        	// the result's desc, and a null result shows nothing.
        	if (result != null) {
				if (result.result == 1) {
					AlertUtil.showText(BasetaskActivity.this, "发送成功!");
					finish();
				} else {
					AlertUtil.showText(BasetaskActivity.this, result.desc);
				}
			}
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
        	// Dismissing here is needed because AsyncTask does not call onPostExecute for a
        	// cancelled task.
        	mProgressDialog.dismiss();
            super.onCancelled();
        }
    }
	
	

}
