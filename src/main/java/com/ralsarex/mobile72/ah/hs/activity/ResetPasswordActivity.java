/*
 * Lets a user ask for a verification code for a username and then set a new password with that
 * code. Both requests go through the task manager, and their results come back through onUpdate,
 * keyed by GET_VCODE or RESET_PASSWORD. Each request shows its own progress dialog, and onUpdate
 * dismisses it. A successful code request disables the code button for a countdown driven by
 * mHander and mDelayedBtnEnable. onDestroy removes that runnable so the countdown stops when the
 * screen goes away.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.DecorTitleActivity;
import com.ralsarex.mobile72.ah.hs.data.BaseData;
import com.ralsarex.mobile72.ah.hs.data.RemoteErrorData;
import com.ralsarex.mobile72.ah.hs.fragment.dialog.ProgressDialogFragment;
import com.ralsarex.mobile72.ah.hs.task.network.ResetPasswordTask;
import com.ralsarex.mobile72.ah.hs.utils.UIUtilities;
import com.ralsarex.mobile72.ah.hs.widget.CustomDialog;

public class ResetPasswordActivity extends DecorTitleActivity {

    /**
     * Number of one-second countdown steps the get-code button stays disabled after a successful
     * code request.
     */
    private static final int DISABLE_TIME = 30;

    private EditText mUsernameEdit;
    private EditText mVCodeEdit;
    private EditText mFirstPwdEdit;
    private EditText mSecondPwdEdit;
    private RadioButton mTeacherRadio;
    private Button mGetVCodeBtn;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.reset_password);
        setTitleInfo(R.string.reset_password);

        // The title bar's right button is the submit action for the whole form.
        showRightButton(R.string.ok, -1, mOkClickListener);

        mUsernameEdit = (EditText) findViewById(R.id.input_username);
        mGetVCodeBtn = (Button) findViewById(R.id.get_verification_code_btn);
        mGetVCodeBtn.setOnClickListener(mGetVCodeClickListener);
        mVCodeEdit = (EditText) findViewById(R.id.input_varification_code);
        mFirstPwdEdit = (EditText) findViewById(R.id.input_new_password);
        mSecondPwdEdit = (EditText) findViewById(R.id.input_conform_new_password);
        mTeacherRadio = (RadioButton) findViewById(R.id.radio_teacher);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A posted countdown step would otherwise keep re-posting itself every second and keep
        // touching the button after the activity is gone.
        mHander.removeCallbacks(mDelayedBtnEnable);
    }

    /**
     * Only the username is checked here. An empty one shows a toast and sends nothing, and the
     * result arrives later in onUpdate as GET_VCODE.
     */
    private void doGetVCode() {
        String username = mUsernameEdit.getEditableText().toString();
        if (TextUtils.isEmpty(username)) {
            UIUtilities.showToast(this, R.string.username_null);
            return;
        }
        // The dialog is shown before the request starts and is dismissed in onUpdate whether the
        // request succeeds or fails.
        showDialog(LoadingDialogFragment.class);
        getTaskManager().getVCode(username);
    }

    /**
     * Cancelling this dialog calls stopAll on the task manager, which is wider than the submit
     * dialog's cancel that names a single task class.
     */
    public static class LoadingDialogFragment extends ProgressDialogFragment {

        @Override
        protected String getMessage() {
            return getString(R.string.geting_vcode);
        }

        @Override
        protected void onCancel() {
            mTaskManager.stopAll();
        }
    }

    @Override
    public void onUpdate(int what, BaseData data, boolean successed) {
        // Any other update code is ignored, and its dialog is left as it is.
        if (what == GET_VCODE) {
            dismissDialog(LoadingDialogFragment.class);
            if (successed) {
                onGetVCodeSucced(data);
            } else {
                onGetVCodeFail(data);
            }
        } else if (what == RESET_PASSWORD) {
            dismissDialog(SubmitingDialogFragment.class);
            if (successed) {
                onResetPassowrdSucced(data);
            } else {
                onResetPasswordFail(data);
            }
        }
    }

    private View.OnClickListener mOkClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            submit();
        }
    };

    private void onGetVCodeSucced(BaseData data) {
        // The countdown starts only on success, so after a failed request the button stays enabled
        // and the user can retry at once.
        delayedEnableBtn();
        new CustomDialog(this).setTitle(R.string.notice).setMessage(R.string.get_vcode_succed_notice)
                .setPositiveButton(R.string.ok, null).show();
    }

    private void onGetVCodeFail(BaseData data) {
        onRequestFail(data);
    }

    private View.OnClickListener mGetVCodeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            doGetVCode();
        }
    };

    private Handler mHander = new Handler();
    /**
     * Seconds left in the countdown, written by delayedEnableBtn and decremented by
     * mDelayedBtnEnable.
     */
    private int mTime;
    private Runnable mDelayedBtnEnable = new Runnable() {

        @Override
        public void run() {
            // Example: mTime starts at 30, so the first run shows 30 and leaves 29. Later runs
            // show 29 down to 1, one second apart. The run about 30 seconds after the start finds
            // 0 and restores the button.
            if (mTime == 0) {
                mGetVCodeBtn.setEnabled(true);
                mGetVCodeBtn.setText(R.string.get_varification_code);
            } else {
                // The post-decrement shows the current value and then lowers it for the next run.
                mGetVCodeBtn.setText(getString(R.string.get_vocde_delayed_format, String.valueOf(mTime--)));
                mHander.postDelayed(this, 1000);
            }
        }
    };

    private void delayedEnableBtn() {
        // Disabling before the first post keeps a second tap from starting a parallel countdown.
        mGetVCodeBtn.setEnabled(false);
        mTime = DISABLE_TIME;
        // post rather than postDelayed, so the first label appears at once.
        mHander.post(mDelayedBtnEnable);
    }

    /**
     * Fields are checked in order: username, code, both passwords, then whether the passwords
     * match. The first failure shows its toast and stops the submit.
     */
    private void submit() {
        String username = mUsernameEdit.getEditableText().toString();
        if (TextUtils.isEmpty(username)) {
            UIUtilities.showToast(this, R.string.username_null);
            return;
        }
        String vcode = mVCodeEdit.getEditableText().toString();
        if (TextUtils.isEmpty(vcode)) {
            UIUtilities.showToast(this, R.string.vcode_null);
            return;
        }
        String firstPwd = mFirstPwdEdit.getEditableText().toString();
        String secondPwd = mSecondPwdEdit.getEditableText().toString();
        if (TextUtils.isEmpty(firstPwd) || TextUtils.isEmpty(secondPwd)) {
            UIUtilities.showToast(this, R.string.password_null);
            return;
        }
        // The comparison is exact and case-sensitive, and spaces are not trimmed.
        if (!firstPwd.equals(secondPwd)) {
            UIUtilities.showToast(this, R.string.password_not_equal);
            return;
        }
        // The teacher radio sends 1, and anything else sends 3.
        int userType;
        if (mTeacherRadio.isChecked()) {
            userType = 1;
        } else {
            userType = 3;
        }
        showDialog(SubmitingDialogFragment.class);
        getTaskManager().resetPassword(username, userType, vcode, firstPwd);
    }

    private void onResetPassowrdSucced(BaseData data) {
        UIUtilities.showToast(this, R.string.reset_password_succed);
        finish();
    }

    private void onResetPasswordFail(BaseData data) {
        // Failure data is cast to RemoteErrorData. The exception's message is shown when one is
        // present, otherwise a generic failure string.
        RemoteErrorData error = (RemoteErrorData) data;
        Exception exception = error.getException();
        if (exception != null) {
            UIUtilities.showToast(this, exception.getMessage());
        } else {
            UIUtilities.showToast(this, R.string.reset_password_fail);
        }
    }

    /**
     * Cancelling asks the task manager to stop only ResetPasswordTask, not every task.
     */
    public static class SubmitingDialogFragment extends ProgressDialogFragment {

        @Override
        protected String getMessage() {
            return getString(R.string.submiting);
        }

        @Override
        protected void onCancel() {
            mTaskManager.stopTask(ResetPasswordTask.class);
        }
    }
}
