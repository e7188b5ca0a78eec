/*
 * Shows a class's discussion posts in a pull-to-refresh list, lets the user open, delete or write
 * posts, and plays attached voice clips with a three-frame animation. Posts reach the list through
 * the local store. FirstLoadTask reads cached posts and then starts a network fetch. onUpdate
 * hands the fetched page to SaveTask, and a successful save runs LoadTask, which replaces the
 * adapter rows with what the store now holds. Voice playback runs from a download thread to
 * mhandler and then to a Timer that drives AudioAnimationHandler every 500 ms; these steps share
 * voideName, ant_imageView, splayer and the timer fields.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.SchoolListActivity;
import com.ralsarex.mobile72.ah.hs.data.BaseData;
import com.ralsarex.mobile72.ah.hs.data.Discuss;
import com.ralsarex.mobile72.ah.hs.data.ListDiscussResult;
import com.ralsarex.mobile72.ah.hs.utils.FileHelper;
import com.ralsarex.mobile72.ah.hs.tools.speex.recorder.SpeexPlayer;
import com.ralsarex.mobile72.ah.hs.utils.AvatarUrlUtils;
import com.ralsarex.mobile72.ah.hs.utils.DateUtils;
import com.ralsarex.mobile72.ah.hs.utils.FaceUtils;
import com.ralsarex.mobile72.ah.hs.utils.ImageUtils;
import com.ralsarex.mobile72.ah.hs.utils.L;
import com.ralsarex.mobile72.ah.hs.widget.MyDialog;
import com.ralsarex.mobile72.ah.hs.widget.PullToRefreshBase;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * mList, mProgressBar, mEmpty, mApp and mTaskManager are inherited, and results of requests made
 * through the task manager come back to onUpdate tagged with a request code.
 */
public class DiscussAreaActivity extends SchoolListActivity {

	/**
	 * When true, the next onResume puts the list into its refreshing state and clears the flag, so
	 * one setting causes one refresh.
	 */
	public static boolean IS_FLASH = false;

	/**
	 * Each task field keeps the latest run so a new run can cancel one still going; otherwise an
	 * older read or save could finish later and overwrite newer rows.
	 */
	private FirstLoadTask mFirstLoadTask;
	private LoadTask mLoadTask;
	private SaveTask mSaveTask;
	private DiscussListAdapter mAdapter;
	private MyDialog mDialog;
	/**
	 * Post chosen by the last long-press, kept so the delete result in onUpdate removes that same
	 * row.
	 */
	private Discuss mDiscuss;
	private FileHelper fileHelper;
	/**
	 * Icon of the clip being fetched; it is written on the download thread and animated once
	 * mhandler starts playback.
	 */
	private ImageView ant_imageView;
	/**
	 * Full local path of the clip to play: the voice workspace folder, a slash and the last URL
	 * segment. A second tap before the first download ends replaces this and ant_imageView, so the
	 * handler plays the latest choice.
	 */
	private String voideName;
	/**
	 * Current player; it is ended before a new one starts, and the animation task polls it through
	 * isAlive.
	 */
	SpeexPlayer splayer = null;
	Timer mTimer = null;
	TimerTask mTimerTask = null;
	int index = 1;// 语音播放动画帧标志位
	AudioAnimationHandler audioAnimationHandler = null;// 播放语音动画handler

