/*
 * Shows the growth column detail for one id as a row of swipeable tabs, one per MMSInfo item
 * returned by a query. onCreate reads the id from the intent, finds and sizes the views, wires the
 * listeners, then starts the query. The reply comes back through onUpdate. On success, LoadTask
 * turns the list into radio-button tabs and pager pages, then swaps the progress view for the
 * content. The tab bar and the ViewPager keep each other in step. A page change clicks the
 * matching tab, and a tab check animates the indicator, scrolls the bar and selects the page.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.hs.data.BaseData;
import com.ralsarex.mobile72.ah.hs.data.ListMMSInfo;
import com.ralsarex.mobile72.ah.hs.data.MMSInfo;
import com.ralsarex.mobile72.ah.hs.fragment.main.CommonUIFragment;
import com.ralsarex.mobile72.ah.hs.utils.L;
import com.ralsarex.mobile72.ah.hs.widget.SyncHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 成长专栏-详情
 */
public class GrowDetailActivity extends SchoolActivity {

    /**
     * Bundle key under which each page's MMSInfo is handed to its CommonUIFragment.
     * GrowUpFavDetailActivity uses the same string for the same purpose.
     */
    public static final String ARGUMENTS_NAME = "args";

    /** 传值 mms id */
    private static String MMS_ID = "mms_id";
    
    /**
     * 启动方法
     * @param context
     * @param m_id
     */
    public static void start(Context context,String m_id){
        // The id is stored under MMS_ID and read back with getStringExtra in onCreate. A null id
        // is passed through unchanged.
        Intent intent = new Intent(context, GrowDetailActivity.class);
        intent.putExtra(MMS_ID, m_id);
        context.startActivity(intent);
    }
    
    /**
     * UI Init
     */
    private RelativeLayout rl_nav;
    private RelativeLayout rl_tab;
    private SyncHorizontalScrollView mHsv;
    private RadioGroup rg_nav_content;
    private ImageView iv_nav_indicator;
    private ImageView iv_nav_left;
    private ImageView iv_nav_right;
    private View mProgress;

    private ViewPager mViewPager;
    
    // 布局  
    private LayoutInflater mInflater;
    
    private TabFragmentPagerAdapter mAdapter;
    
    private String m_id;
    
    /**
     * One third of the screen width in pixels. It is used for both each tab's width and the
     * indicator's width, so the indicator spans exactly one tab. On a 1080-pixel screen this is
     * 360, and three tabs fill the view.
     */
    private int indicatorWidth;
    
