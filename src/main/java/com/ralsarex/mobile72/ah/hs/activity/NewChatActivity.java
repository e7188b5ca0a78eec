/*
 * Shows one conversation, with a contact or a work group, as a list that follows the message store
 * and lets the user type text and emoticons to send. onCreate reads the buddy id and chat type
 * from the intent, and those two values together with the account name select both the messages
 * shown and the thread whose unread count is cleared. A ContentObserver re-queries the whole
 * conversation on every change, and MessageAdapter picks one of four row layouts per message.
 * onResume and onPause keep mResumed and ChatNotifyUtils in step with whether the screen is in
 * front.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.hs.data.adapter.FaceListAdapter;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.ClazzWorkContact;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.ClazzWorkContactGroup;
import com.ralsarex.mobile72.ah.hs.im.ChatNotifyUtils;
import com.ralsarex.mobile72.ah.hs.im.provider.Ws;
import com.ralsarex.mobile72.ah.hs.im.provider.Ws.MessageTable;
import com.ralsarex.mobile72.ah.hs.im.provider.Ws.ThreadTable;
import com.ralsarex.mobile72.ah.hs.utils.FaceUtils;
import com.ralsarex.mobile72.ah.hs.utils.ImageUtils;
import com.ralsarex.mobile72.ah.hs.utils.L;
import com.ralsarex.mobile72.ah.hs.utils.UIUtilities;
import com.ralsarex.mobile72.ah.hs.utils.Utilities;
import com.ralsarex.mobile72.ah.hs.widget.FacePanelView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 聊天：与一个联系人或一个工作群的对话。
 * The messages come from the message store (Ws.MessageTable), oldest first so the newest is at the
 * bottom, and follow it while the screen is open; the chat service (SchoolApp.getChatService())
 * sends and stores what is typed. While the screen is in front the thread's unread count stays 0.
 */
public class NewChatActivity extends SchoolActivity {

	/**
	 * Extras keys, written by getIntent and read back once in onCreate.
	 */
	private static final String EXTRAS_BUDDY_ID = "extras_buddy_id";
	private static final String EXTRAS_NAME = "extras_name";
	private static final String EXTRAS_CHAT_TYPE = "extras_chat_type";

	/** Rows further apart than this (5 minutes) show their time above them. */
	private static final long DATE_GAP = 5 * 60 * 1000;

	/**
	 * Row view types; they must stay in 0..3 because getViewTypeCount returns 4 and ListView uses
	 * them as indexes.
	 */
	private static final int ROW_IN_TEXT = 0;
	private static final int ROW_OUT_TEXT = 1;
	private static final int ROW_IN_PIC = 2;
	private static final int ROW_IN_VOICE = 3;

	private long mBuddyId;
	private int mChatType;

	private ListView mListView;
	private EditText mInputView;
	private MessageAdapter mAdapter;
	private ContentObserver mObserver;
	/**
	 * True between onResume and onPause; the observer clears unread counts only while this is set.
	 */
	private boolean mResumed;

	/**
	 * 一对一聊天
	 */
	public static Intent getIntent(Context context, long buddyId) {
		return getIntent(context, buddyId, "", Ws.CHAT_TYPE_SINGLE, 0);
	}

	/**
	 * 工作群聊天；role（1000 群主、100 管理员、10 成员）与对话无关
	 */
	public static Intent getIntent(Context context, long groupId, String groupName, int role) {
		return getIntent(context, groupId, groupName, Ws.CHAT_TYPE_GROUP, 0);
	}

	/**
	 * From the thread list (name "", the thread's chat_type) or the chat notification (flag 1).
	 * An empty name is looked up in the contacts store; the flag does not change the screen.
	 */
	public static Intent getIntent(Context context, long buddyId, String name, int chatType, int flag) {
		Intent i = new Intent(context, NewChatActivity.class);
		i.putExtra(EXTRAS_BUDDY_ID, buddyId);
		i.putExtra(EXTRAS_NAME, name);
		i.putExtra(EXTRAS_CHAT_TYPE, chatType);
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_new);
		hideRightView();

