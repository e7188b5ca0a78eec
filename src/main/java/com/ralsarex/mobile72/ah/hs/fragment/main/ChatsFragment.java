/*
 * Shows the current account's conversation threads in a cursor-backed list, newest first, and lets
 * the user open or delete them. One touch listener on the list does all row handling on finger-up:
 * a leftward swipe reveals a row's delete button, a touch on another row hides a revealed button,
 * and a plain tap opens the chat. The static pos remembers which row was handled last. Because
 * ThreadAdapter.bindView hides the delete button, notifyDataSetChanged is how revealed buttons are
 * collapsed. Deleting asks for confirmation, removes the rows through the content resolver, then
 * re-queries and swaps the adapter's cursor.
 */
package com.ralsarex.mobile72.ah.hs.fragment.main;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.SchoolApp;
import com.ralsarex.mobile72.ah.hs.activity.ChatContactActivity;
import com.ralsarex.mobile72.ah.hs.activity.NewChatActivity;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.ClazzWorkContactGroup;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.CommonRet;
import com.ralsarex.mobile72.ah.hs.fragment.SchoolFragment;
import com.ralsarex.mobile72.ah.hs.im.provider.Ws;
import com.ralsarex.mobile72.ah.hs.task.clazzwork.GetGroupTask;
import com.ralsarex.mobile72.ah.hs.task.network.RequestUtils;
import com.ralsarex.mobile72.ah.hs.widget.ChatListItem;
import com.ralsarex.mobile72.ah.hs.widget.CustomDialog;

import java.util.List;

public class ChatsFragment extends SchoolFragment {
	
	private TextView title_btn_right;
	private static final String EXTRAS_NOTIFY = "extras_notify";
	/**
	 * The touch handler reads msg_type, buddy_id, chat_type and _id by name, so those columns must
	 * stay in this projection.
	 */
	private static final String[] THREAD_PORJECTION = new String[] { "_id", "buddy_id",
		"msg_body", "msg_id", "msg_is_inbound", "msg_outbound_status", "msg_receive_time",
		"msg_sent_time", "msg_type", "unread_count", "user_id" ,"chat_type"};

	private Cursor mThreadsCursor;
	private ListView mListView;
	private RelativeLayout title_name_layout;
	private TextView empty;
	Button box;
	Button lastBox;
	float startY;
	float endY;
	/**
	 * Index of the row whose delete button was handled last. It is static, so every instance
	 * shares it and it keeps its value when the view is recreated.
	 */
	public static int pos;
	int itemnum ;
	private View view;
	private ContentResolver cr;
	private ThreadAdapter mAdapter;
	private ContentObserver mThreadObserver;
	
	private Animation mRotateDownAnima;
	private Animation mRotateUpAnima;
	private View mArrowDownView;

	/**
	 * Set on ACTION_DOWN and compared with endX/endY on ACTION_UP to tell a swipe from a tap.
	 */
	private float startX;
	private float endX;
	