    /**
     * Left x of the tab the indicator currently sits under. It is the start point of the next
     * indicator animation.
     */
    private int currentIndicatorLeft = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grow_up_detail);
        
        // The id must be read before queryGrowDetail uses it. init must run before initView and
        // setListener because both use the views it finds.
        m_id = getIntent().getStringExtra(MMS_ID);
        init();
        initView();
        setListener();
        queryGrowDetail();
        
    }
    
    private void init(){
        setTitleInfo("成长专栏");
        rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);
        rl_tab = (RelativeLayout) findViewById(R.id.rl_tab);
        mHsv = (SyncHorizontalScrollView) findViewById(R.id.mHsv);
        rg_nav_content = (RadioGroup) findViewById(R.id.rg_nav_content);
        iv_nav_indicator = (ImageView) findViewById(R.id.iv_nav_indicator);
        iv_nav_left = (ImageView) findViewById(R.id.iv_nav_left);
        iv_nav_right = (ImageView) findViewById(R.id.iv_nav_right);
        mProgress = findViewById(R.id.progress_container);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
    }

    private void initView(){
        
        // Reads the real screen metrics; for example, widthPixels 1080 gives indicatorWidth 360.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        indicatorWidth = dm.widthPixels / 3;// 设置每个tab页的滑动条的长度
        // 为滑动条赋初始的宽度值
        ViewGroup.LayoutParams cursor_Params = iv_nav_indicator.getLayoutParams();
        cursor_Params.width = indicatorWidth;// 初始化滑动条的宽度
        iv_nav_indicator.setLayoutParams(cursor_Params);// 设置动画横线图片
        mHsv.setSomeParam(rl_nav, iv_nav_left, iv_nav_right, this);
        
        mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The adapter starts with no items. It is filled only after loading, through
        // setFragmentData.
        mAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
        
        mViewPager.setAdapter(mAdapter);
    }


    
    /**
     * 给viewpage 和TabButton标题加监听事件
     */
    private void setListener() {
        mViewPager
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }

                    @Override
                    public void onPageSelected(int arg0) {
                        // Swiping clicks the radio button at the same index, so the tab bar
                        // follows the pager. The count check skips a page that has no tab yet. The
                        // click re-enters onCheckedChanged, which calls setCurrentItem on the page
                        // already shown.
                        if (rg_nav_content != null
                                && rg_nav_content.getChildCount() > arg0) {
                            ((RadioButton) rg_nav_content.getChildAt(arg0))
                                    .performClick();
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {

                    }
                });

        rg_nav_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is used as a child index, which works because initNavigationHSV gives
                // each button its index as id. An id of -1, or any id past the last child, gets a
                // null child and is ignored.
                if (rg_nav_content.getChildAt(checkedId) != null) {
                    // 以mHsv为参照物
                    TranslateAnimation animation = new TranslateAnimation(
                            currentIndicatorLeft,
                            ((RadioButton) rg_nav_content.getChildAt(checkedId))
                                    .getLeft(), 0f, 0f);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setDuration(100);
                    animation.setFillAfter(true);
                    // 执行位移动画
                    iv_nav_indicator.startAnimation(animation);
                    mViewPager.setCurrentItem(checkedId);// 跳转到点击的页卡
                    // 获取当前滑动条的位置
                    currentIndicatorLeft = ((RadioButton) rg_nav_content
                            .getChildAt(checkedId)).getLeft();
                    // 点击tab使其向左边移动一些，减去第三个tab的位置作为偏移
                    mHsv.smoothScrollTo(((checkedId > 1) ? (((RadioButton) rg_nav_content
                            .getChildAt(checkedId)).getLeft())
                            : 0)
                            - (rg_nav_content.getChildCount() > 2 ? ((RadioButton) rg_nav_content.getChildAt(2))
                                    .getLeft() : 0), 0);
                }
            }
        });
    }
    

    
    /**
     * 进入成长专栏--详情界面
     */
    private void queryGrowDetail(){
        // Hides the tab bar and pager behind the progress view until the reply reaches onUpdate.
        showProgressIfNeed();
        mTaskManager.queryGrowDetail(m_id);
    }
    
    
    private void showProgressIfNeed() {
        rl_tab.setVisibility(View.GONE);
        mViewPager.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
    }
    
    private void endSyn() {
        mProgress.setVisibility(View.GONE);
        rl_tab.setVisibility(View.VISIBLE);
        mViewPager.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUpdate(int what, BaseData data, boolean successed) {
        switch (what) {
        /** 成长--详情 */
        case QUERY_GROW_DETAIL:
                // On failure only the progress view is hidden. The tab bar and pager stay hidden,
                // as showProgressIfNeed left them.
                if (!successed) {
                    L.e(this, "onRequestFail");
                    onRequestFail(data);
                    mProgress.setVisibility(View.GONE);
                } else {
                    onSyncSucced(data);
                }
            break;
        default:
            break;
        }
    }

    private void onSyncSucced(BaseData data) {
        L.d(this, "onSyncSucced");
        // The cast assumes this request code always carries a ListMMSInfo. A null result only
        // hides the progress view and builds no tabs.
        ListMMSInfo result = (ListMMSInfo)data;
        if (result != null) {
            new LoadTask(result.getMmslist()).execute();
        }else{
            mProgress.setVisibility(View.GONE);
        }
    }
    

    /**
     * Serves one CommonUIFragment page per MMSInfo. The list belongs to the adapter and is
     * replaced as a whole by setFragmentData.
     */
    private class TabFragmentPagerAdapter extends FragmentPagerAdapter {

        private List<MMSInfo> mmsList;
        
        public TabFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
            mmsList = new ArrayList<MMSInfo>();
        }
        
        public void setFragmentData(List<MMSInfo> list){
            this.mmsList.clear();
            this.mmsList.addAll(list);
            this.notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is built per call and given its MMSInfo and from_action 0;
            // GrowUpFavDetailActivity passes 1. FragmentPagerAdapter calls getItem only for
            // positions below getCount whose fragment is not already held by the manager.
            CommonUIFragment ft = new CommonUIFragment();
            Bundle b = new Bundle();
            b.putSerializable(ARGUMENTS_NAME, mmsList.get(position));
            b.putInt("from_action", 0);
            ft.setArguments(b);
            return ft;
        }

        @Override
        public int getCount() {
            return mmsList.size();
        }

    }
    

    /**
     * 设置Nav显示的数据
     */
    private void initNavigationHSV(List<MMSInfo> result) {

        // Old tabs are dropped before building one button per item, each indicatorWidth wide.
        // Clicking the first button checks it, and onCheckedChanged moves the indicator and pager
        // to index 0. An empty list leaves no tabs and triggers no click.
        rg_nav_content.removeAllViews();
        RadioButton rb = null;
        
        for(int i = 0; i< result.size(); i++){
            rb = (RadioButton) mInflater.inflate(R.layout.nav_radiogroup_item, null);
            rb.setId(i);
            rb.setText(result.get(i).getTitle());
            rb.setLayoutParams(new ViewGroup.LayoutParams(indicatorWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            rg_nav_content.addView(rb);
        }

        if (rg_nav_content.getChildCount() > 0) {
            rg_nav_content.getChildAt(0).performClick();
        }
    }
    
    
    
    
    /**
     * The background step does no loading; it only turns a null list into an empty one.
     * onPostExecute runs on the UI thread, where the views can be changed.
     */
    private class LoadTask extends AsyncTask<Void, Void, List<MMSInfo>> {
        
        private List<MMSInfo> mmslist;

        public LoadTask(List<MMSInfo> mmslist) {
            super();
            this.mmslist = mmslist;
        }

        @Override
        protected List<MMSInfo> doInBackground(Void... params) {
            return mmslist == null ? new ArrayList<MMSInfo>() : mmslist;
        }

        @Override
        protected void onPostExecute(List<MMSInfo> result) {
            // Tabs are built, and the first one clicked, before the adapter receives the list.
            // endSyn then reveals the content, even when the list is empty.
            initNavigationHSV(result);
            
            mAdapter.setFragmentData(result);
            endSyn();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }
    
    
}
