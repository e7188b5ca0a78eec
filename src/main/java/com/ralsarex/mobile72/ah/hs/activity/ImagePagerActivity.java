/*
 * Pages through an album's photos with a ViewPager and shows each photo's comments below it, with
 * a box for adding one. The photos, album name and start position come in the intent. Every page
 * change goes through onImageShown, which retitles the screen and reloads comments only when the
 * shown photo's pid differs from mCommentImageId. Comment loads, comment sends and deletes are
 * task-manager requests whose replies all arrive in onUpdate, told apart by their what code. A
 * delete sets mChanged, rewrites the result, drops the photo from mImages and rebuilds the pages;
 * deleting the last photo closes the screen.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.hs.data.BaseData;
import com.ralsarex.mobile72.ah.hs.data.Comment;
import com.ralsarex.mobile72.ah.hs.data.Image;
import com.ralsarex.mobile72.ah.hs.data.ListCommentResult;
import com.ralsarex.mobile72.ah.hs.fragment.dialog.ProgressDialogFragment;
import com.ralsarex.mobile72.ah.hs.task.network.AddImageCommentTask;
import com.ralsarex.mobile72.ah.hs.task.network.DeleteAlbumImageTask;
import com.ralsarex.mobile72.ah.hs.task.network.GetImageCommentsTask;
import com.ralsarex.mobile72.ah.hs.utils.ImageUtils;
import com.ralsarex.mobile72.ah.hs.utils.L;
import com.ralsarex.mobile72.ah.hs.utils.ServerUrl;
import com.ralsarex.mobile72.ah.hs.utils.UIUtilities;
import com.ralsarex.mobile72.ah.hs.widget.CustomDialog;
import com.ralsarex.mobile72.ah.hs.widget.PullToRefreshBase;
import com.ralsarex.mobile72.ah.hs.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册图片浏览：从点开的那张开始左右滑动查看相册里的图片，下面是当前图片的评论（上拉加载更多）和评论框。
 * 老师可以删除图片。返回时总是RESULT_OK，"isChanged"表示是否删除过图片，ViewAlbumActivity据此重新加载。
 */
public class ImagePagerActivity extends SchoolActivity {

	/**
	 * Extra keys shared by getIntent and onCreate.
	 */
	private static final String EXTRAS_IMAGES = "extras_images";
	private static final String EXTRAS_ALBUM_NAME = "extras_album_name";
	private static final String EXTRAS_POSITION = "extras_position";

	/** TaskManager asks for 25 comments a page; a shorter page is the last one. */
	private static final int COMMENT_PAGE_SIZE = 25;

	/**
	 * Photos in pager order; removing one shifts the positions of those after it.
	 */
	private ArrayList<Image> mImages;
	private String mAlbumName;

	private ViewPager mViewPager;
	private ImagePagerAdapter mPagerAdapter;
	private PullToRefreshListView mCommentList;
	private CommentAdapter mCommentAdapter;
	private TextView mCommentEmpty;
	private EditText mCommentEdit;

	/** pid of the photo whose comments are shown. */
	private long mCommentImageId;
	/**
	 * Photo whose delete request is pending, kept so onDeleteSucced knows which one to drop from
	 * mImages.
	 */
	private Image mDeleting;
	/**
	 * Becomes true after any successful delete; setChangedResult copies it into the result.
	 */
	private boolean mChanged;

	/**
	 * Returns the intent instead of starting it, so the caller can start it for a result and read
	 * isChanged back.
	 */
	public static Intent getIntent(Context from, ArrayList<Image> images, String albumName, int position) {
		Intent intent = new Intent(from, ImagePagerActivity.class);
		intent.putExtra(EXTRAS_IMAGES, images);
		intent.putExtra(EXTRAS_ALBUM_NAME, albumName);
		intent.putExtra(EXTRAS_POSITION, position);
		return intent;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_pager);
		hideRightView();
		// Holds the ArrayList put in by getIntent; a missing extra reads as null and closes the
		// screen just below.
		mImages = (ArrayList<Image>) getIntent().getSerializableExtra(EXTRAS_IMAGES);
		mAlbumName = getIntent().getStringExtra(EXTRAS_ALBUM_NAME);
		if (mImages == null || mImages.isEmpty()) {
			L.e(this, "no images");
			finish();
			return;
		}
		// The caller reads isChanged from every RESULT_OK, so the result is set before any way out.
		setChangedResult();