	public static ChatsFragment newInstance() {
		return new ChatsFragment();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is kept across configuration changes, but the view is still rebuilt, so
		// onCreateView queries again each time.
		setRetainInstance(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.chat_history_list,container, false);
		((TextView) view.findViewById(R.id.title_info)).setText("聊天记录");
		((ImageView) view.findViewById(R.id.title_plus_button))
				.setVisibility(View.GONE);
		((ImageView) view.findViewById(R.id.title_more_button))
				.setVisibility(View.GONE);
		title_btn_right = (TextView) view.findViewById(R.id.title_right_btn);
		title_btn_right.setOnClickListener(mOnClickTitleRigth);
		((TextView) view.findViewById(R.id.title_info))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// 获取所有消息
		mListView = (ListView) view.findViewById(R.id.list);
		empty = (TextView) view.findViewById(R.id.empty);
		cr = getActivity().getContentResolver();

		// List positions equal cursor positions under this filter and order, and the handlers
		// below rely on that when they call moveToPosition with a list position.
		mThreadsCursor = cr.query(Ws.ThreadTable.CONTENT_URI, THREAD_PORJECTION, "account_name=?",
	            new String[]{String.valueOf(getAccountName())}, "msg_receive_time desc");

		mAdapter = new ThreadAdapter(getActivity(), mThreadsCursor);
		mListView.setAdapter(mAdapter);

		// The observer only updates the empty label. Row contents come through the cursor adapter.
		// It and the cursor live as long as this view: onDestroyView releases both.
		cr.registerContentObserver(Ws.ThreadTable.CONTENT_URI, true,
				mThreadObserver = new ContentObserver(new Handler()) {
					@Override
					public void onChange(boolean selfChange) {
						showempty();
					}
				});

		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startX = event.getX();
					startY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					try {
					endX = event.getX(); 
					endY = event.getY(); 
					
					// The row is found from the ACTION_DOWN point, so the row where the gesture
					// began is acted on even if the finger ends elsewhere.
					int position = mListView.pointToPosition((int)startX, (int)startY);									
					itemnum = position;
					
					 // 如果点击到分割线上的position=-1  
		            if (itemnum == AdapterView.INVALID_POSITION) {  
		            	break;
		            } else {
		            	System.out.println("position--->"+itemnum);
						ViewGroup item = null;
						// getChildAt counts only visible children. For example, row 7 with first
						// visible row 5 is child 2.
						item = (ViewGroup) mListView.getChildAt(itemnum - mListView.getFirstVisiblePosition());
						box = (Button) item.findViewById(R.id.chat_delete);
						
						ViewGroup	lastItem = (ViewGroup) mListView.getChildAt(pos - mListView.getFirstVisiblePosition());
						// A last row scrolled off screen, or from an earlier list, has no view here;
						// its button counts as hidden, so this row takes over.
						lastBox = (Button) (lastItem != null ? lastItem : item).findViewById(R.id.chat_delete); 
						
						System.out.println("Const.pos--->"+pos);
						System.out.println("VISIBLE--->"+View.VISIBLE);
						System.out.println("box1.getVisibility()--->"+lastBox.getVisibility());
						
						// If the same row is touched again, or the previous row's button is
						// hidden, this row becomes current and the gesture is handled below.
						// Otherwise another row's button is showing: the rebind hides it, and the
						// gesture ends there without swiping or opening.
						if (pos == itemnum || lastBox.getVisibility() != View.VISIBLE) {
							pos = itemnum;
							
						}
						/*
						 * 其它item滑出，点击其它item使其它显示删除按钮消失
						 */
						else if (pos != itemnum && lastBox.getVisibility() == View.VISIBLE) {
							mAdapter.notifyDataSetChanged();
							pos = itemnum; 
							break;
						}			
						
								final int touchedPosition = position;
								// The listener is replaced on every ACTION_UP, so the dialog acts
								// on the row captured by the latest touch.
								box.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										new CustomDialog(getActivity())
												.setTitle("删除")
												.setMessage("确定删除?")
												.setCancelable(false)
												.setCanceledOnTouchOutside(false)
												.setPositiveButton(
														"确定",
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {

																mThreadsCursor
																		.moveToPosition(touchedPosition);
																final int mType = mThreadsCursor
																		.getInt(mThreadsCursor
																				.getColumnIndexOrThrow("msg_type"));
																switch (mType) {
																// For message threads, every message with this buddy
																// and chat type is deleted. Then thread rows for
																// this buddy whose msg_type is in the listed set are
																// deleted, whatever their chat_type.
																case Ws.MSG_TYPE_TEXT:
																case Ws.MSG_TYPE_AUDIO:
																case Ws.MSG_TYPE_PIC:

																	final long mBuddyId = mThreadsCursor
																			.getLong(mThreadsCursor
																					.getColumnIndexOrThrow("buddy_id"));
																	final int mChatType = mThreadsCursor
																			.getInt(mThreadsCursor
																					.getColumnIndexOrThrow("chat_type"));
																	// 删除消息
																	getActivity().getContentResolver()
																			.delete(Ws.MessageTable.CONTENT_URI,
																			"account_name=? AND buddy_id=? AND chat_type=?",
																			new String[] {
																					getAccountName(),
																					String.valueOf(mBuddyId) , String.valueOf(mChatType)});
																	// 删除Thread
																	String msgtype = "(1,3,2)";
																	getActivity().getContentResolver()
																			.delete(Ws.ThreadTable.CONTENT_URI,
																			"account_name=? AND buddy_id=? AND msg_type in " +msgtype,
																					new String[] {
																					getAccountName(),
																					String.valueOf(mBuddyId) });
																	break;
																// Type 4 rows are removed by _id only, and no
																// message rows are touched.
																case 4:
																	final int mId = mThreadsCursor
																			.getInt(mThreadsCursor
																					.getColumnIndexOrThrow("_id"));
																	// 删除homework
																	getActivity().getContentResolver()
																			.delete(Ws.ThreadTable.CONTENT_URI,
																			"_id=? ",
																			new String[] { String
																					.valueOf(mId) });

																	break;
																}
																Toast.makeText(
																		getActivity(),
																		"删除成功",
																		Toast.LENGTH_SHORT)
																		.show();
																// A new query with the same filter and order as
																// onCreateView keeps list positions aligned with
																// cursor positions after the deletion.
																mThreadsCursor = cr
																		.query(Ws.ThreadTable.CONTENT_URI,
																				THREAD_PORJECTION,
																				"account_name=?",
																				new String[] { String
																						.valueOf(getAccountName()) },
																						"msg_receive_time desc");
																// the adapter shows the new cursor and closes the old one
																mAdapter.changeCursor(mThreadsCursor);
																// Setting the adapter again resets the list and
																// discards any views still showing a delete button.
																mListView.setAdapter(mAdapter);
																dialog.dismiss();
															}
														})
												.setNegativeButton(
														"取消",
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.dismiss();
															}
														}).show();
										// This runs as soon as the dialog is shown, not when it is
										// answered, so the button collapses whether the user
										// confirms or cancels.
										mAdapter.notifyDataSetChanged();
										box.setVisibility(View.GONE);
									}
								});

								System.out.println("差值--->Y:"+ (endY - startY));
								System.out.println("差值--->X:"+ (endX - startX));
								
								// A reveal needs more than 30 px of leftward travel and at most 50
								// px vertical drift. For example, x from 200 to 150 gives -50 and
								// reveals the button. Travel between -30 and -10 with little drift
								// matches no branch, so nothing happens.
								if (endX - startX < -30&&box.getVisibility()==View.GONE&&Math.abs(endY - startY)<=50) {
									Animation ain = AnimationUtils.loadAnimation(getActivity(),
											R.anim.in);
									box.startAnimation(ain);
									box.setVisibility(View.VISIBLE);
								} else if(((endX - startX)>-10||Math.abs(endY - startY)>50)&&box.getVisibility()==View.VISIBLE) {
									mAdapter.notifyDataSetChanged();
								}else if(((endX - startX)>-10||Math.abs(endY - startY)>50)&&box.getVisibility()==View.GONE){
									Log.d("position:","position:"+touchedPosition);
									mThreadsCursor
									.moveToPosition(touchedPosition);
									final int mType = mThreadsCursor
											.getInt(mThreadsCursor
													.getColumnIndexOrThrow("msg_type"));
									switch (mType) {
									case Ws.MSG_TYPE_TEXT:
									case Ws.MSG_TYPE_AUDIO:
									case Ws.MSG_TYPE_PIC:
										Log.d("TYPE_MSG_MSG","TYPE_MSG_MSG:");
										long mBuddyId = mThreadsCursor
												.getLong(mThreadsCursor
														.getColumnIndexOrThrow("buddy_id"));
										final int mChatType = mThreadsCursor
												.getInt(mThreadsCursor
														.getColumnIndexOrThrow("chat_type"));
										browerHistoryChat(mBuddyId, mChatType);	
										break;
									case 4:
											Log.d("TYPE_MSG_HOMEWORK:","TYPE_MSG_HOMEWORK:");
										break;
									}
									
								}
						
		            }
					} catch (Exception e) {
	                    e.printStackTrace();
	                }
					
					
					break;
				}
				// Returning false leaves the event to the ListView, so scrolling and its own touch
				// handling keep working.
				return false;
			}
		});

		return view;
	}
	@Override
	public void onDestroyView() {
		// The observer is unregistered before the cursor closes. mThreadsCursor is the latest one,
		// since a delete replaces it.
		cr.unregisterContentObserver(mThreadObserver);
		mThreadsCursor.close();
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The observer reacts only to later changes, so the empty label is refreshed here on every
		// resume.
		showempty();
		getClassToken();
	}
	 /**
	  * Only shows a warning when the token is null or empty. Nothing else is blocked.
	  */
	 private void getClassToken() {
	        String token = SchoolApp.getInstance().getClazzWorkToken();
	        Log.i("*********token********"," "+token);
	        if(token==null||"".equals(token)){
	        	Toast.makeText(getActivity(), "服务器异常！暂时无法进行聊天~~", Toast.LENGTH_LONG).show();
	        }


	}
	    
	    /**
	     * If the group for buddyId is already stored locally, the chat opens at once. Otherwise
	     * the groups are fetched and stored first, and the chat opens on success. A failed fetch
	     * opens nothing.
	     */
	    void browerHistoryChat(final long buddyId, final int chattype){
	    	
	    	ClazzWorkContactGroup group_contact = mDataSource.getContactGroupById(
					getAccountName(), buddyId);
	    	if(group_contact!=null){
	    		startActivity(NewChatActivity.getIntent(getActivity(), buddyId, "",chattype, 0));	    		
	    	}else{	    		
	    		GetGroupTask getGroupTask = new GetGroupTask(RequestUtils.createGetGroupParams("", String.valueOf(0), "")) {
					
	    			@Override
					protected void onSucceed(CommonRet<List<ClazzWorkContactGroup>> result) {
						mDataSource.insertContact(getAccountName(), result.list);
						startActivity(NewChatActivity.getIntent(getActivity(), buddyId, "",chattype, 0));	    		

					}
					
					@Override
					protected void onFailed(Exception e) {
						}
				};			
				getGroupTask.execute();
				
			}
	    }

	
	/**
	 * Counts rows in the adapter's current cursor, which after a delete is the re-queried one.
	 */
	private void showempty() {
		if (mAdapter.getCount() > 0)
			empty.setVisibility(View.GONE);
		else
			empty.setVisibility(View.VISIBLE);
	}

	/**
	 * newView inflates a ChatListItem once per recycled view, and bindView refills it. Resetting
	 * the delete button in bindView makes any rebind collapse every revealed button.
	 */
	private final class ThreadAdapter extends CursorAdapter {
		private Context mContext;
		private LayoutInflater mLayoutInflater;

		public ThreadAdapter(Context context, Cursor c) {
			super(context, c);
			mContext = context;
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			((ChatListItem) view).bindView(cursor);	
			((Button) view.findViewById(R.id.chat_delete)).setVisibility(View.GONE);
		
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			ChatListItem listItem = (ChatListItem) mLayoutInflater.inflate(
					R.layout.chat_history_list_item, parent, false);
			listItem.init(cursor);
			
			return listItem;
			
		}
	}
	/**
	 * The right title button opens ChatContactActivity.
	 */
	private View.OnClickListener mOnClickTitleRigth = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(getActivity(), ChatContactActivity.class));
		}
	};
}
