/*
 * Shows the favourited growth-column pages as a pull-to-refresh list, 25 to a page. queryFavList
 * records the requested page in mPage and asks mTaskManager for it. The reply comes back through
 * onUpdate, which ends the spinner and, on success, passes the list to onSucced. onSucced relies
 * on mPage still holding the page of that reply: page 1 clears mFavList before appending, and
 * later pages append. Every load starts at page 1 (on create, on pull-down and on return from
 * another screen), while pull-up asks for mPage + 1.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.hs.data.BaseData;
import com.ralsarex.mobile72.ah.hs.data.ListMMSInfo;
import com.ralsarex.mobile72.ah.hs.data.MMSInfo;
import com.ralsarex.mobile72.ah.hs.utils.L;
import com.ralsarex.mobile72.ah.hs.widget.PullToRefreshBase;
import com.ralsarex.mobile72.ah.hs.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 成长专栏 - 我的收藏
 */
public class GrowUpFavListActivity extends SchoolActivity {

    /**
     * Starts the screen with no extras; it needs nothing from the caller.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, GrowUpFavListActivity.class);
        context.startActivity(intent);
    }

    /**
     * Rows asked for per request; onSucced also compares each reply's size with it to decide
     * whether pull-up stays on.
     */
    private static final int PAGE_SIZE = 25;

    /**
     * Its mode switches between BOTH and PULL_FROM_START as pages run out.
     */
    PullToRefreshListView mListView;
    private FrameLayout listlayout;
    private TextView emptyView;
    /**
     * Shown in place of listlayout only while the list has no rows, so refreshing a filled list
     * keeps the rows on screen.
     */
    private View mProgressBar;
    private FavListAdapter mAdapter;

    /** 收藏列表 */
    private List<MMSInfo> mFavList = new ArrayList<MMSInfo>();
    /** The page asked for last; page 1 replaces the list, later pages are appended. */
    private int mPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grow_up_fav);

        init();
        // Asks for the first page; the result arrives later in onUpdate.
        queryFavList(1);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from GrowUpFavDetailActivity, where the favourite may have been cancelled: reload.
        queryFavList(1);
    }

    private void init() {
        setTitleInfo("我的收藏");
        hideRightView();

        listlayout = (FrameLayout) findViewById(R.id.list_container);
        emptyView = (TextView) findViewById(R.id.empty);
        mProgressBar = findViewById(R.id.progress_container);
        mListView = (PullToRefreshListView) findViewById(R.id.pull_list);
        // Starts in BOTH; onSucced narrows it to pull-down once a short page arrives.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                queryFavList(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Asks for the page after the last one requested; e.g. after pages 1 and 2, mPage
                // is 2 and this asks for 3.
                queryFavList(mPage + 1);
            }
        });

        mAdapter = new FavListAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list view's own adapter counts the pull header, as in GrowListActivity.
                MMSInfo info = (MMSInfo) parent.getAdapter().getItem(position);
                GrowUpFavDetailActivity.start(GrowUpFavListActivity.this, info);
            }
        });
    }

    private void queryFavList(int page) {
        // Written before the request because onSucced reads it to choose between replacing and
        // appending.
        mPage = page;
        showProgressIfNeed();
        mTaskManager.getGrowFavList(page, PAGE_SIZE);
    }

    @Override
    public void onUpdate(int what, BaseData data, boolean successed) {
        if (what == GET_GROW_FAV_LIST) {
            // Runs on both outcomes, so neither the spinner nor the pull indicator stays up after
            // a reply.
            onSyncEnd();
            if (!successed) {
                // On failure the empty text shows only if no rows were loaded before, so earlier
                // rows stay visible.
                showEmpty(mAdapter.isEmpty());
                L.e(this, "onRequestFail");
                onRequestFail(data);
            } else {
                onSucced((ListMMSInfo) data);
            }
        }
    }

    private void onSucced(ListMMSInfo data) {
        L.d(this, "onSucced page " + mPage);
        List<MMSInfo> list = data.getMmslist();
        // Page 1 replaces the list; e.g. a favourite cancelled on the detail screen disappears on
        // the reload.
        if (mPage == 1) {
            mFavList.clear();
        }
        mFavList.addAll(list);
        mAdapter.notifyDataSetChanged();
        // Uses the combined list, so a page-1 reload that returns nothing swaps the list for the
        // empty text.
        showEmpty(mFavList.isEmpty());
        // A short page is the last one: only pull-down stays.
        mListView.setMode(list.size() < PAGE_SIZE ? PullToRefreshBase.Mode.PULL_FROM_START
                : PullToRefreshBase.Mode.BOTH);
    }

    private void showProgressIfNeed() {
        // Only a load into an empty list blanks it; with rows present, the pull header shows the
        // progress instead.
        if (mAdapter.isEmpty()) {
            listlayout.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void showEmpty(boolean show) {
        mListView.setVisibility(show ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void onSyncEnd() {
        mProgressBar.setVisibility(View.GONE);
        listlayout.setVisibility(View.VISIBLE);
        // Loads started from onCreate or onRestart are not pull refreshes, so completion is
        // signalled only when one is running.
        if (mListView.isRefreshing()) {
            mListView.onRefreshComplete();
        }
    }

    private class FavListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mFavList.size();
        }

        @Override
        public MMSInfo getItem(int position) {
            return mFavList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id; rows carry no other id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row and caches its two text views once; recycled rows get them back
            // through the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(GrowUpFavListActivity.this).inflate(
                        R.layout.growlist_item, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.grow_item_title);
                holder.time = (TextView) convertView.findViewById(R.id.grow_item_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MMSInfo info = getItem(position);
            // The page's own headline: its title is only the tab label of the detail screen.
            holder.title.setText(info.getSubtitle());
            holder.time.setHint(info.getTime());
            return convertView;
        }
    }

    /**
     * Per-row cache of the title and time views, stored as the row view's tag.
     */
    private class ViewHolder {
        TextView title;
        TextView time;
    }
}
