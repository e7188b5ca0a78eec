/*
 * Lists growth column items for one month and opens the detail screen for a tapped item. The list
 * starts on the current month. It is re-queried when the month picker yields a different month and
 * on pull-down. The reply arrives in onUpdate, which always ends the loading state and then either
 * shows the new items or handles the failure. The activity's mmsList is shared with the adapter,
 * whose addData replaces its contents. A title-bar button opens the favourites list.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.hs.Consts;
import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.hs.data.BaseData;
import com.ralsarex.mobile72.ah.hs.data.ListMMS;
import com.ralsarex.mobile72.ah.hs.data.MMS;
import com.ralsarex.mobile72.ah.hs.utils.DateUtils;
import com.ralsarex.mobile72.ah.hs.utils.L;
import com.ralsarex.mobile72.ah.hs.widget.MonthPickerDialog;
import com.ralsarex.mobile72.ah.hs.widget.PullToRefreshBase;
import com.ralsarex.mobile72.ah.hs.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 成长专栏
 */
public class GrowListActivity extends SchoolActivity {
    

    /**
     * Starts the list with no extras; the month is always derived from the current date in init.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, GrowListActivity.class);
        context.startActivity(intent);
    }

    PullToRefreshListView mListView;
    private FrameLayout listlayout;
    private GrowListAdapter mAdapter;
    private TextView monthView;
    private TextView emptyView;
    private View mProgressBar;
    private MonthPickerDialog mDialog;

    /** 选择的月份 */
    private String mMonth;
    /** 数据列表 */
    private List<MMS> mmsList = new ArrayList<MMS>();
    
    /** 头部刷新按钮 */
    private Button titlebar_refresh;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grow_list);
        
        init();
        queryGrowList();
    }
    
    private void init(){
        setTitleInfo("成长专栏");
        showRightButton("我的收藏", 0,new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                GrowUpFavListActivity.start(GrowListActivity.this);
            }});
        
        // The request-format month string is kept so the month picker can compare against it.
        mMonth = DateUtils.getSmsMonthRequestFormat(Calendar.getInstance());
        
        listlayout = (FrameLayout)findViewById(R.id.list_container);
        emptyView = (TextView) findViewById(R.id.empty);
        mProgressBar = findViewById(R.id.progress_container);
        mListView = (PullToRefreshListView) findViewById(R.id.pull_list);
        // Only pull-down refresh is enabled; the pull-up callback below is left empty because the
        // list is not paged.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        
        monthView = (TextView) findViewById(R.id.grow_month);
        monthView.setText(DateUtils.getSmsMonthShowFormat(Calendar.getInstance()));
        monthView.setOnClickListener(mOnClickMonth);
        
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                queryGrowList();
            }
            

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 不需要翻页
            }
        });
        
        mAdapter = new GrowListAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(itemClickListener);
        
        
        mDialog = new MonthPickerDialog(this, true);
        mDialog.setDateWatcher(new MonthPickerDialog.DateWatcher() {
            @Override
            public void onDateChanged(Calendar c) {
                String m = DateUtils.getSmsMonthRequestFormat(c);
                // The picker's Calendar is compared by its request-format string. Choosing a
                // different day in the same month sends no new request.
                if (!m.equals(mMonth)) {
                    mMonth = m;
                    onMonthChanged(c);
                }
            }
        });
    }

    
    /** 选择日期  */
    private View.OnClickListener mOnClickMonth = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mDialog.show();
        }
    };

    private void onMonthChanged(Calendar c) {
        monthView.setText(DateUtils.getSmsMonthShowFormat(c));
        queryGrowList();
    }
    

    
    private void queryGrowList(){
        showProgressIfNeed();
        // The query sends the string form of the city table together with mMonth. The reply is
        // handled in onUpdate under QUERY_GROW_LIST.
        mTaskManager.queryGrowList(Consts.CityTable.mapToStr(Consts.CITYS),mMonth);
    }
    
    @Override
    public void onUpdate(int what, BaseData data, boolean successed) {
        switch (what) {
        /** 成长列表 */
        case QUERY_GROW_LIST:
            // Runs first on both success and failure, so the progress view is hidden and any
            // pull-refresh spinner is stopped either way.
            onSyncEnd();
                if (!successed) {
                    // After a failure the empty view appears only if the adapter holds nothing, so
                    // the previous month's items stay on screen.
                    showEmpty(mAdapter.isEmpty());//是否有数据
                    L.e(this, "onRequestFail");
                    onRequestFail(data);
                } else {
                    onSucced(data);
                }
            break;
        default:
            break;
        }
    }
    
    private void onSucced(BaseData data) {
        L.d(this, "onSucced");
        ListMMS lmms = (ListMMS)data;
        // An empty result shows the empty view and empties the adapter, so no earlier month's
        // items remain in it.
        if(lmms.getMmslist().size()<1){
            showEmpty(true);
            mAdapter.addData(lmms.getMmslist());
        }else{
            showEmpty(false);
            mAdapter.addData(lmms.getMmslist());
        }
        
    }
    
    private void showProgressIfNeed() {
        // The full-screen progress view is shown only while the list is empty. A pull-down refresh
        // over existing items keeps the list visible and relies on the pull indicator.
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
        if (mListView.isRefreshing()) {
            mListView.onRefreshComplete();
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long arg3) {
              // The item's id becomes the MMS_ID extra of GrowDetailActivity, which queries that
              // item's detail.
              MMS ms = (MMS) parent.getAdapter().getItem(position);
              GrowDetailActivity.start(GrowListActivity.this, ms.getId());
        }
    };
    
    private class GrowListAdapter extends BaseAdapter {
        
        @Override
        public int getCount() {
            return mmsList.size();
        }

        /**
         * Replaces rather than appends, so each reply fully defines what the list shows.
         */
        public void addData(List<MMS> lst) {
            mmsList.clear();
            mmsList.addAll(lst);
            notifyDataSetChanged();
        }

        @Override
        public MMS getItem(int position) {
            return mmsList.get(position);
        }
        

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id; rows have no stable ids.
            return position;
        }

        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated only when no recycled view is offered. Recycled views reuse the
            // holder saved in their tag, skipping findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(
                        GrowListActivity.this.getBaseContext()).inflate(
                        R.layout.growlist_item, null);
                holder = new ViewHolder();
                
                holder.title = (TextView) convertView
                        .findViewById(R.id.grow_item_title);
                holder.time = (TextView) convertView
                        .findViewById(R.id.grow_item_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            Log.w("GrowListAdapter", "position= "+position);
            
            holder.setData(getItem(position));
            return convertView;
        }
    }
    
    private class ViewHolder {
        TextView title;
        TextView time;
        
        
        public void setData(MMS ms) {
            title.setText(ms.getTitle());
            time.setHint(ms.getTime());
        }
    }

}