	/**
	 * Passed to FileHelper in onCreate; built at field initialisation, so its messages run on the
	 * activity's main thread, where playback and the animation start.
	 */
	public Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Plays the file named by voideName, which the tap handler sets before starting the
			// download; the earlier player is ended first, so only one clip plays.
			case 3:
				// 语音文件下载完成，开始播放
				try {
					 if (splayer != null) {
						 splayer.endPlay();
					 }
					 splayer = new
					 SpeexPlayer(voideName);
					 splayer.startPlay();
					 // The 1 selects the chat_in frame set, which matches the resting chat_in icon
					 // that getView draws for voice posts.
					 playAudioAnimation(ant_imageView,1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}

			super.handleMessage(msg);
		}
	};
	/** 新增 */
	private View.OnClickListener mOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens WriteDiscussActivity for the account's current class id.
			startActivity(WriteDiscussActivity.getIntent(DiscussAreaActivity.this, null, 0L, getAccount().getClassId()));
		}
	};
	/**
	 * Pull-down reloads the first page. Pull-up fetches the page after the last row and is offered
	 * only once a full page has arrived.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> mPullRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			syncFromNetwork();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			syncMoreFromNetwork();
		}
	};

	/**
	 * Turns animation step numbers into voice-icon frames on the main thread: 0, 1 and 2 pick
	 * frames f1 to f3. Any other value, such as the 3 sent on reset or at the end, shows f3, the
	 * resting frame.
	 */
	class AudioAnimationHandler extends Handler {

		ImageView imageView;
		private boolean isLeft;

		public AudioAnimationHandler(ImageView imageView, int inOrOut) {
			this.imageView = imageView;
			// An inOrOut of 1 uses the chat_in drawables; any other value uses chat_out.
			this.isLeft = (inOrOut == 1 ? true : false);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				imageView.setImageResource(isLeft ? R.drawable.chat_in_voice_playing_f1 : R.drawable.chat_out_voice_playing_f1);
				break;
			case 1:
				imageView.setImageResource(isLeft ? R.drawable.chat_in_voice_playing_f2 : R.drawable.chat_out_voice_playing_f2);
				break;
			case 2:
				imageView.setImageResource(isLeft ? R.drawable.chat_in_voice_playing_f3 : R.drawable.chat_out_voice_playing_f3);
				break;
			default:
				imageView.setImageResource(isLeft ? R.drawable.chat_in_voice_playing_f3 : R.drawable.chat_out_voice_playing_f3);
				break;
			}
		}
	}

	/**
	 * 播放语音动画
	 * 
	 * @param imageView
	 */
	private void playAudioAnimation(ImageView imageView, int inOrOut) {
		// Stops any earlier animation so that two timers never drive icons at the same time.
		stopTimer();
		mTimer = new Timer();
		// The old handler still points at the previously played icon, so sending it 3 puts that
		// icon back to its resting frame before the handler is replaced.
		if (audioAnimationHandler != null) {
			Message msg = new Message();
			msg.what = 3;
			audioAnimationHandler.sendMessage(msg);// 先重置界面
		}
		audioAnimationHandler = new AudioAnimationHandler(imageView, inOrOut);
		mTimerTask = new TimerTask() {
			public boolean hasPlayed = false;

			@Override
			public void run() {
				// Runs on the Timer thread every 500 ms, starting at once. While the player is
				// alive the frame index steps 1→2→0→1 and so on, one frame per tick, and each step
				// is posted to the handler.
				if (splayer.isAlive()) {
					hasPlayed = true;
					index = (index + 1) % 3;
					Message msg = new Message();
					msg.what = index;
					audioAnimationHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 3;
					audioAnimationHandler.sendMessage(msg);
					// Stops only after playback has been seen; until then, ticks that come before
					// the player starts just show the resting frame.
					if (hasPlayed) {
						// 结束播放
						stopTimer();
					}
				}
			}
		};
		mTimer.schedule(mTimerTask, 0, 500);
	}

	/**
	 * Cancels the Timer and its task and clears both fields, skipping any that are already null;
	 * the timer task itself also calls this when playback ends.
	 */
	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discuss_area);
		setTitleInfo("班级讨论");
		showRightButton(R.string.new_discuss, 0, mOnClick);
		// fileHelper needs mhandler, and init must attach the adapter before firstLoad, because
		// its tasks fill that adapter.
		fileHelper = new FileHelper(mhandler);
		init();
		firstLoad();

	}

	@Override
	protected void onResume() {
		if (IS_FLASH) {
			mList.setRefreshing();
			IS_FLASH = false;
		}
		super.onResume();
	};

	private void init() {
		mList.setOnRefreshListener(mPullRefreshListener);
		mAdapter = new DiscussListAdapter(this);
		mList.setAdapter(mAdapter);
		setEmpty(R.string.no_discuss);
	}

	@SuppressWarnings("unused")
	private void onClassChanged() {
		mAdapter.clear();
		firstLoad();
	}

	/**
	 * A first-page result ends the whole loading state; a next-page result only closes the pull
	 * indicator; a delete result hides the spinner and, on success, drops mDiscuss from the rows.
	 * Every kind of failure goes to onRequestFail.
	 */
	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		if (what == GET_DISCUSSES) {
			onSyncEnd();
			if (!successed) {
				L.e(this, "onRequestFail");
				onRequestFail(data);
			} else {
				onSyncSucced(data);
			}
		} else if (what == GET_DISCUSSES_MORE) {
			mList.onRefreshComplete();
			if (!successed) {
				L.e(this, "onRequestMoreFail");
				onRequestFail(data);
			} else {
				onSyncMoreSucced(data);
			}
		} else if (what == DELETE_DISCUSS) {
			mProgressBar.setVisibility(View.GONE);
			if (!successed) {
				L.e(this, "onRequestMoreFail");
				onRequestFail(data);
			} else {
				mAdapter.deleteItem(mDiscuss);
			}
		}
	}

	/**
	 * The spinner stays until onUpdate receives DELETE_DISCUSS, and the row is removed only when
	 * that result succeeds.
	 */
	private void deleteDiscuss(Discuss dis) {
		mProgressBar.setVisibility(View.VISIBLE);
		mTaskManager.deteteDiscuss(dis.getId());
	}

	private void firstLoad() {
		L.d(this, "firstLoad");
		if (mFirstLoadTask != null && mFirstLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
			mFirstLoadTask.cancel(true);
		}
		mFirstLoadTask = new FirstLoadTask();
		mFirstLoadTask.execute();
	}

	/**
	 * Starts the fetch when a network is present and reports whether it did. FirstLoadTask decides
	 * the empty view itself only when no fetch began; otherwise LoadTask decides it after the
	 * fetched rows are saved and read back.
	 */
	private boolean isShouldSync() {
		boolean hasSync = false;
		if (isNetworkAvailable() && shouldSync()) {
			syncFromNetwork();
			hasSync = true;
		}
		return hasSync;
	}

	private boolean shouldSync() {
		return true;
	}

	private void syncFromNetwork() {
		L.d(this, "syncFromNetwork");
		showProgressIfNeed();
		getTaskManager().getDiscusses(getAccount().getClassId());
	}

	/**
	 * Shows a full-screen spinner only while the list has no rows; with rows shown, the pull
	 * header already shows progress.
	 */
	private void showProgressIfNeed() {
		if (mAdapter.isEmpty()) {
			mProgressBar.setVisibility(View.VISIBLE);
			mEmpty.setVisibility(View.GONE);
			mList.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the screen to the list whichever way the load started, from the first-load spinner
	 * or from a pull.
	 */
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

	/**
	 * A first page of exactly 25 posts turns pull-up on, because more may exist; a shorter page
	 * leaves the mode unchanged. The page is saved with append false, unlike the next-page path.
	 */
	private void onSyncSucced(BaseData data) {
		L.d(this, "onSyncSucced");
		ListDiscussResult result = (ListDiscussResult) data;
		if (result.getDiscusses() != null) {
			if (result.getCount() == 25) {
				mList.setMode(PullToRefreshBase.Mode.BOTH);
			}
			saveToLocal(result.getDiscusses(), false);
		}
	}

	/**
	 * Pages from the last row's id given by getMinId; with no rows that id is 0.
	 */
	private void syncMoreFromNetwork() {
		L.d(this, "syncFromNetwork");
		getTaskManager().getDiscussesMore(getAccount().getClassId(), mAdapter.getMinId());
	}

	/**
	 * Example: a page of 10 posts is saved and, being under 25, turns pull-up off, so only
	 * pull-down remains. A page of 25 keeps pull-up on. A count of 0 skips the save but still
	 * turns pull-up off.
	 */
	private void onSyncMoreSucced(BaseData data) {
		L.d(this, "onSyncMoreSucced");
		ListDiscussResult result = (ListDiscussResult) data;
		if (result.getCount() > 0 && result.getDiscusses() != null) {
			saveToLocal(result.getDiscusses(), true);
		}
		if (result.getCount() < 25) {
			mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	/**
	 * On success SaveTask rereads the store, so the adapter shows what the store returns rather
	 * than the raw network list.
	 */
	private void saveToLocal(List<Discuss> data, boolean append) {
		L.d(this, "saveToLocal");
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

	/**
	 * add replaces the whole list instead of appending, because every load reads the full set from
	 * the store.
	 */
	private class DiscussListAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mLayoutInflater;
		private List<Discuss> mData = new ArrayList<Discuss>();

		public DiscussListAdapter(Context context) {
			mContext = context;
			mLayoutInflater = LayoutInflater.from(mContext);
		}

		public void add(List<Discuss> data) {
			mData.clear();
			mData.addAll(data);
			notifyDataSetChanged();
		}

		public void clear() {
			mData.clear();
			notifyDataSetChanged();
		}

		public void deleteItem(Discuss dis) {
			mData.remove(dis);
			notifyDataSetChanged();
		}

		/**
		 * Returns the id of the last row, which is the paging point for the next request, or 0
		 * when the list is empty.
		 */
		public long getMinId() {
			return mData.size() > 0 ? getItem(getCount() - 1).getId() : 0;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Discuss getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.discuss_list_item, parent, false);
				holder = new ViewHolder();
				holder.avatarView = (ImageView) convertView.findViewById(R.id.avatar_image);
				holder.nameView = (TextView) convertView.findViewById(R.id.name_text);
				holder.dateView = (TextView) convertView.findViewById(R.id.date_text);
				holder.contentTextView = (TextView) convertView.findViewById(R.id.content_text);
				holder.contentImageView = (ImageView) convertView.findViewById(R.id.content_image);
				holder.contentImageParams = holder.contentImageView.getLayoutParams();
				holder.sourceView = (TextView) convertView.findViewById(R.id.source_text);
				holder.forwardCountView = (TextView) convertView.findViewById(R.id.forward_count_text);
				holder.commentCountView = (TextView) convertView.findViewById(R.id.comment_count_text);

				holder.forwardView = convertView.findViewById(R.id.forward_area);
				holder.forwardAvatarView = (ImageView) holder.forwardView.findViewById(R.id.forward_avatar_image);
				holder.forwardNameView = (TextView) holder.forwardView.findViewById(R.id.forward_name_text);
				holder.forwardDateView = (TextView) holder.forwardView.findViewById(R.id.forward_date_text);
				holder.forwardContentTextView = (TextView) holder.forwardView.findViewById(R.id.forward_content_text);
				holder.forwardContentImageView = (ImageView) holder.forwardView.findViewById(R.id.forward_content_image);
				holder.forwardContentImageParams = holder.forwardContentImageView.getLayoutParams();
				holder.forwardSourceView = (TextView) holder.forwardView.findViewById(R.id.forward_source_text);
				holder.forwardCommentCountView = (TextView) holder.forwardView.findViewById(R.id.forward_comment_count_text);
				holder.forwardForwardCountView = (TextView) holder.forwardView.findViewById(R.id.forward_forward_count_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Discuss item = getItem(position);
			// Rows are reused: the voice branches hide the text, so it is shown again first, and the
			// picture branches undo the voice icon's size and background.
			holder.contentTextView.setVisibility(View.VISIBLE);
			holder.forwardContentTextView.setVisibility(View.VISIBLE);
			try {
				ImageUtils.displayAvatar(AvatarUrlUtils.getSmallAvatarUrl(item.getUserId()), holder.avatarView);
			} catch (Exception e) {
			}
			// Wrap-content params for the voice icon, shared by both voice branches in this call.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			holder.nameView.setText(item.getUserName());
			holder.dateView.setText(DateUtils.getRelativeDate(item.getCreatedAt()));
			holder.contentTextView.setText(FaceUtils.replaceFace(mContext, item.getContent()));

			final String imageUrl = item.getImageUrl();
			final String videoUrl = item.getVideo();
			// A picture takes priority over voice: a post with both shows only the picture, and
			// tapping it opens BigImageActivity.
			if (!TextUtils.isEmpty(imageUrl)) {
				holder.contentImageView.setVisibility(View.VISIBLE);
				holder.contentImageView.setLayoutParams(holder.contentImageParams);
				holder.contentImageView.setBackgroundResource(0);
				ImageUtils.displayWebImage(imageUrl, holder.contentImageView);
				holder.contentImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						viewBigImage(imageUrl);
					}
				});
			} else if (!TextUtils.isEmpty(videoUrl)) {
				holder.contentTextView.setVisibility(View.GONE);
				holder.contentImageView.setVisibility(View.VISIBLE);
				holder.contentImageView.setLayoutParams(params);
				holder.contentImageView.setBackgroundResource(R.drawable.chat_voice_playing_bg);
				holder.contentImageView.setImageResource(R.drawable.chat_in_voice_playing_f3);
				final ViewHolder holder1 = holder;
				holder.contentImageView.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// 下载语音文件，下载完成后由mhandler播放
						new Thread() {
							@Override
							public void run() {
								// Off the UI thread, this URL-decodes the address and takes the
								// text after the last '/' as the file name. For example, a path
								// ending in /voice/a1.spx gives a1.spx, stored under the voice
								// workspace folder.
								String fileUrl = videoUrl;
								Log.e("", "=======TYPE_OUT_AUDIO======voideName==============：" + fileUrl);
								String fileURL = URLDecoder.decode(fileUrl);
								L.i("***********download_fileurl**************", fileURL + "");
								String name = fileURL.substring(fileURL.lastIndexOf("/") + 1);
								Log.e("", "=======TYPE_OUT_AUDIO======voideName==============：" + name);
								Log.e("",
										"=======getWorkspaceVoide=============："
												+ mApp.getWorkspaceVoice().getAbsolutePath());
								DiscussAreaActivity.this.voideName = mApp.getWorkspaceVoice().getAbsolutePath() + "/"
										+ name;
								// Set before the download, whose end message plays the clip.
								ant_imageView = holder1.contentImageView;
								fileHelper.down_file(fileURL, mApp.getWorkspaceVoice().getAbsolutePath(), name);
							}
						}.start();
					}

				});
			} else {
				holder.contentImageView.setVisibility(View.GONE);
			}
			holder.sourceView.setText(item.getSource());
			holder.forwardCountView.setText(mContext.getResources().getString(R.string.number_format,
					item.getForwardCount()));
			holder.commentCountView.setText(mContext.getResources().getString(R.string.number_format,
					item.getCommentCount()));

			final Discuss forwardItem = item.getForwardedDiscuss();
			// A forwarded post with id 0 is treated the same as none, and its area is hidden.
			if (forwardItem == null || forwardItem.getId() == 0) {
				holder.forwardView.setVisibility(View.GONE);
			} else {
				holder.forwardView.setVisibility(View.VISIBLE);
				holder.forwardNameView.setText(forwardItem.getUserName());
				holder.forwardDateView.setText(DateUtils.getRelativeDate(forwardItem.getCreatedAt()));
				holder.forwardContentTextView.setText(FaceUtils.replaceFace(mContext, forwardItem.getContent()));

				final String imageUrl2 = forwardItem.getImageUrl();
				final String videoUrl2 = forwardItem.getVideo();
				// As for the post itself: a picture first, else a voice clip, else nothing.
				if (TextUtils.isEmpty(imageUrl2) && TextUtils.isEmpty(videoUrl2)) {
					holder.forwardContentImageView.setVisibility(View.GONE);
				} else if (TextUtils.isEmpty(imageUrl2)) {
					holder.forwardContentTextView.setVisibility(View.GONE);
					holder.forwardContentImageView.setVisibility(View.VISIBLE);
					holder.forwardContentImageView.setLayoutParams(params);
					holder.forwardContentImageView.setBackgroundResource(R.drawable.chat_voice_playing_bg);
					holder.forwardContentImageView.setImageResource(R.drawable.chat_in_voice_playing_f3);
					final ViewHolder holder1 = holder;
					holder.forwardContentImageView.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							// 下载语音文件，下载完成后由mhandler播放
							new Thread() {
								@Override
								public void run() {
									String fileUrl = videoUrl2;
									Log.e("", "=======TYPE_OUT_AUDIO======voideName==============：" + fileUrl);
									String fileURL = URLDecoder.decode(fileUrl);
									L.i("***********download_fileurl**************", fileURL + "");
									String name = fileURL.substring(fileURL.lastIndexOf("/") + 1);
									Log.e("",
											"=======TYPE_OUT_AUDIO======voideName==============：" + name);
									Log.e("",
											"=======getWorkspaceVoide=============："
													+ mApp.getWorkspaceVoice().getAbsolutePath());
									DiscussAreaActivity.this.voideName = mApp.getWorkspaceVoice().getAbsolutePath()
											+ "/" + name;
									ant_imageView = holder1.forwardContentImageView;
									fileHelper.down_file(fileURL, mApp.getWorkspaceVoice().getAbsolutePath(), name);

								}

							}.start();
						}

					});

				} else {
					holder.forwardContentImageView.setVisibility(View.VISIBLE);
					holder.forwardContentImageView.setLayoutParams(holder.forwardContentImageParams);
					holder.forwardContentImageView.setBackgroundResource(0);
					ImageUtils.displayWebImage(imageUrl2, holder.forwardContentImageView);
					holder.forwardContentImageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							viewBigImage(imageUrl2);
						}
					});
				}
			}
			// Source and counts are filled whenever a forward object exists, even when an id of 0
			// has hidden its area.
			if (forwardItem != null) {
				holder.forwardSourceView.setText(forwardItem.getSource());
				holder.forwardForwardCountView.setText(mContext.getResources().getString(R.string.number_format,
						forwardItem.getForwardCount()));
				holder.forwardCommentCountView.setText(mContext.getResources().getString(R.string.number_format,
						forwardItem.getCommentCount()));
			}

			// Tapping a row opens the detail screen with the post and its id.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(DiscussDetailActivity.getIntent(DiscussAreaActivity.this, item, item.getId()));
				}
			});

			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Kept in a field so the confirm listener and the later delete result both
					// refer to this post.
					mDiscuss = item;
					mDialog = new MyDialog(DiscussAreaActivity.this, "提示", "你确定要删除这条讨论吗?", "取消", "删除");
					mDialog.show();

					// positive only closes the dialog; negative closes it and sends the delete
					// request for mDiscuss.
					mDialog.positive.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mDialog.dismiss();
						}
					});
					mDialog.negative.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mDialog.dismiss();
							deleteDiscuss(mDiscuss);

						}
					});
					// Consumed, so lifting the finger does not also open the post.
					return true;
				}
			});
			return convertView;
		}

		/**
		 * Opens the tapped picture URL in BigImageActivity through the adapter's context.
		 */
		private void viewBigImage(String url) {
			mContext.startActivity(BigImageActivity.getViewIntent(mContext, Uri.parse(url)));
		}

		private class ViewHolder {
			ImageView avatarView;
			TextView nameView;
			TextView dateView;
			TextView contentTextView;
			ImageView contentImageView;
			ViewGroup.LayoutParams contentImageParams;
			TextView sourceView;
			TextView forwardCountView;
			TextView commentCountView;

			View forwardView;
			ImageView forwardAvatarView;
			TextView forwardNameView;
			TextView forwardDateView;
			TextView forwardContentTextView;
			ImageView forwardContentImageView;
			ViewGroup.LayoutParams forwardContentImageParams;
			TextView forwardSourceView;
			TextView forwardForwardCountView;
			TextView forwardCommentCountView;
		}
	}

	/**
	 * Runs when the screen opens: shows the spinner, reads cached posts for this account and class
	 * off the UI thread, shows them, then starts a network fetch.
	 */
	private class FirstLoadTask extends AsyncTask<Void, Void, List<Discuss>> {

		@Override
		protected List<Discuss> doInBackground(Void... arg0) {
			return getDataSource().getDiscusses(getAccountName(), getAccount().getClassId());
		}

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
			mList.setVisibility(View.GONE);
		}

		@Override
		protected void onPostExecute(List<Discuss> result) {
			if (isCancelled()) {
				return;
			}
			mList.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			mAdapter.add(result);
			if (!isShouldSync()) {
				showEmpty(mAdapter.isEmpty());
			}
		}

	}

	/**
	 * Rereads the store after a successful save, replaces the rows and updates the empty view.
	 */
	private class LoadTask extends AsyncTask<Void, Void, List<Discuss>> {

		@Override
		protected List<Discuss> doInBackground(Void... arg0) {
			return getDataSource().getDiscusses(getAccountName(), getAccount().getClassId());
		}

		@Override
		protected void onPostExecute(List<Discuss> result) {
			if (isCancelled()) {
				return;
			}
			mAdapter.add(result);
			showEmpty(mAdapter.isEmpty());
		}

	}

	/**
	 * Writes a fetched page to the store off the UI thread, with append true for next pages and
	 * false for the first. Only a true result triggers the reread, so a failed save leaves the
	 * rows unchanged.
	 */
	private class SaveTask extends AsyncTask<Void, Void, Boolean> {

		private List<Discuss> mData;
		private boolean mAppend;

		public SaveTask(List<Discuss> data, boolean append) {
			mData = data;
			mAppend = append;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			return getDataSource().insertDiscusses(getAccountName(), getAccount().getClassId(), mData, mAppend);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				loadFromLocal();
			}
		}

	}

}
