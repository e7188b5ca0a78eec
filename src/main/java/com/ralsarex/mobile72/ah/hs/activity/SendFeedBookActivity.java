/*
 * Sends the text typed in the edit box as feedback, together with the current time formatted with
 * DateUtils.FORMAT_FEED. The right title button starts the send only when the text is non-empty.
 * An anonymous SendFeedBookTask carries a Bundle of time and text, and its callbacks dismiss the
 * progress dialog and show a toast. The screen closes only on success.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.DecorTitleActivity;
import com.ralsarex.mobile72.ah.hs.data.Result;
import com.ralsarex.mobile72.ah.hs.fragment.dialog.ProgressDialogFragment;
import com.ralsarex.mobile72.ah.hs.task.network.SendFeedBookTask;
import com.ralsarex.mobile72.ah.hs.utils.DateUtils;

public class SendFeedBookActivity extends DecorTitleActivity {
    private EditText mEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_send_feedbook);
        setTitleInfo("意见反馈");
        showRightButton("发送", 0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty text gives no feedback and sends nothing, while text of only spaces is
                // still sent.
                if (mEdit.getText().toString() != null && !"".equals(mEdit.getText().toString()))
                sendFeedbook();
            }
        });
        // The edit is looked up after the listener is registered, which works because the listener
        // reads it only on click.
        mEdit = (EditText) findViewById(R.id.feedbook_edit);
    }

    private void sendFeedbook() {
        // Both task callbacks dismiss this dialog, so it stays up until the task reports.
        showDialog(SubmitingDialgFragment.class);
        Bundle params = new Bundle();
        params.putString("time", DateUtils.nowToString(DateUtils.FORMAT_FEED));
        params.putString("context", mEdit.getText().toString());
        // The anonymous subclass keeps a reference to this activity for its toasts, dialog
        // handling and finish.
        SendFeedBookTask sendbookTask = new SendFeedBookTask(params) {

            @Override
            protected void onFailed(Exception e) {
                SendFeedBookActivity.this.dismissDialog(SubmitingDialgFragment.class);
                Toast.makeText(SendFeedBookActivity.this, "发送反馈失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onSucceed(Result result) {
                SendFeedBookActivity.this.dismissDialog(SubmitingDialgFragment.class);
                Toast.makeText(SendFeedBookActivity.this, "发送成功！", Toast.LENGTH_SHORT).show();
                try {
                    // Holds the calling thread for half a second before finishing. An interrupt
                    // just skips the rest of the wait.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                SendFeedBookActivity.this.finish();
            }
        };
        sendbookTask.execute();
    }

    /**
     * Cancelling asks the task manager to stop tasks of the SendFeedBookTask class.
     */
    public static class SubmitingDialgFragment extends ProgressDialogFragment {

        @Override
        protected String getMessage() {
            return getString(R.string.submiting);
        }

        @Override
        protected void onCancel() {
            mTaskManager.stopTask(SendFeedBookTask.class);
        }
    }
}
