/*
 * Screen that lists a post's comments newest first and sends new ones. Paging works by cursor: the
 * first request carries only the post id, and each further request carries the id of the oldest
 * comment shown. The page size decides whether pull-up stays enabled. All replies come back
 * through onUpdate, keyed by result code, and the adapter either replaces or appends its rows.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.SchoolListActivity;
import com.ralsarex.mobile72.ah.hs.data.BaseData;
import com.ralsarex.mobile72.ah.hs.data.Comment;
import com.ralsarex.mobile72.ah.hs.data.ListCommentResult;
import com.ralsarex.mobile72.ah.hs.data.adapter.FaceListAdapter;
import com.ralsarex.mobile72.ah.hs.fragment.dialog.ProgressDialogFragment;
import com.ralsarex.mobile72.ah.hs.task.network.AddDiscussCommentTask;
import com.ralsarex.mobile72.ah.hs.task.network.GetDiscussCommentsTask;
import com.ralsarex.mobile72.ah.hs.utils.DateUtils;
import com.ralsarex.mobile72.ah.hs.utils.FaceUtils;
import com.ralsarex.mobile72.ah.hs.utils.ImageUtils;
import com.ralsarex.mobile72.ah.hs.utils.L;
import com.ralsarex.mobile72.ah.hs.utils.UIUtilities;
import com.ralsarex.mobile72.ah.hs.widget.FacePanelView;
import com.ralsarex.mobile72.ah.hs.widget.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条讨论的全部评论，以及发表评论的输入框。
 * Pull down reloads the first page (42), pull up loads the comments older than the last row (43).
 * After a comment is in (44) the list reloads and the post is asked for again (41), so that
 * DiscussDetailActivity below shows the new comment count.
 */
public class DiscussCommentsActivity extends SchoolListActivity {

	private static final String EXTRAS_DISCUSS_ID = "extras_discuss_id";

	/**
	 * Compared with reply sizes: a reply of exactly this many comments counts as a full page and
	 * keeps pull-up on.
	 */
	private static final int PAGE_SIZE = 25;

	/**
	 * Read once from the intent in onCreate; it is 0 when the caller left the extra out.
	 */
	private long mDiscussId;
	private CommentAdapter mAdapter;
	private EditText mInput;

	public static Intent getIntent(Context from, long discussId) {
		Intent i = new Intent(from, DiscussCommentsActivity.class);
		i.putExtra(EXTRAS_DISCUSS_ID, discussId);
		return i;
	}