		// A missing id gives 0 and a missing type falls back to a one-to-one chat.
		mBuddyId = getIntent().getLongExtra(EXTRAS_BUDDY_ID, 0);
		mChatType = getIntent().getIntExtra(EXTRAS_CHAT_TYPE, Ws.CHAT_TYPE_SINGLE);
		String name = getIntent().getStringExtra(EXTRAS_NAME);
		// The group getIntent and the notification path can pass a real name; the thread list
		// passes "", so the title comes from the contacts store.
		if (TextUtils.isEmpty(name)) {
			name = lookUpName();
		}
		setTitleInfo(name);

		mListView = (ListView) findViewById(R.id.chat_msg_content);
		mInputView = (EditText) findViewById(R.id.input_message);
		findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		findViewById(R.id.choose_chats_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FaceUtils.toggleFacePanel(NewChatActivity.this);
			}
		});
		FaceUtils.install(this, new FacePanelView.OnFaceClickListener() {
			@Override
			public void onFaceClick(FaceListAdapter.Face face) {
				// The code goes in at the cursor and shows as the picture.
				int start = Math.max(mInputView.getSelectionStart(), 0);
				int end = Math.max(mInputView.getSelectionEnd(), 0);
				// The selection can be reversed (start after end), so min and max order the range
				// before the face replaces the selected text.
				mInputView.getText().replace(Math.min(start, end), Math.max(start, end),
						FaceUtils.replaceFace(NewChatActivity.this, face.getText()));
			}
		});

		mAdapter = new MessageAdapter(this, queryMessages());
		mListView.setAdapter(mAdapter);

		// The Handler is created on the main thread, so onChange runs there and can touch the
		// adapter directly.
		mObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				// changeCursor closes the previous cursor, so each re-query replaces the old
				// result without leaking it.
				mAdapter.changeCursor(queryMessages());
				if (mResumed) {
					clearUnread();
				}
			}
		};
		// With notifyForDescendants set to true, changes to any message URI below CONTENT_URI also
		// reach this observer.
		getContentResolver().registerContentObserver(MessageTable.CONTENT_URI, true, mObserver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mResumed = true;
		// Clearing again on every resume covers messages that arrived while the screen was paused.
		clearUnread();
		// Records this chat as the one on screen; onPause resets it to -1, -1, meaning none.
		ChatNotifyUtils.setShowingChat(this, mBuddyId, mChatType);
	}

	@Override
	protected void onPause() {
		mResumed = false;
		ChatNotifyUtils.setShowingChat(this, -1, -1);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregistering before the cursor is dropped keeps a late onChange from setting a new
		// cursor on a finished screen.
		getContentResolver().unregisterContentObserver(mObserver);
		mAdapter.changeCursor(null);
		super.onDestroy();
	}

	/**
	 * 联系人姓名，或群名（人数）
	 */
	private String lookUpName() {
		if (mChatType == Ws.CHAT_TYPE_SINGLE) {
			ClazzWorkContact contact = mDataSource.getContactById(getAccountName(), mBuddyId);
			return contact != null ? contact.name : "";
		}
		ClazzWorkContactGroup group = mDataSource.getContactGroupById(getAccountName(), mBuddyId);
		// For example, a group with 30 members gives its name followed by "（30人）"; an unknown id
		// gives an empty title.
		return group != null ? group.group_name + "（" + group.group_members_count + "人）" : "";
	}

	private Cursor queryMessages() {
		// The same three arguments select the thread in clearUnread; ordering by _ID puts the
		// oldest row first.
		return getContentResolver().query(MessageTable.CONTENT_URI, null,
				"account_name=? AND buddy_id=? AND chat_type=?",
				new String[] { getAccountName(), String.valueOf(mBuddyId), String.valueOf(mChatType) },
				MessageTable._ID + " asc");
	}

	private void clearUnread() {
		ContentValues cv = new ContentValues();
		cv.put(ThreadTable.UNREAD_COUNT, 0);
		// The unread_count>0 condition skips threads that are already at 0, so a thread with
		// nothing unread is not written again.
		getContentResolver().update(ThreadTable.CONTENT_URI, cv,
				"account_name=? AND buddy_id=? AND chat_type=? AND unread_count>0",
				new String[] { getAccountName(), String.valueOf(mBuddyId), String.valueOf(mChatType) });
	}

	private void send() {
		final String text = mInputView.getText().toString();
		// Whitespace-only input counts as empty and is not sent.
		if (TextUtils.isEmpty(text.trim())) {
			UIUtilities.showToast(this, R.string.chat_content_null);
			return;
		}
		// The box is emptied straight away; the final local text keeps the message for the
		// Runnable, which may run later.
		mInputView.setText("");
		// The Runnable runs only once the chat service is connected, so getChatService() is not
		// used before then.
		mApp.callWhenServiceConnected(new Runnable() {
			@Override
			public void run() {
				try {
					mApp.getChatService().sendMessage(mBuddyId, mChatType, text);
				} catch (RemoteException e) {
					// A failed remote call is only logged, and the typed text has already been
					// cleared.
					L.e(NewChatActivity.this, e);
				}
			}
		});
	}

	private static class ViewHolder {
		TextView dateView;
		ImageView avatarView;
		TextView nameView;
		TextView textView;
		ImageView imageView;
		TextView voiceTimeView;
		View errorView;
		View progressView;
	}

	private class MessageAdapter extends CursorAdapter {

		private final LayoutInflater mInflater;
		/** Senders by id, read once from the contacts store (null: not there). */
		private final Map<Long, ClazzWorkContact> mContacts = new HashMap<Long, ClazzWorkContact>();

		MessageAdapter(Context context, Cursor c) {
			super(context, c, 0);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getViewTypeCount() {
			// Must match the four ROW_ constants returned by rowType.
			return 4;
		}

		@Override
		public int getItemViewType(int position) {
			// getItem moves the adapter's cursor to the row and returns it, so rowType reads that
			// row.
			return rowType((Cursor) getItem(position));
		}

		/** The service sends text only, so a sent row is always text. */
		private int rowType(Cursor c) {
			// Any row not marked inbound (value 1) is treated as sent, whatever its MSG_TYPE.
			if (c.getInt(c.getColumnIndexOrThrow(MessageTable.MSG_IS_INBOUND)) != 1) {
				return ROW_OUT_TEXT;
			}
			switch (c.getInt(c.getColumnIndexOrThrow(MessageTable.MSG_TYPE))) {
			case Ws.MSG_TYPE_PIC:
				return ROW_IN_PIC;
			case Ws.MSG_TYPE_AUDIO:
				return ROW_IN_VOICE;
			default:
				return ROW_IN_TEXT;
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			int layout;
			switch (rowType(cursor)) {
			case ROW_OUT_TEXT:
				layout = R.layout.chat_message_out_text;
				break;
			case ROW_IN_PIC:
				layout = R.layout.chat_message_in_pic;
				break;
			case ROW_IN_VOICE:
				layout = R.layout.chat_message_in_voide;
				break;
			default:
				layout = R.layout.chat_message_in_text;
				break;
			}
			// Because getItemViewType uses the same rowType, a recycled view always has the layout
			// that bindView expects.
			View view = mInflater.inflate(layout, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.dateView = (TextView) view.findViewById(R.id.date_text);
			holder.avatarView = (ImageView) view.findViewById(R.id.chat_avatar_image);
			holder.nameView = (TextView) view.findViewById(R.id.username);
			holder.textView = (TextView) view.findViewById(R.id.chat_message_text);
			holder.imageView = (ImageView) view.findViewById(R.id.chat_message_image);
			holder.voiceTimeView = (TextView) view.findViewById(R.id.voidetime);
			holder.errorView = view.findViewById(R.id.chat_message_error);
			holder.progressView = view.findViewById(R.id.chat_message_progressbar);
			view.setTag(holder);
			return view;
		}

		/**
		 * Each row shows its time only if it is the first row or comes more than DATE_GAP after
		 * the previous row, so bindView peeks one row back.
		 */
		@Override
		public void bindView(View view, Context context, Cursor c) {
			ViewHolder holder = (ViewHolder) view.getTag();
			long time = c.getLong(c.getColumnIndexOrThrow(MessageTable.MSG_RECEIVE_TIME));
			long previous = -1;
			// A failed moveToPrevious on the first row leaves the cursor before the first row, and
			// moveToFirst puts it back; without this the reads below would fail.
			if (c.moveToPrevious()) {
				previous = c.getLong(c.getColumnIndexOrThrow(MessageTable.MSG_RECEIVE_TIME));
				c.moveToNext();
			} else {
				c.moveToFirst();
			}
			// For example, rows received at 10:00:00 and 10:06:00 are 360000 ms apart, more than
			// 300000, so the time shows; exactly 5 minutes apart hides it.
			if (previous < 0 || time - previous > DATE_GAP) {
				holder.dateView.setVisibility(View.VISIBLE);
				holder.dateView.setText(Utilities.getRelativeDate(context, new Date(time)));
			} else {
				holder.dateView.setVisibility(View.GONE);
			}

			long userId = c.getLong(c.getColumnIndexOrThrow(MessageTable.USER_ID));
			ClazzWorkContact sender = contact(userId);
			// An unknown sender is drawn with avatar type 0.
			ImageUtils.displayAvatar(userId, holder.avatarView, sender != null ? sender.type : 0);
			// Layouts without a name view skip this step; the others show the name only for group
			// chats with a known sender.
			if (holder.nameView != null) {
				// Only a group chat names the sender.
				if (mChatType == Ws.CHAT_TYPE_GROUP && sender != null) {
					holder.nameView.setVisibility(View.VISIBLE);
					holder.nameView.setText(sender.name);
				} else {
					holder.nameView.setVisibility(View.GONE);
				}
			}

			String body = c.getString(c.getColumnIndexOrThrow(MessageTable.MSG_BODY));
			if (holder.textView != null) {
				holder.textView.setText(FaceUtils.replaceFace(context, body));
			}
			if (holder.voiceTimeView != null) {
				// A voice row shows its MSG_MEDIA_LENGTH with a " appended, so 5 becomes 5"; it
				// never loads the body as an image.
				holder.voiceTimeView.setText(c.getInt(c.getColumnIndexOrThrow(MessageTable.MSG_MEDIA_LENGTH)) + "\"");
			} else if (holder.imageView != null) {
				ImageUtils.displayWebImage(body, holder.imageView);
			}
			if (holder.errorView != null) {
				// Rows with an error view are expected to have a progress view too; failed shows
				// the error and sending shows the spinner.
				int status = c.getInt(c.getColumnIndexOrThrow(MessageTable.MSG_OUTBOUND_STATUS));
				holder.errorView.setVisibility(status == Ws.STATUS_FAILED ? View.VISIBLE : View.GONE);
				holder.progressView.setVisibility(status == Ws.STATUS_SENDING ? View.VISIBLE : View.GONE);
			}
		}

		private ClazzWorkContact contact(long userId) {
			// containsKey is checked rather than the value, so a sender missing from the store is
			// cached as null and not queried again on every bind.
			if (!mContacts.containsKey(userId)) {
				mContacts.put(userId, mDataSource.getContactById(getAccountName(), userId));
			}
			return mContacts.get(userId);
		}
	}
}
