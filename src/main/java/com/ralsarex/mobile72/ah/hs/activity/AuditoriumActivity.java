/*
 * Shows a paged, pull-to-refresh list of auditorium items and opens AuditoriumProActivity for a
 * tapped row. onCreate first shows rows already held by mDataSource, and fetches page 1 through
 * mTaskManager only when that store is empty. Network results come back through onUpdate. onSucced
 * then sends each batch either through SaveTask, which stores page 1 and then hands it to
 * LoadTask, or straight to LoadTask, which appends to mList on the UI thread. The shared pages
 * counter and the list's pull mode decide whether pull-up may fetch another page.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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
import com.ralsarex.mobile72.ah.hs.data.Auditorium;
import com.ralsarex.mobile72.ah.hs.data.BaseData;
import com.ralsarex.mobile72.ah.hs.data.ListAuditorium;
import com.ralsarex.mobile72.ah.hs.utils.L;
import com.ralsarex.mobile72.ah.hs.widget.PullToRefreshBase;
import com.ralsarex.mobile72.ah.hs.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 名师大讲堂
 */
public class AuditoriumActivity extends SchoolActivity implements AdapterView.OnItemClickListener{
	
	private AuditoriumAdapter mAdapter;
	private LayoutInflater mInflater;
	PullToRefreshListView mListView;
	private List<Auditorium> mList = new ArrayList<Auditorium>();

	private TextView emptyView;
	private FrameLayout listlayout;
	private View mProgressBar;
	private TextView title;
	
	/**
	 * Static, so the page number outlives this activity instance; onCreate and the pull-down
	 * handler reset it to 1.
	 */
	private static int pages = 1 ;//加载第几页
	private static final int page_size = 25;//每页加载数量
	/**
	 * onCreate sets this false when it shows stored rows, so those rows are not written back;
	 * pull-down and a network first load set it true.
	 */
	private boolean saveAction ;//是否需要把从网络加载的数据保存至本地
	/**
	 * Kept so that a newer batch can cancel a task of the same kind that is still pending.
	 */
	SaveTask mSaveTask;
	LoadTask mLoadTask;

