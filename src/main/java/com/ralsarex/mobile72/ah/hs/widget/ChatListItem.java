/*
 * A row view for the conversation list that fills its avatar, title, last-message preview, time
 * and unread marker from one cursor row. onFinishInflate finds the child views. init must then be
 * given a cursor so it can cache the column indexes, and bindView reads the current row with those
 * indexes, so the cursor must keep the same columns. Names and group data come from the app's
 * DataSource, for the account read when the view is created. One-to-one chats show the buddy
 * contact, while group chats show the group title and put the sender's name before the preview.
 */
package com.ralsarex.mobile72.ah.hs.widget;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.hs.AccountManager;
import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.SchoolApp;
import com.ralsarex.mobile72.ah.hs.data.Account;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.ClazzWorkContact;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.ClazzWorkContactGroup;
import com.ralsarex.mobile72.ah.hs.datasource.DataSource;
import com.ralsarex.mobile72.ah.hs.im.provider.Ws;
import com.ralsarex.mobile72.ah.hs.utils.FaceUtils;
import com.ralsarex.mobile72.ah.hs.utils.ImageUtils;
import com.ralsarex.mobile72.ah.hs.utils.Utilities;

import java.util.Date;

public class ChatListItem extends LinearLayout {
	private ImageView mAvatarView, unread_iv;
	private TextView mBuddyNameView, mMsgTextView, mDateView, mUnreadCountView;
	private int mBuddyIdColumn, mUserIdColumn, mMsgBodyColumn,
			mRecieveTimeColumn, mSentTimeColumn, mIsInBoundColumn,
			mMsgTypeColumn, mChatTypeColumn, mUnreadCountColumn;
	/**
	 * These fields are set once per view instance, so lookups use the account that was current
	 * when the row was created.
	 */
	SchoolApp mSchoolApp = SchoolApp.getInstance();
	AccountManager mAccountManager = mSchoolApp.getAccountManager();
	Account account = mAccountManager.getAccount();
	DataSource mDataSource = mSchoolApp.getDataSource();
	Context mContext;