		mCommentEdit = (EditText) findViewById(R.id.comment_edit);
		mCommentEmpty = (TextView) findViewById(R.id.comment_empty);
		mCommentList = (PullToRefreshListView) findViewById(R.id.comment_list);
		mCommentAdapter = new CommentAdapter();
		mCommentList.setAdapter(mCommentAdapter);
		mCommentList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadComments();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMoreComments();
			}
		});
		findViewById(R.id.comment_send_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendComment();
			}
		});

		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mPagerAdapter = new ImagePagerAdapter();
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				onImageShown();
			}
		});
		int position = getIntent().getIntExtra(EXTRAS_POSITION, 0);
		// Clamps the start position into range; e.g. position 7 with 5 photos opens the last one,
		// index 4. The false skips the scroll animation.
		mViewPager.setCurrentItem(Math.max(0, Math.min(position, mImages.size() - 1)), false);
		// Loads the first photo's title and comments; the pid check in onImageShown keeps a
		// repeated call for the same photo from reloading.
		onImageShown();
	}

	private void setChangedResult() {
		Intent data = new Intent();
		data.putExtra("isChanged", mChanged);
		setResult(RESULT_OK, data);
	}

	private Image getCurrentImage() {
		// The index comes straight from the pager, so it stays valid only while the pager matches
		// mImages, which notifyDataSetChanged restores after a delete.
		return mImages.get(mViewPager.getCurrentItem());
	}

	/**
	 * The title follows the page, and the comments are those of the photo now shown.
	 */
	private void onImageShown() {
		setTitleInfo(getString(R.string.image_pager_title, mAlbumName, mViewPager.getCurrentItem() + 1,
				mImages.size()));
		Image image = getCurrentImage();
		// After a delete, the photo now at the same position has a different pid, so its comments
		// do load.
		if (image.getPid() != mCommentImageId) {
			mCommentImageId = image.getPid();
			mCommentAdapter.clear();
			mCommentEmpty.setVisibility(View.GONE);
			// Until the first page arrives only pull-down is offered; onCommentsSucced turns
			// pull-up on after a full page.
			mCommentList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			loadComments();
		}
	}

	private void loadComments() {
		// Replies still on their way belong to the photo shown before.
		mTaskManager.stopTask(GetImageCommentsTask.class);
		// The pid comes from mCommentImageId and the aid from the photo shown now; onImageShown
		// keeps both on the same photo.
		getTaskManager().getImageComments(mCommentImageId, getCurrentImage().getAid());
	}

	private void loadMoreComments() {
		mTaskManager.stopTask(GetImageCommentsTask.class);
		// Passes getMinId, the id of the oldest comment shown (0 when none is), as the starting
		// point for the next page.
		getTaskManager().getImageCommentsMore(mCommentImageId, getCurrentImage().getAid(),
				mCommentAdapter.getMinId());
	}

	private void sendComment() {
		String content = mCommentEdit.getText().toString().trim();
		// Input made only of whitespace is empty after the trim, and nothing is sent.
		if (TextUtils.isEmpty(content)) {
			UIUtilities.showToast(this, R.string.image_pager_comment_null);
			return;
		}
		hideKeyboard(mCommentEdit.getWindowToken());
		// The progress dialog stays up until onUpdate gets ADD_IMAGE_COMMENT; cancelling it stops
		// the task.
		showDialog(CommentDialogFragment.class);
		getTaskManager().addImageComment(mCommentImageId, content, getAccountName());
	}

	private void confirmDelete(final Image image) {
		new CustomDialog(this)
		.setTitle(R.string.image_pager_delete)
		.setMessage(R.string.image_pager_delete_confirm)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Set only once the user confirms, just before the request; onDeleteSucced reads
				// it.
				mDeleting = image;
				showDialog(DeleteDialogFragment.class);
				getTaskManager().deleteAlbumImage(image.getAid(), image.getPid(), getAccount().getClassId());
			}
		})
		.setNegativeButton(R.string.cancel, null)
		.show();
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		// 38: first page of comments, 39: more comments, 40: comment added, 370: photo deleted
		if (what == GET_IMAGE_COMMENTS || what == GET_IMAGE_COMMENTS_MORE) {
			// Ends the pull indicator on both success and failure.
			mCommentList.onRefreshComplete();
			if (!successed) {
				L.e(this, "onGetCommentsFail");
				onRequestFail(data);
			} else {
				onCommentsSucced((ListCommentResult) data, what == GET_IMAGE_COMMENTS_MORE);
			}
		} else if (what == ADD_IMAGE_COMMENT) {
			dismissDialog(CommentDialogFragment.class);
			if (!successed) {
				L.e(this, "onAddCommentFail");
				onRequestFail(data);
			} else {
				UIUtilities.showToast(this, R.string.image_pager_comment_succed);
				mCommentEdit.setText("");
				// Reloads from the first page so the new comment shows; the box is cleared only on
				// success, so a failed send keeps the text.
				loadComments();
			}
		} else if (what == DELETE_ALBUM_IMAGE) {
			dismissDialog(DeleteDialogFragment.class);
			if (!successed) {
				L.e(this, "onDeleteImageFail");
				onRequestFail(data);
			} else {
				onDeleteSucced();
			}
		}
	}

	/**
	 * Appends a further page and replaces otherwise. result.getCount() against 25 decides paging:
	 * e.g. 25 keeps pull-up, and 12 leaves only pull-down.
	 */
	private void onCommentsSucced(ListCommentResult result, boolean more) {
		if (more) {
			mCommentAdapter.addAll(result.getComments());
		} else {
			mCommentAdapter.replace(result.getComments());
		}
		// Tracks the whole list, not just the page that arrived.
		mCommentEmpty.setVisibility(mCommentAdapter.isEmpty() ? View.VISIBLE : View.GONE);
		// A full page may have another after it.
		mCommentList.setMode(result.getCount() < COMMENT_PAGE_SIZE ? PullToRefreshBase.Mode.PULL_FROM_START
				: PullToRefreshBase.Mode.BOTH);
	}

	private void onDeleteSucced() {
		UIUtilities.showToast(this, R.string.image_pager_delete_succed);
		mChanged = true;
		// The result is rewritten at once, so isChanged is already true if the user leaves right
		// after.
		setChangedResult();
		// remove(Object) drops that Image by equals and shifts later photos down one place.
		mImages.remove(mDeleting);
		mDeleting = null;
		// With no photos left the screen closes; the result is already set.
		if (mImages.isEmpty()) {
			finish();
			return;
		}
		// Because getItemPosition answers POSITION_NONE every page is rebuilt, and onImageShown
		// then retitles and loads comments for the photo now current.
		mPagerAdapter.notifyDataSetChanged();
		onImageShown();
	}

	/**
	 * Progress dialog for a comment send; cancelling it stops AddImageCommentTask.
	 */
	public static class CommentDialogFragment extends ProgressDialogFragment {
		@Override
		protected String getMessage() {
			return getString(R.string.image_pager_sending_comment);
		}

		@Override
		protected void onCancel() {
			mTaskManager.stopTask(AddImageCommentTask.class);
		}
	}

	/**
	 * Progress dialog for a photo delete; cancelling it stops DeleteAlbumImageTask.
	 */
	public static class DeleteDialogFragment extends ProgressDialogFragment {
		@Override
		protected String getMessage() {
			return getString(R.string.image_pager_deleting);
		}

		@Override
		protected void onCancel() {
			mTaskManager.stopTask(DeleteAlbumImageTask.class);
		}
	}

	/**
	 * One page a photo: the full-size picture, a spinner while it loads, the caption and, for
	 * teachers, the delete button.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are their own keys: instantiateItem returns the inflated view itself.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Pages are rebuilt after a delete, since the photo behind a position may have moved.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final Image image = mImages.get(position);
			View page = LayoutInflater.from(ImagePagerActivity.this).inflate(R.layout.image_pager_item,
					container, false);
			ImageView imageView = (ImageView) page.findViewById(R.id.image);
			final View loading = page.findViewById(R.id.loading);
			TextView caption = (TextView) page.findViewById(R.id.caption);
			caption.setText(image.getCaption());
			View delete = page.findViewById(R.id.delete_txt);
			// The delete listener captures this page's Image rather than a position, so it still
			// targets the right photo after others shift.
			if (isTeacher()) {
				delete.setVisibility(View.VISIBLE);
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDelete(image);
					}
				});
			} else {
				delete.setVisibility(View.GONE);
			}
			ImageUtils.init(ImagePagerActivity.this);
			// The spinner hides on both success and failure, so a broken image leaves an empty
			// page rather than endless loading.
			ImageLoader.getInstance().displayImage(ServerUrl.map(image.getUrl()), imageView,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							loading.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							loading.setVisibility(View.GONE);
						}
					});
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem added, which is also the key object.
			container.removeView((View) object);
		}
	}

	private class CommentAdapter extends BaseAdapter {

		/**
		 * Comments in display order; getMinId reads the last entry.
		 */
		private List<Comment> mComments = new ArrayList<Comment>();

		/**
		 * Used on a photo change, so the previous photo's comments are not shown while the new
		 * ones load.
		 */
		public void clear() {
			mComments.clear();
			notifyDataSetChanged();
		}

		public void replace(List<Comment> comments) {
			mComments.clear();
			mComments.addAll(comments);
			notifyDataSetChanged();
		}

		public void addAll(List<Comment> comments) {
			mComments.addAll(comments);
			notifyDataSetChanged();
		}

		/** Paging cursor: id of the last (oldest) comment shown. */
		public long getMinId() {
			// An empty list gives 0, as before the first page arrives.
			return mComments.isEmpty() ? 0 : mComments.get(mComments.size() - 1).getId();
		}

		@Override
		public int getCount() {
			return mComments.size();
		}

		@Override
		public Comment getItem(int position) {
			return mComments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(ImagePagerActivity.this).inflate(
						R.layout.image_pager_comment_item, parent, false);
				holder = new ViewHolder();
				holder.avatar = (ImageView) convertView.findViewById(R.id.comment_avatar);
				holder.name = (TextView) convertView.findViewById(R.id.comment_name);
				holder.time = (TextView) convertView.findViewById(R.id.comment_time);
				holder.content = (TextView) convertView.findViewById(R.id.comment_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Comment comment = getItem(position);
			ImageUtils.displayAvatar(comment.getUserImage(), holder.avatar);
			holder.name.setText(comment.getUserName());
			holder.time.setText(comment.getCreatedAt());
			holder.content.setText(comment.getContent());
			return convertView;
		}
	}

	/**
	 * Row cache for comment rows, kept as each row view's tag.
	 */
	private static class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView time;
		TextView content;
	}
}
