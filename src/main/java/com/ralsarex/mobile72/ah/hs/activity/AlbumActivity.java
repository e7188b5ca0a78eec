/*
 * Shows the albums of the account's class in a pull-to-refresh grid. Each network request goes
 * through the task manager and returns in onUpdate. Successful results are written to the local
 * data source by SaveTask, and LoadTask then reads that store back into the adapter, so the grid
 * always shows stored data. A full page of 10 albums turns on pull-up loading, and a shorter
 * follow-up page turns it off. Teachers can create albums and can delete one by holding it for a
 * second. Tapping an album either returns it to the caller or opens it, depending on the intent
 * action.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.SchoolGridActivity;
import com.ralsarex.mobile72.ah.hs.data.Album;
import com.ralsarex.mobile72.ah.hs.data.BaseData;
import com.ralsarex.mobile72.ah.hs.data.ListAlbumResult;
import com.ralsarex.mobile72.ah.hs.fragment.dialog.ProgressDialogFragment;
import com.ralsarex.mobile72.ah.hs.task.network.DeleteAlbumTask;
import com.ralsarex.mobile72.ah.hs.utils.ImageUtils;
import com.ralsarex.mobile72.ah.hs.utils.L;
import com.ralsarex.mobile72.ah.hs.utils.UIUtilities;
import com.ralsarex.mobile72.ah.hs.widget.CustomDialog;
import com.ralsarex.mobile72.ah.hs.widget.MyDialog;
import com.ralsarex.mobile72.ah.hs.widget.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends SchoolGridActivity {
	/**
	 * When the launching intent carries this action, tapping an album finishes the activity with
	 * album_id and class_id extras instead of opening the album.
	 */
	private static final String ACTION_SELECT_MODE = "action_select_mode";

	public static Intent getSelectModeIntent(Context from) {
		Intent intent = new Intent(from, AlbumActivity.class);
		intent.setAction(ACTION_SELECT_MODE);
		return intent;
	}

	/**
	 * onActivityResult matches this code to resync after AddAlbumActivity reports RESULT_OK.
	 */
	private static final int ADDALBUM_REQUESTCODE = 200;

	/**
	 * Reset to 1 by syncFromNetwork and incremented on each successful load.
	 */
	private int page =1;
	/**
	 * Static handler that posts the delayed long-press check mDelTask.
	 */
	private static Handler sHandler = new Handler();

	private AlbumListAdapter mAdapter;

	private FirstLoadTask mFirstLoadTask;
	private LoadTask mLoadTask;
	private SaveTask mSaveTask;
	private MyDialog mMyDialog;
	private CustomDialog mDialog;
	private EditText mAlbumNameEdit;
	private View.OnClickListener mOnRightClck = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(AlbumActivity.this, AddAlbumActivity.class);
			startActivityForResult(intent, ADDALBUM_REQUESTCODE);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album);
		setEmpty(getString(R.string.no_album));
		
		// init must run first, because initData may call showProgressIfNeed, which reads the
		// mAdapter that init creates.
		init();
		initData();
		
	}

	private void init() {
		setTitleInfo("班级相册");
		// Only teachers get the create button; everyone else gets an empty right-hand view.
		if(isTeacher()){
			showRightButton("创建", 0, mOnRightClck);
		}else{
			hideRightView();
		}
		mList.setOnRefreshListener(mRefreshListener);
		 mAdapter = new AlbumListAdapter(this);
		mList.setAdapter(mAdapter);
		setEmpty(R.string.no_album);
	}

	/**
	 * Empties the grid, then reloads it from the local store.
	 */
	private void onClassChanged() {
		mAdapter.clear();
		firstLoad();
	}
	private void deleteAlbum(long id) {
		// The positive button cancels, the negative one deletes
		mMyDialog = new MyDialog(AlbumActivity.this, "提示", "你确定删除相册及下面所有的相片吗？", "取消", "删除");
		mMyDialog.show();
		mMyDialog.positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMyDialog.dismiss();
			}
		});
		mMyDialog.negative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The class id is read from the account at the moment the user confirms.
				deletAlbum(id,getAccount().getClassId());
				mMyDialog.dismiss();
			}
		});
	}
	/**
	 * The result comes back in onUpdate as DELETE_ALBUM, where this progress dialog is dismissed.
	 */
	private void deletAlbum(long id,long classid) {
			showDialog(SendingDialogFragment.class);
			mTaskManager.deleltAlbum(String.valueOf(id), String.valueOf(classid));
		}
	public static class SendingDialogFragment extends ProgressDialogFragment {
		@Override
		protected String getMessage() {
			return getString(R.string.sending);
		}

		@Override
		protected void onCancel() {
			// Cancelling the sending dialog stops the delete request.
			mTaskManager.stopTask(DeleteAlbumTask.class);
		}
	}
	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		// 34: album list, 35: more albums, 92: album deleted
		if (what == GET_ALBUMS) {
			// List visibility and the refresh spinner are restored whether or not the request
			// succeeded.
			onSyncEnd();
			if (!successed) {
				L.e(this, "onRequestFail");
				onRequestFail(data);
			} else {
				onSyncSucced(data);
			}
		} else if (what == GET_ALBUMS_MORE) {
			// A "more" request only ends the pull-up spinner; the grid is already visible.
			mList.onRefreshComplete();
			if (!successed) {
				L.e(this, "onRequestMoreFail");
				onRequestFail(data);
			} else {
				onSyncMoreSucced(data);
			}
		} else if (what == DELETE_ALBUM) {
			dismissDialog(SendingDialogFragment.class);
			if (!successed) {
				L.e(this, "onCreateAlbumFail");
				onRequestFail(data);
			} else {
				onDelAlbumSucced();
			}
		} 
	}

	private void firstLoad() {
		L.d(this, "firstLoad");
		// An unfinished earlier load is cancelled, and its onPostExecute then skips the adapter
		// because isCancelled is true.
		if (mFirstLoadTask != null && mFirstLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
			mFirstLoadTask.cancel(true);
		}
		mFirstLoadTask = new FirstLoadTask();
		mFirstLoadTask.execute();
	}

	private boolean isShouldSync() {
		boolean synced = false;
		if (isNetworkAvailable()) {
			if (shouldSync()) {
				synced = true;
				syncFromNetwork();
			}
		}
		return synced;
	}

	/**
	 * Because shouldSync returns true, a device with network goes straight to the network sync.
	 * Only an offline start shows the locally stored albums through firstLoad.
	 */
	private void initData() {
		if (isNetworkAvailable()) {
			if (shouldSync()) {
				syncFromNetwork();
				return;
			}
		}
		firstLoad();
	}
	@Override
	public void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);
		if (request == ADDALBUM_REQUESTCODE && result == RESULT_OK) {
			syncFromNetwork();
		}
	}
	private boolean shouldSync() {
		return true;
	}

	/**
	 * The progress bar is shown only when the grid is empty. A pull-down refresh over existing
	 * albums therefore keeps them on screen.
	 */
	private void syncFromNetwork() {
		L.d(this, "syncFromNetwork");

		showProgressIfNeed();
		page  = 1;
		getTaskManager().getAlbumes(getAccount().getClassId());
	}

	private void showProgressIfNeed() {
		if (mAdapter.isEmpty()) {
			mProgressBar.setVisibility(View.VISIBLE);
			mEmpty.setVisibility(View.GONE);
			mList.setVisibility(View.GONE);
		}
	}

	private void onSyncEnd() {
		if (mList.getVisibility() != View.VISIBLE) {
			mList.setVisibility(View.VISIBLE);
		}
		mList.onRefreshComplete();
		if (mProgressBar.getVisibility() != View.GONE) {
			mProgressBar.setVisibility(View.GONE);
		}
		if (mList.getVisibility() != View.VISIBLE) {
			mList.setVisibility(View.VISIBLE);
		}
	}

	private void onSyncSucced(BaseData data) {
		L.d(this, "onSyncSucced");
		// A page of exactly 10 albums enables pull-up as well as pull-down. For example, 10
		// results switch to BOTH, while 7 results leave the mode as it was.
		page++;
		ListAlbumResult result = (ListAlbumResult) data;
		if (result.getAlbums() != null) {
			if (result.getCount() == 10) {
				mList.setMode(PullToRefreshBase.Mode.BOTH);
			}
			// This is stored with append=false, whereas the pull-up path stores with append=true.
			saveToLocal(result.getAlbums(), false);
		}
	}

	private void syncMoreFromNetwork() {
		L.d(this, "syncFromNetwork");
		// The adapter's last album id is the paging cursor; an empty grid sends NO_DATA (-1).
		getTaskManager().getAlbumesMore(getAccount().getClassId(), mAdapter.getMinId());
	}

	private void onSyncMoreSucced(BaseData data) {
		L.d(this, "onSyncMoreSucced");
		page++;
		ListAlbumResult result = (ListAlbumResult) data;
		if (result.getCount() > 0 && result.getAlbums() != null) {
			saveToLocal(result.getAlbums(), true);

		}
		// A short page ends pull-up paging. For example, 4 results set PULL_FROM_START, and so
		// does a count of 0, since this check runs even when nothing was saved.
		if(result.getCount()<10){
			mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	private void saveToLocal(List<Album> data, boolean append) {
		L.d(this, "saveToLocal");
		// An unfinished save is cancelled so that only the newest result triggers the reload from
		// the local store.
		if (mSaveTask != null && mSaveTask.getStatus() != AsyncTask.Status.FINISHED) {
			mSaveTask.cancel(true);
		}
		mSaveTask = new SaveTask(data, append);
		mSaveTask.execute();
	}

	private void loadFromLocal() {
		L.d(this, "loadFromLocal");
		if (mLoadTask != null && mLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
			mLoadTask.cancel(true);
		}
		mLoadTask = new LoadTask();
		mLoadTask.execute();
	}

	private PullToRefreshBase.OnRefreshListener2<GridView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<GridView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			syncFromNetwork();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			syncMoreFromNetwork();
		}
	};

	/**
	 * Set true on a teacher's ACTION_DOWN and cleared by any move or release; mDelTask acts only
	 * while it is still true.
	 */
	private boolean mislongclick = false;
	private long albumid;
	// Runs one second after a teacher presses an item; still pressed means a long press
		private Runnable mDelTask = new Runnable() {
		
		@Override
		public void run() {
			L.e("mDelTask","***************************  "+mislongclick);
			// Still true after the delay means the finger stayed down without moving. The flag is
			// cleared first so the confirmation dialog opens only once per press.
			if (mislongclick) {
				L.e("mDelTask","^^^^^^^^^^^^^^^^^^^^^  "+mislongclick);
				mislongclick = false;
				deleteAlbum(albumid);
			}
		}
	};
	private class AlbumListAdapter extends BaseAdapter {

		/**
		 * Returned by getMinId when the list is empty.
		 */
		public static final int NO_DATA = -1;

		private List<Album> mAlbums = new ArrayList<Album>();

		private LayoutInflater mLayoutInflater;

		public AlbumListAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
		}

		public void clear() {
			mAlbums.clear();
			notifyDataSetChanged();
		}

		/**
		 * Replaces the whole list instead of appending. Appending happens in the data source
		 * through SaveTask, and LoadTask reads back the full stored list.
		 */
		public void add(List<Album> data) {
			mAlbums.clear();
			mAlbums.addAll(data);
			notifyDataSetChanged();
		}

		public long getMinId() {
			// The last item's aid is used as the cursor for the next page.
			return mAlbums.size() > 0 ? getItem(getCount() - 1).getAid() : NO_DATA;
		}

		public int getCount() {
			return mAlbums.size();
		}

		public Album getItem(int position) {
			return mAlbums.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.album_grid_cover_item, parent, false);
			}
			final Album album = getItem(position);
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.album_cover_image);
			ImageUtils.displayWebImage(album.getUrl(), imageView);
			TextView textView = (TextView) convertView.findViewById(R.id.album_name);
			textView.setText(album.getName());
			// A fresh listener is attached on every bind, so a recycled view always refers to the
			// album now at this position.
			convertView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// albumid is overwritten on every touch event, so mDelTask deletes the album
					// touched last.
					albumid  =album.getAid();
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if(isTeacher()){
							mislongclick = true;
							// Any earlier pending check is removed, so at most one long-press
							// check is queued at a time.
							sHandler.removeCallbacks(mDelTask);
							sHandler.postDelayed(mDelTask, 1000);
						}
						break;
					// Any move event cancels the pending long press.
					case MotionEvent.ACTION_MOVE:
						mislongclick = false;
						break;
					case MotionEvent.ACTION_UP:
						L.e("onTouch","ACTION_UP");
						// A release within one second clears the flag, so the queued mDelTask then
						// does nothing.
						mislongclick = false;
						if(isTeacher()){
							// After a long press has opened the delete confirmation, the release
							// neither opens nor returns the album.
							if(mMyDialog != null&& mMyDialog.isShow()){
								return false;
							}
						}
						String action = getIntent().getAction();
						if(ACTION_SELECT_MODE.equals(action)){
							long albumId = album.getAid();
							long classId = getAccount().getClassId();
							Intent data = new Intent();
							data.putExtra("album_id", albumId);
							data.putExtra("class_id", classId);
							setResult(RESULT_OK, data);
							finish();
						}else if("com.ralsarex.mobile72.ah.hs.photo.selectalbum".equals(action)){
							Intent intent = new Intent();
							intent.putExtra("album", album);
							setResult(RESULT_OK, intent);
							finish();
						}else{
							startActivity(ViewAlbumActivity.getIntent(AlbumActivity.this, getAccount()
									.getClassId(), album.getAid() , album.getName()));
						}
						break;
					default:
						break;
					}
					// The view consumes every event, so opening and selecting happen here rather
					// than through item clicks.
					return true;
				}
			});
			
			return convertView;
		}
	}

	/**
	 * Reads the stored albums off the main thread. Before it starts, it clears the grid and shows
	 * the progress bar in place of the list.
	 */
	private class FirstLoadTask extends AsyncTask<Void, Void, List<Album>> {

		@Override
		protected List<Album> doInBackground(Void... params) {
			return getDataSource().getAlbums(getAccountName(), getAccount().getClassId());
		}

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
			mList.setVisibility(View.GONE);
			mAdapter.clear();
		}

		@Override
		protected void onPostExecute(List<Album> result) {
			// A cancelled load leaves the screen untouched, and a newer load then fills it.
			if (!isCancelled()) {
				mList.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				mAdapter.add(result);
				showEmpty(mAdapter.isEmpty());
			}
		}
	}

	/**
	 * Unlike FirstLoadTask, this leaves visibility alone, so the refreshed list swaps in without a
	 * progress flash.
	 */
	private class LoadTask extends AsyncTask<Void, Void, List<Album>> {

		@Override
		protected List<Album> doInBackground(Void... params) {
			return getDataSource().getAlbums(getAccountName(), getAccount().getClassId());
		}

		@Override
		protected void onPostExecute(List<Album> result) {
			if (!isCancelled()) {
				mAdapter.add(result);
				showEmpty(mAdapter.isEmpty());
			}
		}
	}
	
	private void onDelAlbumSucced() {
		UIUtilities.showToast(this, R.string.create_album_succed);
		// Resyncing from the first page drops the deleted album from the store and the grid.
		syncFromNetwork();
	}

	private class SaveTask extends AsyncTask<Void, Void, Boolean> {

		private List<Album> mData;
		private boolean mAppend;

		public SaveTask(List<Album> data, boolean append) {
			mData = data;
			mAppend = append;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			return getDataSource().insertAlbums(getAccountName(),
					getAccount().getClassId(), mData, mAppend);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The grid is reloaded only when the data source reports that the insert succeeded; a
			// false result leaves the current grid as it is.
			if (result) {
				loadFromLocal();
			}
		}
	}
}