	private PullToRefreshBase.OnRefreshListener2<ListView> mPullRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			getTaskManager().getDiscussComments(mDiscussId);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// getMinId supplies the cursor; it is 0 while there are no rows yet.
			getTaskManager().getDiscussCommentsMore(mDiscussId, mAdapter.getMinId());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discuss_comments);
		setTitleInfo(R.string.comment_list);
		hideRightView();
		mDiscussId = getIntent().getLongExtra(EXTRAS_DISCUSS_ID, 0);

		mAdapter = new CommentAdapter(this);
		mList.setAdapter(mAdapter);
		mList.setOnRefreshListener(mPullRefreshListener);
		setEmpty(R.string.no_comments);

		mInput = (EditText) findViewById(R.id.input_content);
		FaceUtils.install(this, new FacePanelView.OnFaceClickListener() {

			@Override
			public void onFaceClick(FaceListAdapter.Face face) {
				Editable text = mInput.getText();
				// The selection start is -1 when the field has no cursor, so the face then goes to
				// the start of the text.
				int start = Math.max(mInput.getSelectionStart(), 0);
				text.insert(start, face.text);
				// The face's text stays in the Editable, so it is sent as text; the span only
				// draws it as an image. Example: a 4-character face inserted at 3 is spanned over
				// 3 to 7, and the exclusive ends keep text typed next to it out of the span.
				text.setSpan(FaceUtils.getImageSpan(DiscussCommentsActivity.this, face.resId), start,
						start + face.text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		});
		findViewById(R.id.insert_face_image_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard(mInput.getWindowToken());
				FaceUtils.toggleFacePanel(DiscussCommentsActivity.this);
			}
		});
		findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendComment();
			}
		});

		// The progress bar covers only this first load; onUpdate hides it on the first reply.
		showProgressBar(true);
		getTaskManager().getDiscussComments(mDiscussId);
	}

	private void sendComment() {
		String content = mInput.getText().toString().trim();
		// trim makes whitespace-only input count as empty, and the trimmed text is what gets sent.
		if (content.length() == 0) {
			UIUtilities.showToast(this, R.string.comment_content_null);
			return;
		}
		hideKeyboard(mInput.getWindowToken());
		showDialog(SendingDialog.class);
		getTaskManager().addDiscussComment(mDiscussId, content, getAccountName(), getAccount().getClassId(), 0);
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		if (what == GET_DISCUSS_COMMENTS) {
			showProgressBar(false);
			// The refresh animation is ended on every reply, failed or not, so the list never
			// stays stuck refreshing.
			mList.onRefreshComplete();
			if (!successed) {
				L.e(this, "onRequestFail");
				onRequestFail(data);
			} else {
				List<Comment> comments = ((ListCommentResult) data).getComments();
				// Replaces all rows with the first page. For the mode below, 25 comments enable
				// both directions, while 24 leave pull-down only.
				mAdapter.set(comments, false);
				// A full page may have older comments behind it.
				mList.setMode(comments.size() == PAGE_SIZE ? PullToRefreshBase.Mode.BOTH
						: PullToRefreshBase.Mode.PULL_FROM_START);
			}
			// Runs after failures too, so a failed load shows the no-comments text only when
			// nothing is loaded.
			showEmpty(mAdapter.isEmpty());
		} else if (what == GET_DISCUSS_COMMENTS_MORE) {
			mList.onRefreshComplete();
			if (!successed) {
				L.e(this, "onRequestMoreFail");
				onRequestFail(data);
			} else {
				List<Comment> comments = ((ListCommentResult) data).getComments();
				mAdapter.set(comments, true);
				// A short page ends paging. A full page leaves the mode as it was, so one more
				// pull-up may return zero rows and then switch paging off.
				if (comments.size() < PAGE_SIZE) {
					mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
		} else if (what == ADD_DISCUSS_COMMENT) {
			dismissDialog(SendingDialog.class);
			if (!successed) {
				onRequestFail(data);
			} else {
				UIUtilities.showToast(this, R.string.comment_succed);
				mInput.setText("");
				// Reloading the first page, rather than appending, puts the new comment at the top
				// and resets paging.
				getTaskManager().getDiscussComments(mDiscussId);
				getTaskManager().getDiscussDetail(mDiscussId);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTaskManager.stopTask(GetDiscussCommentsTask.class);
	}

	private static class CommentAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mLayoutInflater;
		private List<Comment> mData = new ArrayList<Comment>();

		CommentAdapter(Context context) {
			mContext = context;
			mLayoutInflater = LayoutInflater.from(context);
		}

		/**
		 * append true keeps the existing rows and adds the page after them, where older comments
		 * belong; false replaces everything.
		 */
		void set(List<Comment> data, boolean append) {
			if (!append) {
				mData.clear();
			}
			mData.addAll(data);
			notifyDataSetChanged();
		}

		/** The oldest comment shown (the list is newest first), the cursor of the next page. */
		long getMinId() {
			// Example: rows with ids 90, 75 and 60 give 60; an empty list gives 0.
			return mData.isEmpty() ? 0 : mData.get(mData.size() - 1).getId();
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Comment getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids come from the comments, so they stay stable as pages are appended.
			return getItem(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Child views are looked up once per inflated row and kept in its tag, so recycled
			// rows reuse them.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.comment_list_item, parent, false);
				holder = new ViewHolder();
				holder.avatarView = (ImageView) convertView.findViewById(R.id.avatar_image);
				holder.nameView = (TextView) convertView.findViewById(R.id.name_text);
				holder.dateView = (TextView) convertView.findViewById(R.id.date_text);
				holder.contentView = (TextView) convertView.findViewById(R.id.content_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Comment item = getItem(position);
			ImageUtils.displayAvatar(item.getUserImage(), holder.avatarView);
			holder.nameView.setText(item.getUserName());
			holder.dateView.setText(DateUtils.getRelativeDate(item.getCreatedAt()));
			// Face codes in stored comment text are turned back into images, matching what the
			// input box showed.
			holder.contentView.setText(FaceUtils.replaceFace(mContext, item.getContent()));
			return convertView;
		}

		private static class ViewHolder {
			ImageView avatarView;
			TextView nameView;
			TextView dateView;
			TextView contentView;
		}
	}

	public static class SendingDialog extends ProgressDialogFragment {

		@Override
		protected String getMessage() {
			return getString(R.string.sending_comment);
		}

		@Override
		protected void onCancel() {
			// Cancelling the sending dialog stops the add-comment task.
			mTaskManager.stopTask(AddDiscussCommentTask.class);
		}
	}
}
