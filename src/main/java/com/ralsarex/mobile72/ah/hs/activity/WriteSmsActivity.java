/*
 * Lets the user write a notice, pick its receivers from grouped contacts and send it with an
 * optional signature and picture. onCreate wires the views, then LoadContactsTask fills the
 * contact adapter from the local store and starts syncContacts when nothing is stored or no sync
 * time is recorded. A sync answer arrives through onUpdate, which shows the groups and saves them
 * with SaveContactsTask. send checks the content and receivers, raises the sending dialog and
 * starts sendText or sendPicture, and onUpdate chains the picture after a successful text send.
 * The mSyncing and mSending flags block double requests and make onUpdate ignore results nobody is
 * waiting for.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.hs.Consts;
import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.hs.data.BaseData;
import com.ralsarex.mobile72.ah.hs.data.ListSmsContact;
import com.ralsarex.mobile72.ah.hs.data.SmsContact;
import com.ralsarex.mobile72.ah.hs.data.SmsContactGroup;
import com.ralsarex.mobile72.ah.hs.data.adapter.SmsContactListAdapter;
import com.ralsarex.mobile72.ah.hs.fragment.dialog.ProgressDialogFragment;
import com.ralsarex.mobile72.ah.hs.task.network.RequestUtils;
import com.ralsarex.mobile72.ah.hs.task.network.SendSmsTask;
import com.ralsarex.mobile72.ah.hs.task.network.SendVoiceOrPicTask;
import com.ralsarex.mobile72.ah.hs.utils.FileUtil;
import com.ralsarex.mobile72.ah.hs.utils.ImageUtils;
import com.ralsarex.mobile72.ah.hs.utils.L;
import com.ralsarex.mobile72.ah.hs.utils.UIUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 写短信：工作通知(1)、班级通知(2)、成绩通知(3)。
 * 接收人来自服务器的联系人分组（getgroupinfo，本地缓存：1为工作联系人，2、3为家校联系人），
 * 可以选模板、加签名、附一张图片；文字用sendmsg(10)发送，图片用sendfilesms(32)发送，
 * 两者都有时先发文字再发图片。发送成功后返回RESULT_OK。
 */
public class WriteSmsActivity extends SchoolActivity {

    /** TempActivity把所选模板的内容放在这个extra里返回 */
    public static final String BACKCONTENT = "back_content";

    /**
     * Intent extra holding the notice type, 1, 2 or 3; onCreate falls back to 2 when it is
     * missing.
     */
    private static final String EXTRAS_SMS_REQUEST_TYPE = "extras_sms_request_type";

    /**
     * Request codes that onActivityResult uses to tell a template pick from a picture pick.
     */
    private static final int REQUEST_TEMP = 3;
    private static final int REQUEST_PICTURE = 4;

    /**
     * The notice type picks the title, which contact cache and sync type are used, and is sent as
     * the sms type of both send requests.
     */
    private int mSmsType;

    private TextView mChooseMember;
    private View mContactsLayout;
    private View mEditLayout;
    private View mSyncProgress;
    private TextView mSyncText;
    private CheckBox mChooseAll;
    private EditText mContent;
    private ImageView mPictureView;
    private CheckBox mSignCheck;
    private EditText mSignText;

    /**
     * Holds the contact groups and the current selection; send reads the receiver ids and the send
     * mode from it.
     */
    private SmsContactListAdapter mAdapter;

    /** the chosen picture, copied into the cache directory; null when none */
    private String mPicturePath;
    /**
     * mSyncing is true from syncContacts until a GET_SMS_CONTACT result; mSending is true from
     * send until success, failure or the dialog's cancel. While set, each blocks a second request
     * of its kind, and while clear, onUpdate drops that kind of result.
     */
    private boolean mSyncing;
    private boolean mSending;

    /**
     * Builds the intent that opens this screen for the given notice type.
     */
    public static Intent getNewSmsIntent(Context from, int smsRequestType) {
        Intent intent = new Intent(from, WriteSmsActivity.class);
        intent.putExtra(EXTRAS_SMS_REQUEST_TYPE, smsRequestType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.write_sms);
        // In the switch below any value other than 1 and 3 gets the class notice title.
        mSmsType = getIntent().getIntExtra(EXTRAS_SMS_REQUEST_TYPE, 2);
        hideRightView();
        switch (mSmsType) {
            case 1:
                setTitleInfo(R.string.job_sms);
                break;
            case 3:
                setTitleInfo(R.string.exam_scores);
                break;
            default:
                setTitleInfo(R.string.notice);
                break;
        }
        // The send button in the title bar; send ignores taps while a send is in flight.
        showRightButton(R.string.send, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });

        mChooseMember = (TextView) findViewById(R.id.ws_choosemember);
        mContactsLayout = findViewById(R.id.ws_contracts_layout);
        mEditLayout = findViewById(R.id.ws_edit_layout);
        mChooseMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the picker takes the editor's place while it is open
                boolean open = mContactsLayout.getVisibility() != View.VISIBLE;
                mContactsLayout.setVisibility(open ? View.VISIBLE : View.GONE);
                mEditLayout.setVisibility(open ? View.GONE : View.VISIBLE);
            }
        });
        mSyncProgress = findViewById(R.id.sync_progress_bar);
        mSyncText = (TextView) findViewById(R.id.sms_sync_text);
        // Tapping the sync view starts a manual sync, which syncContacts ignores while one is
        // already running.
        findViewById(R.id.sms_sync_contact_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncContacts();
            }
        });

        mChooseAll = (CheckBox) findViewById(R.id.sms_choose_all_contact);
        mAdapter = new SmsContactListAdapter(this, SmsContactListAdapter.ShowMode.All,
                SmsContactListAdapter.ChooseMode.MULTI, true, mChooseAll);
        mAdapter.setOnContactSelectedChangedListener(new SmsContactListAdapter.OnContactSelectedChangedListener() {
            @Override
            public void onContactGroupSelectedChanged(boolean selected, int groupIndex) {
            }

            @Override
            public void onContactSelectedChanged(String name) {
                // Shows the text the adapter reports on each selection change in the receiver
                // field.
                mChooseMember.setText(name);
            }
        });
        mChooseAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled when the click arrives, so its new state selects or
                // clears every contact.
                mAdapter.selecteAllContact(mChooseAll.isChecked());
            }
        });
        ((ExpandableListView) findViewById(R.id.sms_contact_list)).setAdapter(mAdapter);

        mContent = (EditText) findViewById(R.id.ws_out_message_txt);
        // Caps the text at the sms_content_limit_number resource; a template inserted later in
        // onActivityResult goes through the same filter and is cut to fit.
        mContent.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(getResources().getInteger(R.integer.sms_content_limit_number)) });
        findViewById(R.id.ws_temp_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(WriteSmsActivity.this, TempActivity.class), REQUEST_TEMP);
            }
        });
        mPictureView = (ImageView) findViewById(R.id.ws_out_message_image);
        mPictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // a second tap takes the chosen picture away again
                if (mPicturePath != null) {
                    setPicture(null);
                } else {
                    startActivityForResult(new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICTURE);
                }
            }
        });
        mSignCheck = (CheckBox) findViewById(R.id.ws_sign_btn);
        mSignText = (EditText) findViewById(R.id.ws_sign_text);
        // The account's stored signature prefills the field, and the box starts ticked only when
        // there is one; sendText compares against this stored value.
        String sign = getAccount().getSign();
        mSignText.setText(sign);
        mSignCheck.setChecked(!TextUtils.isEmpty(sign));

        // Reads the cached contacts off the main thread; its result may start a sync.
        new LoadContactsTask().execute();
    }

    /**
     * 联系人先从本地读；本地没有或从未同步过时再从服务器同步
     */
    private class LoadContactsTask extends AsyncTask<Void, Void, List<SmsContactGroup>> {

        @Override
        protected List<SmsContactGroup> doInBackground(Void... params) {
            // Type 1 reads work contacts and every other type the home-school ones, matching the
            // sync type chosen in syncContacts.
            if (mSmsType == 1) {
                return getDataSource().getJobSmsContactGroups(getAccountName(), false, false);
            }
            return getDataSource().getHomeSmsContactGroups(getAccountName(), false, false);
        }

        @Override
        protected void onPostExecute(List<SmsContactGroup> result) {
            // The screen may be closing by the time the read finishes, so nothing is touched then.
            if (isFinishing()) {
                return;
            }
            mAdapter.setSmsContactGroups(result);
            long lastSync = mSmsType == 1 ? getAccount().getLastSyncJobSmsContact()
                    : getAccount().getLastSyncHomeSmsContact();
            // A sync starts when the cache is empty or no sync time was ever stored (0), so an
            // empty cache triggers a sync on every open, even after an earlier sync.
            if (result.isEmpty() || lastSync == 0) {
                syncContacts();
            }
        }
    }

    /**
     * Writes the synced groups to the local store for this notice type and stamps the sync time,
     * so the next LoadContactsTask can show them without a sync when they are non-empty.
     */
    private class SaveContactsTask extends AsyncTask<Void, Void, Void> {
        private final List<SmsContactGroup> mGroups;

        SaveContactsTask(List<SmsContactGroup> groups) {
            mGroups = groups;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // One timestamp, taken before the insert, is stored as the sync time.
            long now = System.currentTimeMillis();
            if (mSmsType == 1) {
                getDataSource().insertJobSmsContact(getAccountName(), mGroups);
                getDataSource().updateAccountSyncJSContactTime(getAccountName(), now);
            } else {
                getDataSource().insertHomeSmsContact(getAccountName(), mGroups);
                getDataSource().updateAccountSyncHSContactTime(getAccountName(), now);
            }
            getAccountManager().sync(false);
            return null;
        }
    }

    /**
     * Starts a server fetch of the contact groups; the answer comes back through onUpdate as
     * GET_SMS_CONTACT, where onSyncEnd resets the flag and the views.
     */
    private void syncContacts() {
        if (mSyncing) {
            return;
        }
        mSyncing = true;
        mSyncProgress.setVisibility(View.VISIBLE);
        mSyncText.setText(R.string.syncing_contact);
        // type 1: colleagues for job notices; 2: the classes' parents for notices and scores
        mTaskManager.getSmsContact(mSmsType == 1 ? 1 : 2, 1, 0L);
    }

    /**
     * Clears the sync flag and puts the sync view back to its idle text.
     */
    private void onSyncEnd() {
        mSyncing = false;
        mSyncProgress.setVisibility(View.GONE);
        mSyncText.setText(R.string.sync_contact);
    }

    /**
     * Stores the path and shows a preview scaled within 200 by 200; null restores the add-picture
     * icon. A failed preview is only logged, so the path stays set and the picture is still sent.
     */
    private void setPicture(String path) {
        mPicturePath = path;
        if (path == null) {
            mPictureView.setImageResource(R.drawable.sms_pic_add);
            return;
        }
        try {
            mPictureView.setImageBitmap(ImageUtils.scaleImage(path, 200, 200));
        } catch (Exception e) {
            L.e(this, e);
        }
    }

    /** Copies the picked picture into the cache directory: the upload needs a file path. */
    private String copyPicture(Uri uri) {
        // The current time in the name gives each pick a new file.
        File file = new File(getCacheDir(), "sms_" + System.currentTimeMillis() + ".jpg");
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            try {
                FileUtil.copy(in, out);
            } finally {
                in.close();
                out.close();
            }
            // On any failure the error is logged and null comes back, which setPicture treats as
            // no picture.
            return file.getPath();
        } catch (Exception e) {
            L.e(this, e);
            return null;
        }
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        // Cancelled picks and results without data leave the screen unchanged.
        if (result != RESULT_OK || data == null) {
            return;
        }
        if (request == REQUEST_TEMP) {
            String temp = data.getStringExtra(BACKCONTENT);
            if (temp != null) {
                // the template goes in at the cursor
                Editable text = mContent.getText();
                // getSelectionStart is -1 when the field has no selection, so the template then
                // goes in at the start.
                int at = Math.max(mContent.getSelectionStart(), 0);
                text.insert(at, temp);
            }
        } else if (request == REQUEST_PICTURE && data.getData() != null) {
            setPicture(copyPicture(data.getData()));
        }
    }

    /** The ids of the classes (groups) that have a chosen contact, comma separated. */
    private String getSelectedClassIds() {
        // Each group id is added at most once: the inner loop breaks at the group's first contact
        // that is both ordered and selected. For groups 11, 12 and 13 where only 11 and 13 have
        // such a contact, the result is "11,13"; with none it is empty.
        StringBuilder sb = new StringBuilder();
        for (SmsContactGroup group : mAdapter.getSmsContactGroups()) {
            for (SmsContact contact : group.getContact()) {
                if (contact.isOrdered() && contact.isSelected()) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(group.getId());
                    break;
                }
            }
        }
        return sb.toString();
    }

    private void send() {
        if (mSending) {
            return;
        }
        String content = mContent.getText().toString().trim();
        // Content counts after trimming, so blank text with no picture is refused with a toast,
        // while a picture alone is enough.
        if (content.length() == 0 && mPicturePath == null) {
            UIUtilities.showToast(this, R.string.sms_content_null);
            return;
        }
        // At least one selected contact id is needed, whatever the class selection.
        if (TextUtils.isEmpty(mAdapter.getSelectedContactIds())) {
            UIUtilities.showToast(this, R.string.receiver_is_null);
            return;
        }
        hideKeyboard(mContent.getWindowToken());
        // Set before any request goes out, so another tap on send returns early and onUpdate
        // accepts the coming result.
        mSending = true;
        showDialog(SendingDialogFragment.class);
        // Text goes first whenever there is any; the picture follows from onUpdate once the text
        // succeeds.
        if (content.length() > 0) {
            sendText(content);
        } else {
            sendPicture();
        }
    }

    /**
     * Receivers, classes and the send mode are read from the adapter at this moment, when the
     * request is built.
     */
    private void sendText(String content) {
        RequestUtils.SendSmsBuilder builder = new RequestUtils.SendSmsBuilder()
                .setSmsType(mSmsType)
                .setSenderId(getAccount().getUserId())
                .setSendMode(mAdapter.getSendMode())
                .setReceiverIds(mAdapter.getSelectedContactIds())
                .setReceivedClassIds(getSelectedClassIds())
                .setReplyedSmsId(0)
                .setSendTime("")
                .setContent(content);
        String sign = mSignText.getText().toString().trim();
        // The signature goes along only when the box is ticked and the trimmed text is non-empty,
        // so a ticked box with an empty field sends none.
        if (mSignCheck.isChecked() && sign.length() > 0) {
            builder.setSign(sign);
            // a changed signature becomes the account's new one on the server
            if (!sign.equals(getAccount().getSign())) {
                builder.setModify_sign(1);
            }
        }
        mTaskManager.sendSms(builder.build());
    }

    /**
     * Sends the cached copy by its path, with the file name taken from it; mPicturePath must be
     * non-null, which send and onUpdate check before calling.
     */
    private void sendPicture() {
        File file = new File(mPicturePath);
        mTaskManager.sendVoiceOrPic(mSmsType, getAccount().getUserId(), mAdapter.getSendMode(),
                mAdapter.getSelectedContactIds(), getSelectedClassIds(), file.getName(), 2, mPicturePath, 0, "");
    }

    /**
     * Clears the flag and dialog and returns RESULT_OK to the caller before closing the screen.
     */
    private void onSendSucceed() {
        mSending = false;
        dismissDialog(SendingDialogFragment.class);
        UIUtilities.showToast(this, R.string.sms_send_succed);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Clears the flag and dialog and leaves the error reporting to onRequestFail.
     */
    private void onSendFailed(BaseData data) {
        mSending = false;
        dismissDialog(SendingDialogFragment.class);
        onRequestFail(data);
    }

    @Override
    public void onUpdate(int what, BaseData data, boolean successed) {
        switch (what) {
            case Consts.DATA_TYPE.GET_SMS_CONTACT:
                // An answer that arrives when no sync is pending is ignored.
                if (!mSyncing) {
                    break;
                }
                onSyncEnd();
                if (successed) {
                    List<SmsContactGroup> groups = ((ListSmsContact) data).getSmsContact();
                    mAdapter.setSmsContactGroups(groups);
                    // The adapter shows the fresh groups at once while the store write runs in the
                    // background.
                    new SaveContactsTask(groups).execute();
                } else {
                    onRequestFail(data);
                }
                break;
            case Consts.DATA_TYPE.SEND_SMS:
                if (!mSending) {
                    break;
                }
                // After the text succeeds, a pending picture becomes a second request and the
                // dialog stays up; the screen closes only when that one succeeds too. If the
                // picture fails, the text has already gone out.
                if (!successed) {
                    onSendFailed(data);
                } else if (mPicturePath != null) {
                    sendPicture();
                } else {
                    onSendSucceed();
                }
                break;
            case Consts.DATA_TYPE.SEND_VOICE_OR_PIC:
                if (!mSending) {
                    break;
                }
                if (successed) {
                    onSendSucceed();
                } else {
                    onSendFailed(data);
                }
                break;
        }
    }

    /**
     * Progress dialog shown while sending; cancelling it stops both send tasks and clears
     * mSending, so late results are dropped in onUpdate and the user can send again.
     */
    public static class SendingDialogFragment extends ProgressDialogFragment {

        @Override
        protected String getMessage() {
            return getString(R.string.sending);
        }

        @Override
        protected void onCancel() {
            mTaskManager.stopTask(SendSmsTask.class);
            mTaskManager.stopTask(SendVoiceOrPicTask.class);
            ((WriteSmsActivity) getBaseActivity()).mSending = false;
        }
    }
}
