/*
 * Shows one lecture series as a pull-to-refresh list of its lectures, fetched 25 at a time.
 * onCreate first reads rows cached in mDataSource for the series id. If there are any, they go
 * straight to the adapter; if not, a request for page 1 is sent through mTaskManager. Replies
 * arrive in onUpdate, and onSucced sends each page either through SaveTask, which stores a fresh
 * page 1 before showing it, or through LoadTask, which appends to mList on the UI thread. The
 * pages counter and the list's pull mode together decide whether another page can be pulled up.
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
 * The activity is its own item-click listener, so a tap on a row opens that lecture's detail
 * screen.
 */
public class AuditoriumProActivity extends SchoolActivity implements AdapterView.OnItemClickListener{

	private static String AUDITORIUM_OBJECT;
	
	private TextView pro_title ;
	private TextView title ;
	/**
	 * Next page number to request. It is static, so every instance of this screen shares it, which
	 * is why onCreate and pull-down set it back to 1.
	 */
	private static int pages = 1;	
	private static final int page_size = 25;		
	/**
	 * The series being listed, read from the intent extra; its id is used for the cache lookup,
	 * every request and every save.
	 */
	private Auditorium au ;
	
	private FrameLayout listlayout;      
    private TextView emptyView;      
    private View mProgressBar;
    private LayoutInflater mInflater; 
	private AuditoriumAdapter mAdapter;
	SaveTask mSaveTask;
	LoadTask mLoadTask;
	
	/**
	 * True when a page 1 from the network should be written to local storage before it is shown;
	 * false when the rows came from local storage.
	 */
	private boolean saveAction;
	PullToRefreshListView mListView;
	/**
	 * Backing list of the adapter; rows are only appended in LoadTask.onPostExecute and cleared on
	 * pull-down.
	 */
	private List<Auditorium> mList = new ArrayList<Auditorium>();
	
	
	public static void start(Context context ,Auditorium au){
		Intent intent = new Intent();
		intent.setClass(context, AuditoriumProActivity.class);
		intent.putExtra(AUDITORIUM_OBJECT, au);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auditorium_pro);
		au = (Auditorium)getIntent().getSerializableExtra(AUDITORIUM_OBJECT);
		// 分页计数为静态字段，每次打开新的讲座列表时从第一页开始
		pages = 1;
		init();
		
