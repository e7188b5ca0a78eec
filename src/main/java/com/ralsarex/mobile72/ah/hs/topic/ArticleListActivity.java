/*
 * Shows the articles of one topic in a pull-to-refresh list, opened through start with the topic
 * passed as a serializable extra. On open, the topic's cached first page is shown if present;
 * otherwise a page is requested through mTaskManager. The reply arrives in onUpdate. It is copied
 * into the shared articles list, and page 1 is also cached. A getlistTask then moves articles into
 * the adapter. The action field is set before each load and decides whether rows are replaced or
 * appended and whether page is reset; page advances only after a full page.
 */
package com.ralsarex.mobile72.ah.hs.topic;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.DecorTitleActivity;
import com.ralsarex.mobile72.ah.hs.activity.utils.CleanUtil;
import com.ralsarex.mobile72.ah.hs.data.Article;
import com.ralsarex.mobile72.ah.hs.data.BaseData;
import com.ralsarex.mobile72.ah.hs.data.ListArticle;
import com.ralsarex.mobile72.ah.hs.data.ListTopInfo;
import com.ralsarex.mobile72.ah.hs.data.RemoteErrorData;
import com.ralsarex.mobile72.ah.hs.utils.CacheUtil;
import com.ralsarex.mobile72.ah.hs.utils.Chmobileutil;
import com.ralsarex.mobile72.ah.hs.utils.L;
import com.ralsarex.mobile72.ah.hs.widget.PullToRefreshBase;
import com.ralsarex.mobile72.ah.hs.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章列表
 * 
 */
