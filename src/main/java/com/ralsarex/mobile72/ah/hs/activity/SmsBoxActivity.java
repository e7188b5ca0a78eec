/*
 * Shows one category of SMS messages for one month, chosen by an integer request type from the
 * launching intent, with pull-to-refresh paging, a month picker and a search mode. On create it
 * reads cached messages from the local DataSource, then asks the task manager for fresh data;
 * responses come back in onUpdate, are written to the local store by SaveTask and read back by
 * LoadTask into the main adapter. Types 1 and 2 use the message-history request and history
 * tables, types 3 and 4 the paged list request, and type 5 only local data. The shared
 * query_mothed field decides whether a list response replaces the list, appends a page or fills
 * the separate search list. Tapping a message records it as read and opens a detail or list
 * screen, and successful syncs update the stored per-account message counts.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.hs.Consts;
import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.hs.data.BaseData;
import com.ralsarex.mobile72.ah.hs.data.ListSmsResult;
import com.ralsarex.mobile72.ah.hs.data.LocalSmsMeta;
import com.ralsarex.mobile72.ah.hs.data.Sms;
import com.ralsarex.mobile72.ah.hs.data.SmsCount;
import com.ralsarex.mobile72.ah.hs.data.adapter.SmsListAdapter;
import com.ralsarex.mobile72.ah.hs.datasource.DataSource;
import com.ralsarex.mobile72.ah.hs.task.network.GetSmsListTask;
import com.ralsarex.mobile72.ah.hs.utils.DateUtils;
import com.ralsarex.mobile72.ah.hs.utils.L;
import com.ralsarex.mobile72.ah.hs.utils.SmsCountUtils;
import com.ralsarex.mobile72.ah.hs.utils.StringUtil;
import com.ralsarex.mobile72.ah.hs.widget.MonthPickerDialog;
import com.ralsarex.mobile72.ah.hs.widget.PullToRefreshBase;
import com.ralsarex.mobile72.ah.hs.widget.PullToRefreshListView;

import java.util.Calendar;
import java.util.List;

public class SmsBoxActivity extends SchoolActivity {

    /**
     * Intent extra key holding the request type (1 to 5) that picks titles, buttons, queries and
     * tables throughout the activity.
     */
    private static final String EXTRAS_SMS_REQUEST_TYPE = "extras_sms_request_type";

    /**
     * Passed as the type argument of every showRightButton call made in handleIntent.
     */
    private final static int NO_TYPE = -1;

    /**
     * Read once in handleIntent; a missing key gives 0, which matches no case in any switch, so no
     * title, button or network request is set up for it.
     */
    private int mSmsRequestType;

    private View mProgressBar;

    private TextView mEmpty;

    private SmsListAdapter mAdapter;

    /**
     * sms month
     */
    private String mMonth;

    private LoadTask mLoadTask;

    private SaveTask mSaveTask;

    private FirstLoadTask mFirstLoadTask;

    private PullToRefreshListView mList;

    private TextView mMonthView;

    private View mSearchView;

    private MonthPickerDialog mDialog;

    private EditText mSearchEdit;

    private View mSearchLayout;

    /**
     * Holds the last successful list or history response; each success handler overwrites it.
     */
    private ListSmsResult mResult;

    private ListView mSearchList;

    private SmsListAdapter mQueryAdapter;

    private View mSearchEmpty;

    private String mQueryKey;

    private View mPullView;

    private View mMonthLayout;

    private ImageView mSearch_icon;


    /**
     * Local search task for types 1 and 2; a new search cancels an unfinished one.
     */
    private QueryHistorySms  queryHistorySms;

    private boolean show_Sms_Readed_Menu = false;

    /**
     * Tracks the count-update task so a running one is not started twice.
     */
    private updateSmsCountdelta smscounttask;

    /**
     * Values for query_mothed, which routes a GET_SMS_LIST response in onUpdate: first page, next
     * page or search.
     */
    private static int QUERY_DEFAULT=1;

    private static int QUERY_MORE=2;

    private static int QUERY_QUERY=3;

    /**
     * Set just before each request; the value current when the response arrives, not when it was
     * sent, picks the handler.
     */
    private int query_mothed=QUERY_DEFAULT;



    /**
     * Builds the same intent as the two-argument overload; only smsRequestType is put in the
     * extras.
     */
    public static Intent getIntent(Context from, int smsType, int smsBox, int smsRequestType) {
        Intent intent = new Intent(from, SmsBoxActivity.class);
        intent.putExtra(EXTRAS_SMS_REQUEST_TYPE, smsRequestType);
        return intent;
    }

    public static Intent getIntent(Context from, int smsRequestType) {
        Intent intent = new Intent(from, SmsBoxActivity.class);
        intent.putExtra(EXTRAS_SMS_REQUEST_TYPE, smsRequestType);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before init looks up views, and handleIntent must set
        // mSmsRequestType before firstLoad, whose task branches on it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_box);
        init();
        handleIntent();
        firstLoad();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any list request still in flight so its result is not delivered to a destroyed
        // activity.
        getTaskManager().stopTask(GetSmsListTask.class);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // Back in search mode only leaves search mode and consumes the key; otherwise the default
        // handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isSearchMode()) {
                switchToNormalMode();
                flag = true;
            } else {
                flag = super.onKeyDown(keyCode, event);
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    private void init() {
        // Starts on the current month; the month label below is set from the same calendar in the
        // display format.
        mMonth = DateUtils.getSmsMonthRequestFormat(Calendar.getInstance());
        mList = (PullToRefreshListView) findViewById(R.id.base_pull_list);
        mList.setOnItemClickListener(mOnItemClick);
        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads the first page for the current month; pull-up asks for the
                // page after the last shown message.
                syncFromNetwork();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                syncMoreFromNetwork();
            }
        });

        // Both adapters get the user id; the main adapter serves the month list and mQueryAdapter
        // the search results.
        mAdapter = new SmsListAdapter(this,getAccount().getUserId());
        mList.setAdapter(mAdapter);

        mProgressBar = findViewById(R.id.progress_container);
        mEmpty = (TextView) findViewById(android.R.id.empty);
        mEmpty.setText(R.string.no_sms);


        mMonthView = (TextView) findViewById(R.id.sms_month);
        mMonthView.setText(DateUtils.getSmsMonthShowFormat(Calendar.getInstance()));
        mMonthView.setOnClickListener(mOnClickMonth);

        mSearchView = findViewById(R.id.sms_search);
        mSearchView.setOnClickListener(mOnClickSearch);

        mDialog = new MonthPickerDialog( this, true);
        mDialog.setDateWatcher(new MonthPickerDialog.DateWatcher() {

            @Override
            public void onDateChanged(Calendar c) {
                String m = DateUtils.getSmsMonthRequestFormat(c);
                if (!m.equals(mMonth)) {
                    mMonth = m;
                    onMonthChanged(c);
                }
            }
        });


        mSearch_icon = (ImageView) findViewById(R.id.search_icon);
        mSearch_icon.setOnClickListener(mOnClickSearchIcon);

        mSearchEdit  = (EditText) findViewById(R.id.sms_search_key);
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // Only the keyboard search action with a non-empty key starts a network search;
                // for types 1 and 2 this sends nothing, since queryFromNetwork handles only 3 and
                // 4, while the search icon searches locally for them.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mQueryKey = mSearchEdit.getEditableText().toString();
                    if (!TextUtils.isEmpty(mQueryKey)) {
                        queryFromNetwork();
                        hideKeyboard(mSearchEdit.getWindowToken());
                        flag = true;
                    }
                }
                return flag;
            }
        });

        mSearchLayout = findViewById(R.id.sms_search_list_layout);
        mSearchEmpty = findViewById(R.id.sms_search_empty);
        mSearchList = (ListView) findViewById(R.id.sms_search_list);
        mSearchList.setOnItemClickListener(mOnItemClick);
        mQueryAdapter = new SmsListAdapter(this,getAccount().getUserId());
        mSearchList.setAdapter(mQueryAdapter);

        mPullView = findViewById(R.id.base_pull_load_list_layout);
        mMonthLayout = findViewById(R.id.sms_month_layout);
    }

    /**
     * Search mode is defined by the search field being visible, which switchToSearchMode and
     * switchToNormalMode toggle.
     */
    private boolean isSearchMode() {
        return mSearchEdit.getVisibility() == View.VISIBLE;
    }

    /**
     * Hides the pull list, search entry and month bar and shows the search field, icon and result
     * list; the search empty view starts hidden until a result arrives.
     */
    private void switchToSearchMode() {
        mSearchLayout.setVisibility(View.VISIBLE);
        mSearchEdit.setVisibility(View.VISIBLE);
        mSearchList.setVisibility(View.VISIBLE);
        mSearchEmpty.setVisibility(View.GONE);
        mPullView.setVisibility(View.GONE);
        mSearchView.setVisibility(View.GONE);
        mMonthLayout.setVisibility(View.GONE);
        mSearch_icon.setVisibility(View.VISIBLE);
    }

    private void switchToNormalMode() {
        mSearchLayout.setVisibility(View.GONE);
        mSearchEdit.setVisibility(View.GONE);
        // Clears the typed key so the next search starts blank; the search adapter keeps its
        // previous results.
        mSearchEdit.setText("");
        mPullView.setVisibility(View.VISIBLE);
        mSearchView.setVisibility(View.VISIBLE);
        mSearch_icon.setVisibility(View.GONE);
        mMonthLayout.setVisibility(View.VISIBLE);

    }

    private View.OnClickListener mOnClickMonth = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            mDialog.show();

        }
    };

    private View.OnClickListener mOnClickSearch = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switchToSearchMode();
        }
    };


    private AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            DataSource dataSource = getDataSource();
            // The clicked adapter can be either the main list or the search list, so the item is
            // taken from the parent's own adapter.
            LocalSmsMeta item = (LocalSmsMeta) parent.getAdapter().getItem(position);


            ContentValues cv=new ContentValues();

            // A read record is keyed as account name plus underscore plus message id, for example
            // "acct_42" for message 42, the same key smsReadedtask writes.
            cv.put("smsid", getAccount().getAccountName() + "_" + Long.toString(item.getId()));

            dataSource.replaceSMSNotice(cv);
            // Both adapters are refreshed because the item may be shown in either list.
            mAdapter.notifyDataSetChanged();
            mQueryAdapter.notifyDataSetChanged();
            // Types 3 and 4 open a single message; types 1 and 2 open a list screen for that item
            // and the current month; type 5 opens nothing.
            if (mSmsRequestType == 3
                    ||mSmsRequestType==4) {
                SmsBoxActivity.this.startActivity(SmsDetailActivity.getIntent(SmsBoxActivity.this, item, mSmsRequestType));
            } else if (mSmsRequestType == 2 || mSmsRequestType == 1) {
                SmsBoxActivity.this.startActivity(SmsListActivity.getIntent(SmsBoxActivity.this, item, mSmsRequestType,mMonth));
            }

        }
    };

    private void onMonthChanged(Calendar c) {
        // The label gets the display format while mMonth was already set to the request format by
        // the picker callback.
        mMonthView.setText(DateUtils.getSmsMonthShowFormat(c));
        syncFromNetwork();
    }

    private void handleIntent() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // With no extras the activity logs and finishes; otherwise the type sets the title and,
        // for some types, a new-message button.
        if (extras == null) {
            L.e(this, "intent extras is null");
            finish();
        } else {
            mSmsRequestType = extras.getInt(EXTRAS_SMS_REQUEST_TYPE);
            hideRightView();
            switch (mSmsRequestType) {
                //班级通知
                case 2:
                    setTitleInfo(R.string.notice);
                    if (isTeacher()) {
                        // Only the class-notice button uses startActivityForResult with request
                        // code 100, which onActivityResult answers by reloading.
                        showRightButton(R.string.new_sms, NO_TYPE, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent in = WriteSmsActivity.getNewSmsIntent(SmsBoxActivity.this, mSmsRequestType);
                                startActivityForResult(in,100);
                            }
                        });
                    }
                    break;
                    //工作通知
                case 1:
                    setTitleInfo(R.string.job_sms);
                    // Job notices show the new-message button to every user, unlike types 2 and 3,
                    // which require a teacher.
                    showRightButton(R.string.new_sms, NO_TYPE, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent in = WriteSmsActivity.getNewSmsIntent(SmsBoxActivity.this, mSmsRequestType);
                            SmsBoxActivity.this.startActivity(in);
                        }
                    });
                    break;
                case 3:
                    setTitleInfo(R.string.exam_scores);
                    if (isTeacher()) {
                        showRightButton(R.string.new_sms, NO_TYPE, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent in = WriteSmsActivity.getNewSmsIntent(SmsBoxActivity.this, mSmsRequestType);
                                SmsBoxActivity.this.startActivity(in);
                            }
                        });
                    }



                    break;
                case 4:
                    setTitleInfo(R.string.pingan_sms);
                    break;
                case 5:
                    setTitleInfo(R.string.news);
                    break;
            }
        }
    }

    private void firstLoad() {
        // A still-running load is cancelled so only the newest task fills the adapter.
        if (mFirstLoadTask != null && mFirstLoadTask.getStatus() != AsyncTask.Status.FINISHED)
            mFirstLoadTask.cancel(true);
        mFirstLoadTask = new FirstLoadTask();
        mFirstLoadTask.execute();
    }


    private class FirstLoadTask extends AsyncTask<Void, Void, List<LocalSmsMeta>> {

        @Override
        protected List<LocalSmsMeta> doInBackground(Void... params) {
            // Types 1 and 2 read the history table and all other types the message table, the same
            // split LoadTask and SaveTask use.
            if (mSmsRequestType == 2 || mSmsRequestType == 1) {
                return getDataSource().getSmsHistory(getAccountName(), mMonth, mSmsRequestType);
            } else {
                return getDataSource().getSms(getAccountName(), mMonth, mSmsRequestType);
            }
        }

        @Override
        protected void onPreExecute() {
            // Shows the progress view in place of the list while the local read runs.
            mProgressBar.setVisibility(View.VISIBLE);
            mList.setVisibility(View.GONE);
        }

        /*
         * 从本地加载数据后 网络可用时从网络同步
         */
        @Override
        protected void onPostExecute(List<LocalSmsMeta> result) {
            if (!isCancelled()) {
                mList.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                mAdapter.add(result);
                // Since shouldSync always returns true, a sync starts whenever the network is
                // available and the empty view is then decided after the response; offline it is
                // decided here from the cached rows.
                if (!isShouldSync()) {
                    showEmpty(mAdapter.isEmpty());
                }
            }
        }
    }

    private boolean isShouldSync() {
        boolean flag = false;
        if (shouldSync() && isNetworkAvailable()) {
            // Shows the pull indicator as if the user had pulled, before the request starts.
            mList.setRefreshing();
            syncFromNetwork();
            flag = true;
        }
        return flag;
    }

    private boolean shouldSync() {
        return true;
    }

    /**
     * Resets the mode to QUERY_DEFAULT so a GET_SMS_LIST response in onUpdate replaces the first
     * page through onSucced.
     */
    private void syncFromNetwork() {
        L.d(this, "syncFromNetwork");
        // Progress replaces the list only when nothing is shown yet; with rows present the pull
        // indicator alone shows activity.
        showProgressIfNeed();

        query_mothed=QUERY_DEFAULT;




        // Types 1 and 2 ask for message history and types 3 and 4 for the first page with no
        // search key; type 5 sends no request, so the refresh ends here and the empty view is
        // decided from what is shown.
        switch (mSmsRequestType) {
            case 1:
                mTaskManager.queryMsgHistory(mSmsRequestType, mMonth);
                break;
            case 2:
                mTaskManager.queryMsgHistory(mSmsRequestType, mMonth);
                break;
            case 3:
                mTaskManager.getSmsList(mSmsRequestType, mMonth, 0L, "");
                break;
            case 4:
                mTaskManager.getSmsList(mSmsRequestType, mMonth, 0L, "");
                break;
            default:
                onSyncEnd();
                showEmpty(mAdapter.isEmpty());
                break;
        }
    }

    private void showProgressIfNeed() {
        if (mAdapter.isEmpty()) {
            mProgressBar.setVisibility(View.VISIBLE);
            mEmpty.setVisibility(View.GONE);
            mList.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onStop() {
        // Ends any running refresh so the pull indicator and progress view are cleared when the
        // screen stops.
        onSyncEnd();
        super.onStop();
    }


    /**
     * Only types 3 and 4 page; other types send no request here.
     */
    private void syncMoreFromNetwork() {
        L.d(this, "syncMoreFromNetwork");
        query_mothed=QUERY_MORE;
        showProgressIfNeed();

        switch (mSmsRequestType) {
            case 3:
                // Pages from the id of the last message in the adapter, so the server returns
                // messages after it.
                mTaskManager.getSmsList(mSmsRequestType, mMonth, getMinSmsId(), "");
                break;
            case 4:
                mTaskManager.getSmsList(mSmsRequestType, mMonth, getMinSmsId(), "");
                break;
        }
    }

    private void queryFromNetwork() {
        L.d(this, "queryFromNetwork");
        query_mothed=QUERY_QUERY;
        switch (mSmsRequestType) {
            case 3:
                // A search always asks for the first page with mQueryKey; the result goes to the
                // search list via onQuerySucced.
                mTaskManager.getSmsList(mSmsRequestType, mMonth, 0L, mQueryKey);
                break;
            case 4:
                mTaskManager.getSmsList(mSmsRequestType, mMonth, 0L, mQueryKey);
                break;
        }
    }


    private void queryFromLocal() {
        L.d(this, "queryFromLocal");
        queryHistorySms();

    }


    private long getMinSmsId() {
        // Falls back to 0, the same value a first-page request sends, when no adapter exists.
        return mAdapter != null ? mAdapter.getLastSmsId() : 0L;
    }

    private String getQueryString() {
        return mQueryKey;
    }

    private void showEmpty(boolean show) {
        mEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onUpdate(int what, BaseData data, boolean successed) {
        // Every response, success or failure, first clears the refresh and progress state.
        onSyncEnd();
        switch (what) {
            case Consts.DATA_TYPE.QUERY_MSG_HISTORY:
                if (!successed) {
                    // On failure the empty view reflects whatever rows are already shown before
                    // the failure is handled.
                    showEmpty(mAdapter.isEmpty());
                    L.e(this, "onRequestFail");
                    onRequestFail(data);
                } else {
                    onHistorySucced(data);
                }
                break;
            case Consts.DATA_TYPE.GET_SMS_LIST:
                if (!successed) {
                    showEmpty(mAdapter.isEmpty());
                    L.e(this, "onRequestFail");
                    onRequestFail(data);
                } else {

                    if (query_mothed==QUERY_DEFAULT)
                        onSucced(data);
                    else if (query_mothed==QUERY_MORE)
                        onMoreSucced(data);
                    else if (query_mothed==QUERY_QUERY)
                        onQuerySucced(data);
                }
                break;
        }
    }

    private void onSyncEnd() {
        if (mList.getVisibility() != View.VISIBLE)
            mList.setVisibility(View.VISIBLE);
        mList.onRefreshComplete();
        if (mProgressBar.getVisibility() != View.GONE)
            mProgressBar.setVisibility(View.GONE);
        if (mList.getVisibility() != View.VISIBLE)
            mList.setVisibility(View.VISIBLE);
    }

    private void onHistorySucced(BaseData data) {
        L.d(this, "onSucced");
        // History results replace the stored month rather than append, then the count update runs.
        mResult = (ListSmsResult) data;
        saveSmsToLocal(mResult.getSmsList(), false);
        updateSmsCountdelta();

    }

    private void onSucced(BaseData data) {
        L.d(this, "onSucced");
        mResult = (ListSmsResult) data;
        // A count of exactly 25 is taken as a full page, so pull-up paging is switched on; for
        // example 25 rows enables both directions, while a first page of 12 (or a later page of
        // 12, in onMoreSucced) turns it off again.
        if (mResult.getCount() == 25) {
            mList.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
        // Writes the page as a replacement, so the reload after saving shows only this first page.
        saveSmsToLocal(mResult.getSmsList(), false);
        updateSmsCountdelta();
    }

    private void onMoreSucced(BaseData data) {
        L.d(this, "onMoreSucced");
        mResult = (ListSmsResult) data;
        // Any page shorter than 25 rows is taken as the last one, so pull-up is switched off; a
        // full page keeps it on.
        if (mResult.getCount() <25) {
            mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
        // Appends to the stored month; no count update is made for later pages.
        saveSmsToLocal(mResult.getSmsList(), true);
    }

    private void onQuerySucced(BaseData data) {
        L.d(this, "onQuerySucced");
        ListSmsResult result = (ListSmsResult) data;
        // Network results go into the search adapter; the empty view reflects the adapter's total
        // count afterwards.
        mQueryAdapter.addSearchData(result.getSmsList());
        if (mQueryAdapter.getCount() == 0) {
            mSearchEmpty.setVisibility(View.VISIBLE);
        } else {
            mSearchEmpty.setVisibility(View.GONE);
        }
    }

    private void queryHistorySms() {
        L.d(this, "queryHistorySms");
        // Cancels an unfinished search so the older result cannot fill the list after a newer one.
        if (queryHistorySms != null && queryHistorySms.getStatus() != AsyncTask.Status.FINISHED) {
            queryHistorySms.cancel(true);
        }
        queryHistorySms =new QueryHistorySms();

        queryHistorySms.execute();

    }




    /**
     * Rereads the stored rows after a save so the adapter shows what the database holds.
     */
    private void loadLocalSms() {
        L.d(this, "loadLocalSms");
        if (mLoadTask != null && mLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
            mLoadTask.cancel(true);
        }
        mLoadTask = new LoadTask();
        mLoadTask.execute();
    }

    private void saveSmsToLocal(List<Sms> data, boolean append) {
        L.d(this, "saveSmsToLocal");
        // A newer response cancels an unsaved older one, and a cancelled save never triggers a
        // reload.
        if (mSaveTask != null && mSaveTask.getStatus() != AsyncTask.Status.FINISHED) {
            mSaveTask.cancel(true);
        }
        mSaveTask = new SaveTask(data, append);
        mSaveTask.execute();
    }

    private class LoadTask extends AsyncTask<Void, Void, List<LocalSmsMeta>> {

        @Override
        protected List<LocalSmsMeta> doInBackground(Void... params) {
            if (mSmsRequestType == 2 || mSmsRequestType == 1) {
                return getDataSource().getSmsHistory(getAccountName(), mMonth, mSmsRequestType);
            } else {
                return getDataSource().getSms(getAccountName(), mMonth, mSmsRequestType);
            }
        }

        @Override
        protected void onPostExecute(List<LocalSmsMeta> result) {
            if (!isCancelled()) {
                // The empty view follows the size of the rows read, not the adapter's count.
                mAdapter.add(result, false);
                if (result.size() == 0) {
                    mEmpty.setVisibility(View.VISIBLE);
                } else {
                    mEmpty.setVisibility(View.GONE);
                }
            }
        }
    }


    private class QueryHistorySms extends AsyncTask<Void, Void, List<LocalSmsMeta>> {
        @Override
        protected List<LocalSmsMeta> doInBackground(Void... params) {
            // Matches mQueryKey against the locally stored history for the current month and type.
            return getDataSource().querySmsHistory(getAccountName(), mMonth, mSmsRequestType, mQueryKey);
        }

        @Override
        protected void onPostExecute(List<LocalSmsMeta> result) {
            if (!isCancelled()) {
                mQueryAdapter.add(result);
                if (mQueryAdapter.getCount() == 0) {
                    mSearchEmpty.setVisibility(View.VISIBLE);
                } else {
                    mSearchEmpty.setVisibility(View.GONE);
                }
            }
        }
    }

    private class SaveTask extends AsyncTask<Void, Void, Boolean> {

        private List<Sms> mData;
        private boolean mAppend;

        public SaveTask(List<Sms> data, boolean append) {
            mData = data;
            mAppend = append;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (mSmsRequestType == 2 || mSmsRequestType == 1) {
                return getDataSource().insertSmsHistory(getAccountName(), mSmsRequestType, mMonth, mData, mAppend);
            } else {
                return getDataSource().insertSms(getAccountName(), mSmsRequestType, mMonth, mData, mAppend);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Reloads only after a save that ran to the end and reported success; a false result
            // leaves the list unchanged.
            if (!isCancelled() && result) {
                loadLocalSms();
            }
        }
    }


       private View.OnClickListener mOnClickSearchIcon = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Types other than 1 and 2 go to the network even with an empty key, which
            // queryFromNetwork only sends for 3 and 4; types 1 and 2 search locally and only with
            // a non-empty key.
            mQueryKey = mSearchEdit.getEditableText().toString();
            if (mSmsRequestType!=2&&mSmsRequestType!=1)
                queryFromNetwork();
            else {
                if (!StringUtil.isNullOrEmpty(mQueryKey)) {

                    queryFromLocal();
                }
            }
            hideKeyboard(mSearchEdit.getWindowToken());


        }
    };


    /**
     * 将列表中所有短信标记为已读 完成后刷新界面
     */
    private class smsReadedtask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {

            // Writes one read record per message in the main adapter, keyed like onItemClick; with
            // no data list it returns false and nothing is redrawn.
            List<LocalSmsMeta> sms = mAdapter.getData();
            if (sms != null) {

                DataSource dataSource = getDataSource();
                for (LocalSmsMeta s : sms) {

                    ContentValues cv=new ContentValues();

                    cv.put("smsid", getAccount().getAccountName() + "_" + Long.toString(s.getId()));

                    dataSource.replaceSMSNotice(cv);


                }

                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result)
                mAdapter.notifyDataSetChanged();
        }
    }




//----------------------------------------read count------------------------------------------//

    private class updateSmsCountdelta extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {



            try {
                // Both count records are read for the current calendar month, whatever month the
                // list shows.
                SmsCount old = SmsCountUtils.getinstance(getApplicationContext()).getCountOld(getAccountName(), DateUtils.getSmsMonthRequestFormat(Calendar.getInstance()));
                SmsCount lasted = SmsCountUtils.getinstance(getApplicationContext()).getCountLasted(getAccountName(), DateUtils.getSmsMonthRequestFormat(Calendar.getInstance()));

                int readedcount = 0;


                // For a parent, the value SmsCountUtils.compare gives for the stored and latest
                // count of this type is added to the home message count, and the stored count is
                // replaced by the latest.
                if (isParent()) {
                    switch (mSmsRequestType) {
                        case 2:
                            readedcount = SmsCountUtils.compare(old.getNotice_count(), lasted.getNotice_count());
                            old.setNotice_count(lasted.getNotice_count());
                            break;
                        case 3:
                            readedcount = SmsCountUtils.compare(old.getScore_count(), lasted.getScore_count());
                            old.setScore_count(lasted.getScore_count());
                            break;
                        case 4:
                            readedcount = SmsCountUtils.compare(old.getSafemsg_count(), lasted.getSafemsg_count());
                            old.setSafemsg_count(lasted.getSafemsg_count());
                            break;
                    }

                    old.setHomemsg_count(old.getHomemsg_count() + readedcount);
                } else if (isTeacher()) {
                    switch (mSmsRequestType) {
                        case 1:
                            old.setJobmsg_count(lasted.getJobmsg_count());
                            break;
                        case 2:
                            old.setHomemsg_count(lasted.getHomemsg_count());
                            break;
                    }
                }

                // The updated stored record is saved; an exception anywhere above skips this save,
                // yet onPostExecute still runs.
                SmsCountUtils.getinstance(getApplicationContext()).setCountOld(false, getAccountName(), DateUtils.getSmsMonthRequestFormat(Calendar.getInstance()), old);

            } catch (Exception e) {


            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Reports a successful GET_SMS_COUNT update with no data through the task manager.
            getTaskManager().updateResult(Consts.DATA_TYPE.GET_SMS_COUNT, null, true);

        }
    }

    void updateSmsCountdelta() {
        // Only a task that is RUNNING blocks a new one; a finished or pending task is replaced.
        if (smscounttask==null||smscounttask.getStatus()!= AsyncTask.Status.RUNNING) {
            smscounttask = new updateSmsCountdelta();
            smscounttask.execute();
        }
    }





    @Override
    public void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        // Request 100 comes from the class-notice new-message button; after a successful send the
        // month is reloaded from local storage and synced again.
        if (result==RESULT_OK&&request==100){
            firstLoad();
        }

    }


}