	public static void start(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, AuditoriumActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auditorium);
		// 分页计数为静态字段，每次打开列表时从第一页开始
		pages = 1;
		init();
		// Stored rows win over the network: if any exist they are shown, and no request is made
		// until the user pulls down.
		List<Auditorium> mSourceData = mDataSource.getAuditoriumList();
		Log.i("AuditoriumActivity", "mSourceData.size()  ==  "+mSourceData.size());
		if(mSourceData.size() > 0){
			Log.d("AuditoriumActivity", "load data from local");
			setSaveAction(false);
			onSucced(mSourceData);
		}else{
			setSaveAction(true);
			getAuditorium();//加载数据
		}
	}
	
	private void init(){
		mInflater=LayoutInflater.from(this);
		setTitleInfo("名师大讲堂");
        hideRightView();
		
		mListView = (PullToRefreshListView) findViewById(R.id.pull_list);
		listlayout = (FrameLayout) findViewById(R.id.list_container);
		emptyView = (TextView)findViewById(R.id.empty);
		mProgressBar =  findViewById(R.id.progress_container);

		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {//下拉刷新重新加载数据时
				// Pull-down drops every shown row and restarts at page 1 with saving on, so the
				// fresh first page goes through SaveTask.
				mList.clear();
				mAdapter.notifyDataSetChanged();
				pages = 1;
				setSaveAction(true);
				getAuditorium();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {//上拉加载更多数据
				// Pull-up reuses pages, which onSucced already advanced after the last full batch,
				// and shows no full-screen spinner.
				getAuditoriumMore();
			}
		});
		
		mListView.setOnItemClickListener(this);
		mAdapter = new AuditoriumAdapter();
		mListView.setAdapter(mAdapter);
	}
	
	private void getAuditorium() {
		showProgressIfNeed();
		mTaskManager.getAuditorium(pages,page_size);
	}
	
	private void getAuditoriumMore() {
		mTaskManager.getAuditorium(pages,page_size);
	}
	
    private void showProgressIfNeed() {
        // The full-screen spinner replaces the list only while no rows are shown; with rows
        // visible, the pull header is the only sign of loading.
        if (mAdapter.isEmpty()) {
            listlayout.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Called for every auditorium response, success or not, so the spinner is cleared and a
     * pending pull gesture is closed.
     */
    private void endSyn() {
        mProgressBar.setVisibility(View.GONE);
        listlayout.setVisibility(View.VISIBLE);
        if (mListView.isRefreshing()) {
            mListView.onRefreshComplete();
        }
    }
	
	private void showEmpty(boolean show){
        // The list stays shown under the empty text, so it can still be pulled down to retry.
        mListView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        // This runs even when show is false, so any failure or empty page turns off pull-up
        // loading until a full page comes again.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}
	
	@Override
    public void onUpdate(int what, BaseData data, boolean successed) {
        // Only GET_AUDITORIUM responses are handled here; other request codes are ignored by this
        // method.
        if (what == GET_AUDITORIUM) {
        	endSyn();
            if (!successed) {
            	// On failure the empty text shows only if nothing is listed, so a failed pull-up
            	// keeps the rows already shown.
            	showEmpty(mAdapter.isEmpty());
                L.e(this, "onRequestFail");
                onRequestFail(data);
            } else {
            	ListAuditorium listau=(ListAuditorium) data;
            	onSucced(listau.getAuditoriumList());
            }
        }
	}
	
	/**
	 * Receives both the stored rows from onCreate and each network batch.
	 */
	private void onSucced(List<Auditorium> aulist){
        if (aulist.size() > 0) {
		    if(pages == 1 && getSaveAction()){//如果是从网络加载 且 是第一页数据就保存至本地
	    		mSaveData(aulist);
	    	}else{
		    	mLoadData(aulist);
		    }
		    // With page_size 25, a batch of 25 moves pages from 1 to 2 and keeps pull-up on, while
		    // 24 leaves pages at 1 and allows only pull-down; stored rows count too, so 30 stored
		    // rows make the next pull-up ask for page 2.
		    if(aulist.size()>=page_size){
		    	pages++;
		    	mListView.setMode(PullToRefreshBase.Mode.BOTH);
		    }else{
		    	mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		    }
        } else {
            // An empty batch shows the empty text only when the list is also empty.
            showEmpty(mAdapter.isEmpty());
        }
	}
	
	private void mSaveData(List<Auditorium> aulist){
		L.d(this, "mSaveData to local");
		// AsyncTask runs onCancelled instead of onPostExecute for a cancelled task, so a cancelled
		// save never hands its batch to mLoadData.
		if (mSaveTask != null && mSaveTask.getStatus() != AsyncTask.Status.FINISHED) mSaveTask.cancel(true);
		mSaveTask = new SaveTask(aulist);
		mSaveTask.execute();
	}
	
	private void mLoadData(List<Auditorium> aulist){
    	L.d(this, "mLoadData");
		// A cancelled LoadTask skips onPostExecute, so its batch is not appended to mList.
		if (mLoadTask != null && mLoadTask.getStatus() != AsyncTask.Status.FINISHED) mLoadTask.cancel(true);
		mLoadTask = new LoadTask(aulist);
		mLoadTask.execute();
	}
	
	//保存至本地
	private class SaveTask extends AsyncTask<Void, Void, Boolean> {
		List<Auditorium> aulist;
		public SaveTask(List<Auditorium> aulist) {
			this.aulist = aulist;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The rows are shown even if the insert reports false.
			mLoadData(aulist);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The insert runs on a background thread; its Boolean result is not read.
			return mDataSource.insertAuditoriumAction(aulist);
		}
	}
	
	//把数据加入列表
	private class LoadTask extends AsyncTask<Void, Void, List<Auditorium>> {
		List<Auditorium> aulist;
		public LoadTask(List<Auditorium> aulist) {
			this.aulist = aulist;
		}

		@Override
		protected void onPostExecute(List<Auditorium> result) {
			// Runs on the UI thread, where mList is changed and the adapter notified in one step.
			mList.addAll(result);
			mAdapter.notifyDataSetChanged();
		}

		@Override
		protected List<Auditorium> doInBackground(Void... params) {
			// No work is done here; the batch is passed unchanged to onPostExecute.
			return aulist;
		}
	}
	
	private void setSaveAction(boolean flag){
		saveAction = flag;
	}
	
	private boolean getSaveAction(){
		return saveAction;
	}

	/**
	 * Reads straight from mList, so each change to mList must be followed by notifyDataSetChanged,
	 * as LoadTask and the pull-down handler do.
	 */
	private class AuditoriumAdapter extends BaseAdapter {

		public int getCount() {
			return mList.size();
		}

		public Auditorium getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Each row is inflated once and then recycled; the ViewHolder kept in the view's tag
			// saves repeated findViewById lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.growlist_item, null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.grow_item_title);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.grow_item_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.setData(getItem(position));
			return convertView;
		}
	}
	
	private class ViewHolder {
		TextView title;
		TextView time;

		public void setData(Auditorium au) {
			title.setText(au.getTitle());
			// The time is set as the TextView hint, so it shows in the hint colour and only while
			// that view has no text.
			time.setHint(au.getTime());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header views count in the click position, so they are subtracted to index mList; e.g.
		// with one header, position 1 is mList item 0.
		final int n = mListView.getRefreshableView().getHeaderViewsCount();
		Auditorium au = mAdapter.getItem(position - n);
		AuditoriumProActivity.start(this, au);
	}
}
