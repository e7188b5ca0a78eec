/*
 * Shows all SMS between the two parties of one message in a given month, loaded page by page from
 * the server through the task manager. load records which page is pending and starts the request;
 * onUpdate takes the matching result, replacing the list on page 1 and appending on later pages.
 * The pull mode only allows loading more after a full page. The adapter picks one of four layouts
 * from the direction of each SMS and whether it is a picture.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.hs.data.BaseData;
import com.ralsarex.mobile72.ah.hs.data.ListSmsResult;
import com.ralsarex.mobile72.ah.hs.data.Sms;
import com.ralsarex.mobile72.ah.hs.utils.FaceUtils;
import com.ralsarex.mobile72.ah.hs.utils.ImageUtils;
import com.ralsarex.mobile72.ah.hs.utils.L;
import com.ralsarex.mobile72.ah.hs.widget.PullToRefreshBase;
import com.ralsarex.mobile72.ah.hs.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条短信所在的会话（工作通知、班级通知）：该月里双方之间的全部短信，从早到晚，
 * 每页50条（getmsghistorylist，结果码29），下拉重新加载，满页时上拉加载下一页。
 */
public class SmsListActivity extends SchoolActivity {

    private static final String EXTRAS_SMS = "extras_sms";
    private static final String EXTRAS_SMS_REQUEST_TYPE = "extras_sms_request_type";
    private static final String EXTRAS_MONTH = "extras_month";

    /**
     * A page of exactly this size means more pages may follow.
     */
    private static final int PAGE_SIZE = 50;

    private Sms mSms;
    private int mSmsType;
    private String mMonth;

    private PullToRefreshListView mList;
    private View mProgressBar;
    private TextView mEmpty;
    private MessageAdapter mAdapter;

    /** the page asked for; 0 while no request of this screen is pending (code 29 is shared) */
    private int mPendingPage;
    /**
     * The highest page merged into the list; a pull-up asks for the one after it.
     */
    private int mLoadedPages;

    public static <T extends Sms> Intent getIntent(Context context, T sms, int smsRequestType, String month) {
        Intent i = new Intent(context, SmsListActivity.class);
        i.putExtra(EXTRAS_SMS, sms);
        i.putExtra(EXTRAS_SMS_REQUEST_TYPE, smsRequestType);
        i.putExtra(EXTRAS_MONTH, month);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_list);
        Bundle extras = getIntent().getExtras();
        // Without extras there is no SMS to show, so the screen closes before any view is set up.
        if (extras == null) {
            L.e(this, "extras is null");
            finish();
            return;
        }
        mSms = (Sms) extras.getSerializable(EXTRAS_SMS);
        mSmsType = extras.getInt(EXTRAS_SMS_REQUEST_TYPE);
        mMonth = extras.getString(EXTRAS_MONTH);
        hideRightView();
        // the title is the other party of the conversation
        setTitleInfo(isMine(mSms) ? mSms.getReceiver() : mSms.getSender());

        mList = (PullToRefreshListView) findViewById(R.id.base_pull_list);
        mProgressBar = findViewById(R.id.progress_container);
        mEmpty = (TextView) findViewById(android.R.id.empty);
        mEmpty.setText(R.string.no_sms);
        mAdapter = new MessageAdapter();
        mList.setAdapter(mAdapter);
        // Only pull-down is allowed until a full first page arrives.
        mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                load(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example, after pages 1 and 2 are in, a pull-up requests page 3.
                load(mLoadedPages + 1);
            }
        });
        // The progress view covers the first load and is hidden by the first result, whether it
        // succeeds or fails.
        mProgressBar.setVisibility(View.VISIBLE);
        load(1);
    }

    private boolean isMine(Sms sms) {
        // An SMS is "mine" when its sender id is the logged-in user's id; both the title and the
        // row layout depend on this.
        return sms.getSenderId() == getAccount().getUserId();
    }

    private void load(int page) {
        // Set before the request, so onUpdate knows the page number; a later load overwrites it.
        mPendingPage = page;
        mTaskManager.getSmshistoryList(mSmsType, mMonth, page, mSms.getSeesionId());
    }

    @Override
    public void onUpdate(int what, BaseData data, boolean successed) {
        // Results for other request codes, or code 29 arriving while nothing is pending here, are
        // ignored.
        if (what != 29 || mPendingPage == 0) {
            return;
        }
        int page = mPendingPage;
        // Reset before handling, so any further code 29 result is ignored until the next load.
        mPendingPage = 0;
        mProgressBar.setVisibility(View.GONE);
        mList.onRefreshComplete();
        if (!successed) {
            onRequestFail(data);
        } else {
            List<Sms> list = ((ListSmsResult) data).getSmsList();
            // Page 1 comes from the first load or a pull-down and replaces the list instead of
            // adding to it.
            if (page == 1) {
                mAdapter.mData.clear();
            }
            mAdapter.mData.addAll(list);
            mAdapter.notifyDataSetChanged();
            mLoadedPages = page;
            // For example, 50 rows enable pull-up for the next page; 37 rows mean this was the
            // last page and only pull-down stays.
            mList.setMode(list.size() == PAGE_SIZE ? PullToRefreshBase.Mode.BOTH
                    : PullToRefreshBase.Mode.PULL_FROM_START);
        }
        // The empty text is updated after failures too, so it shows when nothing has loaded.
        mEmpty.setVisibility(mAdapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Rows: received or sent, text (with emoticons) or picture. */
    private class MessageAdapter extends BaseAdapter {

        private final List<Sms> mData = new ArrayList<Sms>();

        /**
         * The order is indexed by getItemViewType: bit 1 is sent, bit 2 is picture.
         */
        private final int[] mLayouts = { R.layout.message_in_text, R.layout.message_out_text,
                R.layout.message_in_pic, R.layout.message_out_pic };

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Sms getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return mLayouts.length;
        }

        @Override
        public int getItemViewType(int position) {
            Sms sms = getItem(position);
            // For example, a sent picture (type 2) gives 1 + 2 = 3, which is message_out_pic.
            return (isMine(sms) ? 1 : 0) + (sms.getType() == 2 ? 2 : 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Sms sms = getItem(position);
            // ListView passes only a recycled view of the same view type, so a reused view already
            // has the right layout.
            if (convertView == null) {
                convertView = LayoutInflater.from(SmsListActivity.this).inflate(
                        mLayouts[getItemViewType(position)], parent, false);
            }
            ((TextView) convertView.findViewById(R.id.date_text)).setText(sms.getTimestamp());
            ((TextView) convertView.findViewById(R.id.username)).setText(sms.getSender());
            if (sms.getType() == 2) {
                ImageUtils.displayWebImage(sms.getContent(),
                        (ImageView) convertView.findViewById(R.id.chat_message_image));
            } else {
                TextView text = (TextView) convertView.findViewById(R.id.chat_message_text);
                // Type 3 shows a fixed voice placeholder instead of its content.
                text.setText(sms.getType() == 3 ? "[语音]" : FaceUtils.replaceFace(SmsListActivity.this,
                        sms.getContent()));
            }
            return convertView;
        }
    }
}