public class ArticleListActivity extends DecorTitleActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Values for action: INIT is the first load, REFRESH is a pull-down and MORE is a pull-up.
	 * doGetList, getlist and onPostExecute all read action, so it must be set before a load
	 * starts.
	 */
	public static final int LISTVIEW_ACTION_INIT = 1;
	public static final int LISTVIEW_ACTION_REFRESH = 2;
	public static final int LISTVIEW_ACTION_MORE = 3;
	private int action = LISTVIEW_ACTION_INIT;
	public final static int DEFAULT_CITY = 10;
	/**
	 * Requested page size and also the cutoff for the last page: a reply with 1 to 24 items means
	 * no further pages.
	 */
	public final static int DEFAULT_PAGE_SIZE = 25;

	protected TextView mEmpty;
	protected PullToRefreshListView mList;
	protected View mProgressBar;
	private ArticleListviewAdapter adapter;
	private int city_no = DEFAULT_CITY;
	private getlistTask refreshttask;
	private getlistTask getmoretask;
	private int page = 1;
	/**
	 * Holds only the most recently loaded page, from cache or network, while the adapter keeps the
	 * accumulated rows.
	 */
	List<Article> articles = new ArrayList<Article>();
	private ListTopInfo.TopInfo topic;

	public static void start(Context context, ListTopInfo.TopInfo vo) {
		Intent intent = new Intent(context, ArticleListActivity.class);
		intent.putExtra("topic", vo);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.articlelistactivity);

		topic = (ListTopInfo.TopInfo) getIntent().getSerializableExtra("topic");
		setTitleInfo(topic.getTitle());
		hideRightView();

		adapter = new ArticleListviewAdapter(this, null);
		mEmpty = (TextView) findViewById(android.R.id.empty);

		mList = (PullToRefreshListView) findViewById(R.id.base_pull_list);
		mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		mProgressBar = findViewById(R.id.progress_container);
		mList.setAdapter(adapter);

		mList.setOnRefreshListener(mOnRefreshListener);
		mList.setOnItemClickListener(this);
		action = LISTVIEW_ACTION_INIT;
		initData();
	}

	public void initData() {
		// One cache key per topic, e.g. topic id 7 gives "cache7"; saveToLocal writes under the
		// same key.
		String datasKey = "cache" + topic.getId();
		if (!CacheUtil.isExistDataCache(this, datasKey)) {
			doGetList();
		} else {
			articles.clear();
			articles = (List<Article>) CacheUtil.readObject(this, datasKey);
			// An empty cached list is treated like no cache and falls back to the network.
			if (articles.size() < 1) {
				doGetList();
			} else {
				// Cached rows are shown without a request; because action is still INIT, getlist
				// replaces the rows.
				getlist();
			}
		}
	}

	private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			action = LISTVIEW_ACTION_REFRESH;
			doGetList();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			action = LISTVIEW_ACTION_MORE;
			doGetList();
		}
	};

	private void doGetList() {
		showProgressBar(true);
		// MORE keeps page as the last onPostExecute left it, so a pull-up asks for the next page;
		// INIT and REFRESH restart at page 1.
		switch (action) {
		case LISTVIEW_ACTION_INIT:
			page = 1;
			break;
		case LISTVIEW_ACTION_REFRESH:
			page = 1;
			break;
		}
		if (Chmobileutil.checkNet(this)) {
			// Results arrive later in onUpdate. Without a network the toast is shown and the pull
			// ends, so the list can be pulled again.
			mTaskManager.getArticleList(Integer.parseInt(topic.getId()), city_no, page,
					DEFAULT_PAGE_SIZE);
		} else {
			Toast.makeText(this, "无网络", Toast.LENGTH_SHORT).show();
			showProgressBar(false);
			mList.onRefreshComplete();
		}
	}

	public void getlist() {
		// INIT cancels both tasks and always starts a new one. REFRESH starts only after the
		// previous refresh has finished, and it cancels a pending load-more so an append cannot
		// land after the reset. MORE starts only after the previous load-more has finished, so
		// overlapping pulls are dropped.
		if (action == LISTVIEW_ACTION_INIT) {
			CleanUtil.cancelTask(refreshttask);
			CleanUtil.cancelTask(getmoretask);
			refreshttask = new getlistTask();
			refreshttask.execute();
		} else if (action == LISTVIEW_ACTION_REFRESH) {
			if (CleanUtil.isAsynctaskFinished(refreshttask)) {
				CleanUtil.cancelTask(getmoretask);
				refreshttask = new getlistTask();
				refreshttask.execute();
			}
		} else if (action == LISTVIEW_ACTION_MORE) {
			if (CleanUtil.isAsynctaskFinished(getmoretask)) {
				getmoretask = new getlistTask();
				getmoretask.execute();
			}
		}
	}

	@Override
	public void onUpdate(int id, BaseData result, boolean succeeded) {
		showProgressBar(false);
		// The progress bar is hidden for any id, but only the article list result is handled.
		if (id == GET_ARTICLE_LIST) {
			if (!succeeded) {
				L.e(this, "onRequestFail");
				onRequestFail(result);
			} else {
				onSyncSucced(result);
			}
		}
	}

	private void onSyncSucced(BaseData result) {
		L.d(this, "onSyncSucced");
		ListArticle data = (ListArticle) result;
		// An empty page is neither stored nor shown; only the pull indicator is ended, so page and
		// the list mode stay as they were.
		if (data.getArtList().size() > 0) {
			saveToLocal(data.getArtList());
		} else {
			mList.onRefreshComplete();
		}
		showProgressBar(false);
	}

	public void saveToLocal(List<Article> listinfo) {

		L.d(this, "saveToLocal");

		String datasKey = "cache" + topic.getId();
		articles.clear();
		articles.addAll(listinfo);
		switch (action) {
		case LISTVIEW_ACTION_INIT:
			articles.clear();
			articles.addAll(listinfo);
			break;
		case LISTVIEW_ACTION_REFRESH:
			articles.clear();
			articles.addAll(listinfo);
			break;
		case LISTVIEW_ACTION_MORE:
			// articles already holds just this page, which onPostExecute appends to the rows.
			break;
		}
		// Only the first page is cached, so initData shows page 1 on the next open.
		if (page == 1 && listinfo != null) {
			CacheUtil.saveObject(this, listinfo, datasKey);// 存到缓存
		}

		getlist();
	}

	/** 异步刷新 */
	public class getlistTask extends
			AsyncTask<Void, Void, List<Article>> {

		RemoteErrorData errorData = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressBar(true);
		}

		@Override
		protected List<Article> doInBackground(
				Void... params) {

			// No background work is done here: the task only hands the shared articles list to
			// onPostExecute on the UI thread.
			return articles;
		}

		@Override
		protected void onPostExecute(
				List<Article> result) {
			super.onPostExecute(result);

			boolean isNoMore = false;

			if (errorData != null) {
				onRequestFail(errorData);
			}

			switch (action) {
			case LISTVIEW_ACTION_INIT:

				if (result != null) {
					adapter.clear();
					adapter.addAll(result);
					adapter.notifyDataSetChanged();

					// Example: 25 items is a full page, so more may follow, while 10 items marks
					// the last page; 0 items does not count as the end.
					if (result.size() > 0 && result.size() < DEFAULT_PAGE_SIZE) {
						isNoMore = true;
					}
				}
				break;
			case LISTVIEW_ACTION_REFRESH:
				if (result != null) {
					adapter.clear();
					adapter.addAll(result);
					adapter.notifyDataSetChanged();

					if (result.size() > 0 && result.size() < DEFAULT_PAGE_SIZE) {
						isNoMore = true;
					}
				}
				break;
			case LISTVIEW_ACTION_MORE:
				if (result != null) {
					adapter.addAll(result);
					adapter.notifyDataSetChanged();
					if (result.size() > 0 && result.size() < DEFAULT_PAGE_SIZE) {
						isNoMore = true;
					}
				}
				break;
			}

			// Example: page 1 returns 25 items, so page becomes 2 and pull-up is enabled with
			// BOTH. Page 2 then returns 10 items, so page stays 2 and only pull-down remains.
			if (!isNoMore) {
				page++;
			}
			mList.onRefreshComplete();
			if (isNoMore) {
				mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				mList.setMode(PullToRefreshBase.Mode.BOTH);
			}
			showProgressBar(false);
		}

		@Override
		protected void onCancelled() {
			showProgressBar(false);
			super.onCancelled();
		}
	}

	public class ArticleListviewAdapter extends
			ArrayAdapter<Article> {
		public ArticleListviewAdapter(Context context,
				List<Article> datas) {
			super(context, datas);
		}

		@Override
		public View getView(int position,
				View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when no view is passed in for reuse; the ViewHolder kept as
			// its tag saves the two findViewById lookups on later binds.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.articlelist_item,
						parent, false);
				holder.sub_title = (TextView) convertView
						.findViewById(R.id.sub_title);
				holder.sub_time = (TextView) convertView
						.findViewById(R.id.sub_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Article vo = getItem(position);
			holder.sub_title.setText(vo.getInfo_title());
			holder.sub_time.setText(vo.getTime());
			return convertView;
		}

		private class ViewHolder {
			public TextView sub_title;
			public TextView sub_time;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// ListView positions include header views, so the header count is subtracted; with one
		// header, position 3 maps to item 2.
		int headerCount = mList.getRefreshableView()
				.getHeaderViewsCount();

		Article item = adapter.getItem(position - headerCount);
		ArticleActivity.start(this, item);
	}

	public void setEmpty(int res) {
		mEmpty.setText(res);

	}

	public void showProgressBar(boolean show) {
		mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);

	}

	public void showList(boolean show) {
		mList.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showEmpty(boolean show) {
		mEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