	public ChatListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mAvatarView = (ImageView) findViewById(R.id.avatar);
		mBuddyNameView = (TextView) findViewById(R.id.buddy_name);
		mMsgTextView = (TextView) findViewById(R.id.msg_text);
		mDateView = (TextView) findViewById(R.id.date);
		mUnreadCountView = (TextView) findViewById(R.id.unread_count);
		unread_iv = (ImageView) findViewById(R.id.unread_iv);
	}

	public void init(Cursor cursor) {
		// getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so a
		// cursor without any of these columns fails here rather than in bindView.
		mBuddyIdColumn = cursor.getColumnIndexOrThrow("buddy_id");
		mMsgBodyColumn = cursor.getColumnIndexOrThrow("msg_body");
		mRecieveTimeColumn = cursor
				.getColumnIndexOrThrow("msg_receive_time");
		mSentTimeColumn = cursor.getColumnIndexOrThrow("msg_sent_time");
		mIsInBoundColumn = cursor.getColumnIndexOrThrow("msg_is_inbound");

		mMsgTypeColumn = cursor.getColumnIndexOrThrow("msg_type");
		mChatTypeColumn = cursor.getColumnIndexOrThrow("chat_type");
		mUserIdColumn = cursor.getColumnIndexOrThrow("user_id");
		mUnreadCountColumn = cursor
				.getColumnIndexOrThrow("unread_count");
	}

	public void bindView(Cursor cursor) {

		Resources rs = getResources();
		ImageView avatarIcon = mAvatarView;
		TextView buddyNameView = mBuddyNameView;
		TextView msgText = mMsgTextView;
		TextView dateText = mDateView;

		long buddyId = cursor.getLong(mBuddyIdColumn);
		int chattype = cursor.getInt(mChatTypeColumn);

		String msgBody = cursor.getString(mMsgBodyColumn);
		int unreadcount = cursor.getInt(mUnreadCountColumn);
		ClazzWorkContact contact = null;
		int msgType = cursor.getInt(mMsgTypeColumn);
		String user = "";
		// The buddy id names a contact in a one-to-one chat and a group in any other chat type.
		if (chattype == Ws.CHAT_TYPE_SINGLE) {
			// 1对1聊天 显示联系人头像
	
			contact = mDataSource.getContactById(account.getAccountName(),
					buddyId);
			if (contact != null) {
				buddyNameView.setText(contact.getname());
				ImageUtils.displayAvatar(contact.id, avatarIcon, contact.type);
			} else {
				// When the contact is not found the name is cleared and the avatar is the one
				// kept for the buddy id (the default one if there is none).
				buddyNameView.setText("");
				ImageUtils.displayAvatar(buddyId, avatarIcon, 0);
			}
		} else {
			// 1对多聊天 (群聊) ，显示讨论组头像
			long userid = cursor.getLong(mUserIdColumn);

			// In a group chat user_id is the sender, and its name later becomes the prefix of the
			// preview.
			ClazzWorkContact usercontact = mDataSource.getContactById(
					account.getAccountName(), userid);
			switch (msgType) {
			// For msg_type 4 the sender name is looked up, then it goes on to the default case for
			// the group title and avatar.
			case 4:
				
				if (usercontact != null) {
					user = usercontact.name ;
				}else {
					user = "";
				}
				
			default:
					if(usercontact != null){
						user = usercontact.name ;
					}else {
						user = "";
					}
				ClazzWorkContactGroup group = mDataSource
						.getContactGroupById(account.getAccountName(), buddyId);
				if (group != null) {
					// Example: a group named "Class" with 30 members gets the title "Class（30人）".
					// A group of type 1 gets the self-group avatar.
					buddyNameView.setText(group != null ? group.group_name
							+ "（" + group.group_members_count
							+ "人）" : "");
					if (group.type == 1) {
						avatarIcon.setImageResource(R.drawable.group_avatar_self);
					} else {
						avatarIcon.setImageResource(R.drawable.group_avatar);
					}
				} else {
					// a group not stored yet: no title, the plain group avatar
					buddyNameView.setText("");
					avatarIcon.setImageResource(R.drawable.group_avatar);
				}
				break;
			}
		}
		// Only group rows set a sender here, so one-to-one rows show no prefix. A sender named N
		// with the text "hi" gives "N:hi".
		if(!TextUtils.isEmpty(user)){
			user = user+":";
		}
		// Types 4 and 5 show the body alone, without the sender prefix, and any other type keeps
		// the preview text the view already had. The Ws constants are used as case labels here, so
		// they are compile-time values distinct from 4 and 5.
		switch (msgType) {
		case Ws.MSG_TYPE_TEXT:
			msgBody = cursor.getString(mMsgBodyColumn);
			msgText.setText(user+FaceUtils.replaceFace(mContext, msgBody));
			break;
		case Ws.MSG_TYPE_AUDIO:
			msgText.setText(user+rs.getString(R.string.audio));
			break;
		case Ws.MSG_TYPE_PIC:
			msgText.setText(user+rs.getString(R.string.pic));
			break;

		case 4:
			msgBody = cursor.getString(mMsgBodyColumn);
			msgText.setText(FaceUtils.replaceFace(mContext, msgBody));
			break;
		case 5:
			msgBody = cursor.getString(mMsgBodyColumn);
			msgText.setText(FaceUtils.replaceFace(mContext, msgBody));
			break;
		default:
			break;
		}

		// 接收/发送 时间
		int isInBound = cursor.getInt(mIsInBoundColumn);
		// A msg_is_inbound value of 1 marks a received message, which shows its receive time.
		// Other messages show their sent time, read by Date as epoch milliseconds.
		boolean inBound = isInBound == 1 ? true : false;
		long dateTime = 0;
		if (inBound) {
			dateTime = cursor.getLong(mRecieveTimeColumn);
		} else {
			dateTime = cursor.getLong(mSentTimeColumn);

		}
		dateText.setText(Utilities.getRelativeDate(mContext, new Date(dateTime)));
		// 未读消息数目
		if (unreadcount <= 0) {
			mUnreadCountView.setVisibility(View.GONE);
			unread_iv.setVisibility(View.GONE);
		} else {
			switch (msgType) {
			case Ws.MSG_TYPE_TEXT:
			case Ws.MSG_TYPE_AUDIO:
			case Ws.MSG_TYPE_PIC:
				unread_iv.setVisibility(View.GONE);
				mUnreadCountView.setVisibility(View.VISIBLE);
				mUnreadCountView.setBackgroundResource(R.drawable.unread_bg0);
				mUnreadCountView.setText(String.valueOf(unreadcount));
				break;
			case 4:
			case 5:
				unread_iv.setVisibility(View.VISIBLE);
				mUnreadCountView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}
}