		// A non-empty cache result means no network request is made until the user pulls down.
		List<Auditorium> mSourceData= mDataSource.getAuditoriumProList(au.getId());
		Log.i("AuditoriumActivity", "mSourceData.size()  ==  "+mSourceData.size());
		if (mSourceData.size() > 0) {
			Log.d("AuditoriumActivity", "load data from local");
			setSaveAction(false);
			// With saveAction false, onSucced skips the save and only appends these rows through
			// LoadTask.
			onSucced(mSourceData);
		}else{
			setSaveAction(true);
			getAuditorium();
		}
	}
	/**
	 * 描述: 初始化 
	 */
	private void init(){
		this.mInflater = LayoutInflater.from(this);
		setTitleInfo("名师大讲堂");
		hideRightView();
		pro_title = (TextView) findViewById(R.id.pro_title);
		pro_title.setText(au.getTitle());
		mListView = (PullToRefreshListView) findViewById(R.id.pull_list);
		listlayout = (FrameLayout)findViewById(R.id.list_container);
		emptyView = (TextView) findViewById(R.id.empty);
		mProgressBar = findViewById(R.id.progress_container);

		mListView.setOnItemClickListener(null);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down drops the shown rows and restarts at page 1 with saving on, so the
				// fresh page 1 is written to local storage again.
				mList.clear();
				mAdapter.notifyDataSetChanged();
				pages = 1;
				setSaveAction(true);
				getAuditorium();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up requests the current value of pages, which onSucced already advanced
				// after the last full page; no progress view is shown because rows are already on
				// screen.
				getAuditoriumMore();
			}
		});
		
		mListView.setOnItemClickListener(this);
		mAdapter = new AuditoriumAdapter();
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * 描述: 获取讲座列表数据 
	 */
	private void getAuditorium() {

		showProgressIfNeed();
		mTaskManager.getAuditoriumPro(au.getId(), pages, page_size);
	}
	
	/**
	 * 描述: 获取更多讲座列表数据
	 */
	private void getAuditoriumMore() {

		mTaskManager.getAuditoriumPro(au.getId(), pages, page_size);
	}
	
	private void showProgressIfNeed() {
		// The full-screen progress view replaces the list only when nothing is listed yet;
		// otherwise the pull indicator is the only feedback.
		if (mAdapter.isEmpty()) {
			listlayout.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Runs for every reply, success or failure, so the list is shown again and any running pull
	 * gesture is ended.
	 */
	private void endSyn() {
		listlayout.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		if (mListView.isRefreshing()) {
			mListView.onRefreshComplete();
		}
	}
	
	private void showEmpty(boolean show) {
		// The list stays shown under the empty text, so it can still be pulled down.
		mListView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
		// Pull-up is turned off, so an empty or failed result stops paging until a later page
		// fills up again.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}
	
	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		// Replies for other request types are ignored by this screen.
		if (what == GET_AUDITORIUM_PRO) {
			endSyn();
			if (!successed) {
				
				// On failure the empty text appears only when nothing is listed; rows already
				// shown stay.
				showEmpty(mAdapter.isEmpty());
				L.e(this, "onRequestFail");
				onRequestFail(data);
			} else {
				ListAuditorium listau = (ListAuditorium)data;
				onSucced(listau.getAuditoriumList());
			}
		}
	}
	
	private void onSucced(List<Auditorium> aulist){
		if(aulist.size()>0){
			// Only page 1 of a network fetch is stored. For example, with an empty cache page 1
			// goes through SaveTask, then a pull-up brings page 2 through LoadTask without storing
			// it.
			if (pages == 1 && getSaveAction()) {
				mSaveData(aulist);
			} else {
				mLoadData(aulist);
			}
			// A full page of 25 means more may exist, so pages advances and pull-up is on again. A
			// shorter page is the last one and pull-up is turned off. For example, 25 rows on page 1
			// lead to a request for page 2, while 10 rows end paging.
			if (aulist.size() >= page_size) {
				pages++;
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}else {
			// An empty page shows the empty text only when the adapter is empty, so an empty later
			// page just ends pull-up.
			showEmpty(mAdapter.isEmpty());
		}
	}
	
	private void mSaveData(List<Auditorium> aulist) {
		L.d(this, "mSaveData to local");
		// An AsyncTask cancelled before it finishes never runs onPostExecute, so only the newest
		// save goes on to display its rows.
		if (mSaveTask != null && mSaveTask.getStatus() != AsyncTask.Status.FINISHED) {
			mSaveTask.cancel(true);
		}
		mSaveTask = new SaveTask(aulist);
		mSaveTask.execute();
	}

	private void mLoadData(List<Auditorium> aulist) {
		L.d(this, "mLoadData");
		// As with saves, a load that has not finished is cancelled, so only the newest task's rows
		// are appended.
		if (mLoadTask != null && mLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
			mLoadTask.cancel(true);
		}
		mLoadTask = new LoadTask(aulist);
		mLoadTask.execute();
	}
	
	private void setSaveAction(boolean flag) {
		saveAction = flag;
	}

	private boolean getSaveAction() {
		return saveAction;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions count the ListView's header views, so their number is subtracted before
		// indexing the adapter.
		int headerCount = mListView.getRefreshableView().getHeaderViewsCount();
		Auditorium au = mAdapter.getItem(position - headerCount);
		
		AuditoriumDetailActivity.start(this, au,0L );
	}
	
	/**
	 * Does no work off the UI thread; it only defers the append to onPostExecute, where mList and
	 * the adapter may be changed.
	 */
	private class LoadTask extends AsyncTask<Void, Void, List<Auditorium>> {

		List<Auditorium> aulist;
		
		public LoadTask (List<Auditorium> aulist){
			this.aulist = aulist;
		}
		
		@Override
		protected void onPostExecute(List<Auditorium> result) {

			mList.addAll(result);
			mAdapter.notifyDataSetChanged();
		}

		@Override
		protected List<Auditorium> doInBackground(Void... params) {

			return aulist;
		}
	}

	/**
	 * Writes the page to local storage for this series in the background, then passes the same
	 * rows to mLoadData for display.
	 */
	private class SaveTask extends AsyncTask<Void, Void, Boolean> {
		
		List<Auditorium> aulist;
		
		public SaveTask (List<Auditorium> aulist){
			this.aulist = aulist;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// Rows reach the list whether or not the insert reports success.
			mLoadData(aulist);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			return mDataSource.insertAuditoriumProAction(au.getId(),aulist);
		}
	}
	
	private class AuditoriumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Auditorium getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply the positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			
			// Views are recycled: a row is inflated and its holder stored in the tag only when no
			// old view is passed in.
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
							R.layout.growlist_item, null);
					viewHolder = new ViewHolder();
					viewHolder.title = (TextView)convertView.findViewById(R.id.grow_item_title);
					viewHolder.time = (TextView)convertView.findViewById(R.id.grow_item_time);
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
			// The time is set as the TextView's hint, not as its text.
			time.setHint(au.getTime());
		}
	}


}
