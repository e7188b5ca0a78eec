/*
 * Shows the address book: a contact list grouped by initial letter with a letter bar for jumping,
 * a list header with a "new group" entry and up to three group slots, and a two-button switch that
 * picks which contact set is read. Contacts and groups come from the local DataSource on
 * background tasks at creation, on every resume and on each switch. The refresh text and a
 * successful dissolve fetch the groups from the network, store them, reload both lists and rebuild
 * the short-number relations. headerView must be inflated in onCreateView before onActivityCreated
 * looks up its children.
 */
package com.ralsarex.mobile72.ah.hs.fragment.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.SchoolApp;
import com.ralsarex.mobile72.ah.hs.activity.ContactsCreatGroupActivity;
import com.ralsarex.mobile72.ah.hs.activity.ContactsGroupMembersActivity;
import com.ralsarex.mobile72.ah.hs.activity.ContactsMemberInfoActivity;
import com.ralsarex.mobile72.ah.hs.activity.quickbar.ContactsAdapter;
import com.ralsarex.mobile72.ah.hs.activity.quickbar.PinnedHeaderListView;
import com.ralsarex.mobile72.ah.hs.activity.quickbar.QuickAlphabeticBar;
import com.ralsarex.mobile72.ah.hs.activity.quickbar.QuickAlphabeticBar.OnLetterClickListener;
import com.ralsarex.mobile72.ah.hs.activity.utils.GB2Alpha;
import com.ralsarex.mobile72.ah.hs.data.Result;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.ClazzWorkContact;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.ClazzWorkContactGroup;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.CommonRet;
import com.ralsarex.mobile72.ah.hs.datasource.DataSource;
import com.ralsarex.mobile72.ah.hs.fragment.SchoolFragment;
import com.ralsarex.mobile72.ah.hs.fragment.dialog.ProgressDialogFragment;
import com.ralsarex.mobile72.ah.hs.task.clazzwork.DissolveGroupTask;
import com.ralsarex.mobile72.ah.hs.task.clazzwork.GetGroupTask;
import com.ralsarex.mobile72.ah.hs.task.network.RequestUtils;
import com.ralsarex.mobile72.ah.hs.utils.L;
import com.ralsarex.mobile72.ah.hs.utils.StringUtil;
import com.ralsarex.mobile72.ah.hs.widget.MyDialog;
import com.ralsarex.mobile72.ah.hs.widget.SegmentedRadioGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsFragment extends SchoolFragment implements OnCheckedChangeListener, OnClickListener {

	private FrameLayout contacts_content_container;
	private LinearLayout empty_layout;
	private TextView shuaxin_tv;
	private RelativeLayout layout_radio;
	SegmentedRadioGroup segmentText;
	private LinearLayout new_group_layout;
	private LinearLayout add_group_layout1;
	private LinearLayout add_group_layout2;
	private LinearLayout add_group_layout3;
	private PinnedHeaderListView contactResultView;//联系人结果
	private ContactsAdapter mContactAdapter;// 通讯录ListView的adpater
	private boolean flag = false;
	private QuickAlphabeticBar mQuickAlphabeticBar;
	/**
	 * The four index fields are rebuilt together by preparecontactList from contactResult and
	 * handed to each new adapter, so they always describe the same contact list.
	 */
	private List<String> mSections;
	private Map<String, List<ClazzWorkContact>> mMap;
	private List<Integer> mPositions;
	private Map<String, Integer> mIndexer;
	/**
	 * Replaced wholesale by LoadContacts when it returns a non-empty list; an empty result keeps
	 * the old list and only hides the container.
	 */
	private List<ClazzWorkContact> contactResult = new ArrayList<ClazzWorkContact>();//联系人
	/**
	 * Header slots and their clicks read indexes 0 to 2 of this list, so its order decides which
	 * group each slot shows.
	 */
	private List<ClazzWorkContactGroup> groupResult = new ArrayList<ClazzWorkContactGroup>();//分组的联系人

	/**
	 * Passed to both local queries and to the create-group screen; only the segmented control
	 * changes it.
	 */
	private boolean isGetTeacherContacts = true;
	
	private MyDialog mDialog;
	
	View headerView;
	
	/**
	 * Evaluated when the fragment object is constructed, from the superclass's mSchoolApp, not in
	 * a lifecycle callback.
	 */
	protected DataSource mDataSource = mSchoolApp.getDataSource();
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		initData();
		loadLocalContacts();
		loadLocalGroups();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.contacts_fragment, container, false);
		// Inflated with no parent because the list attaches it itself in initViews.
		headerView = getLayoutInflater().inflate(R.layout.contacts_listview_header, null);
		return rootView;
	}
	
	private void initViews() {
		contacts_content_container = (FrameLayout) findViewById(R.id.contacts_content_container);
		empty_layout = (LinearLayout) findViewById(R.id.empty_layout);
		// Starts hidden; only LoadContacts shows it, when the store returns no contacts.
		empty_layout.setVisibility(View.GONE);
		shuaxin_tv = (TextView) findViewById(R.id.shuaxin_tv);
		shuaxin_tv.setOnClickListener(this);
		layout_radio = (RelativeLayout) findViewById(R.id.layout_radio);
		segmentText = (SegmentedRadioGroup) findViewById(R.id.segment_text);
	    segmentText.setOnCheckedChangeListener(this);
	    
	    /**添加的头 **/
	    new_group_layout = (LinearLayout) headerView.findViewById(R.id.new_group_layout);
	    new_group_layout.setOnClickListener(this);
	    add_group_layout1 = (LinearLayout) headerView.findViewById(R.id.add_group_layout1);
	    add_group_layout1.setOnClickListener(this);
	    add_group_layout2 = (LinearLayout) headerView.findViewById(R.id.add_group_layout2);
	    add_group_layout2.setOnClickListener(this);
	    add_group_layout3 = (LinearLayout) headerView.findViewById(R.id.add_group_layout3);
	    add_group_layout3.setOnClickListener(this);
	    
	    add_group_layout1.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Each header slot reads a fixed index of groupResult. init3HeadView shows a slot
				// only when that index exists. Returning true consumes the long press, so the
				// slot's click (the members screen) does not follow it.
				initMyDailog(groupResult.get(0));
				return true;
			}
		});
	    
	    add_group_layout2.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				initMyDailog(groupResult.get(1));
				return true;
			}
		});
	    
	    add_group_layout3.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				initMyDailog(groupResult.get(2));
				return true;
			}
		});
	    

	    /**通讯录列表**/
		contactResultView = (PinnedHeaderListView) findViewById(R.id.contacts_list);
		contactResultView.setHeaderDividersEnabled(false);
	    contactResultView.setIsNeedTopFlag(false);
	    // The header is added here, before initData sets the adapter.
	    contactResultView.addHeaderView(headerView);
	    
	    /**字母索引部分**/
		mQuickAlphabeticBar = (QuickAlphabeticBar) findViewById(R.id.contacts_bladeview);
		mQuickAlphabeticBar.setOnItemClickListener(new OnLetterClickListener() {
			@Override
			public void onItemClick(String s) {
				// Letters with no contacts have no entry in mIndexer, and unboxing a null into
				// setSelection would throw, so those taps are ignored. mIndexer counts contact rows
				// only, while list positions also count the header view above them.
				if (mIndexer.get(s) != null)
					contactResultView.setSelection(mIndexer.get(s) + contactResultView.getHeaderViewsCount());
			}
		});
		// Kept hidden until initData has built the index it scrolls by.
		mQuickAlphabeticBar.setVisibility(View.GONE);
		
	}
	
	/**
	 * Opens a dialog titled with the group name; confirming dismisses it and dissolves the group
	 * by its id, cancelling only dismisses. The listeners read the mDialog field, which holds the
	 * most recently built dialog.
	 */
	private void initMyDailog(final ClazzWorkContactGroup item){
		mDialog = new MyDialog(getActivity(), item.group_name, "", "从通讯录移除", "取消");
		mDialog.show();
		mDialog.positive.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				dissolve(String.valueOf(item.group_id));
			}
		});
		
		mDialog.negative.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}
	
	private DissolveGroupTask dissolveGroupTask;

	/**
	 * Nothing changes locally on success: the group list is fetched again from the network, which
	 * rewrites the store and reloads both lists. On failure only a toast is shown.
	 */
	private void dissolve(String id) {

		dissolveGroupTask = new DissolveGroupTask(
				RequestUtils.creatDissolveGroupParams(id)) {
			
			@Override
			protected void onSucceed(Result result) {
				Toast.makeText(getActivity(), "解散成功", Toast.LENGTH_SHORT)
				.show();
				// Sets the app-wide mark that onResume consumes through takePullact.
				SchoolApp.getInstance().pullact();
				getListFormNet(true);
			}

			@Override
			protected void onFailed(Exception e) {
				Toast.makeText(getActivity(), "解散失败", Toast.LENGTH_SHORT)
						.show();
			}

		};
		dissolveGroupTask.execute();
	}
	
	/**
	 * Runs once at creation with the empty initial list and again after every non-empty
	 * LoadContacts result, each time recomputing the indexes and replacing the adapter. The
	 * adapter is also the scroll listener.
	 */
	private void initData() {
		empty_layout.setVisibility(View.GONE);
		contacts_content_container.setVisibility(View.VISIBLE);
		preparecontactList();
		mContactAdapter = new ContactsAdapter(getActivity(), contactResult,
				mMap, mSections, mPositions, mQuickAlphabeticBar);
		contactResultView.setAdapter(mContactAdapter);
		contactResultView.setOnScrollListener(mContactAdapter);
		mQuickAlphabeticBar.setVisibility(View.VISIBLE);
		
		contactResultView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The contact comes from the clicked row's tag rather than from position, so no
				// header offset is applied here.
				ClazzWorkContact c = (ClazzWorkContact) view.getTag();
				Intent i = new Intent(getActivity(), ContactsMemberInfoActivity.class).putExtra("member", c);
				startActivity(i);
			}
		});
	}

	/**
	 * Each call starts a new task and earlier ones are not cancelled, so when calls overlap
	 * (create, resume, switch) their results are applied in the order the tasks finish.
	 */
	private void loadLocalContacts() {
		L.d(this, "loadLocalContacts");
		new LoadContacts().execute();
	}

	private void loadLocalGroups() {
		L.d(this, "loadLocalGroups");
		new LoadGroups().execute();
	}

	
	/**
	 * isHasDialog decides whether the wait dialog is shown and dismissed around the request. A
	 * failure only dismisses it; no message is shown.
	 */
	public void getListFormNet(final boolean isHasDialog) {
	
		if(isHasDialog){
		showDialog(WaitDialog.class);
		}
		//获取当前分组信息
	   GetGroupTask getGroupTask =  new GetGroupTask(RequestUtils.createGetGroupParams("", String.valueOf(0),"")) {
		
		@Override
		protected void onFailed(Exception e) {
			if(isHasDialog){
				dismissDialog(WaitDialog.class);
			}
		}

		@Override
		protected void onSucceed(CommonRet<List<ClazzWorkContactGroup>> result) {
			if(isHasDialog){
				dismissDialog(WaitDialog.class);
			}
			// The fetched groups are written under the current account before the local reloads,
			// so those reloads read the new data.
			mDataSource.insertContact(getAccountName(), result.list);
			loadLocalContacts();
			loadLocalGroups();
			savelocalsCornetRelations(result.list);
		}
	};
	getGroupTask.execute();
	}
	
	private void savelocalsCornetRelations(List<ClazzWorkContactGroup> data) {
		L.d(this, "loadCornetRelations");
		new SaveCornetRelations(data).execute();
	}

	/**
	 * Queries the store off the UI thread with the account name, the contact-set flag and the
	 * class id; onPostExecute then either shows the empty layout or stores the list and rebuilds
	 * the screen through initData.
	 */
	private class LoadContacts
			extends
			AsyncTask<Integer, Void, List<ClazzWorkContact>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<ClazzWorkContact> doInBackground(Integer... params) {
			return mDataSource.getIMContacts(
					getAccount().getAccountName(),isGetTeacherContacts,getAccount().getClassId());
		}

		@Override
		protected void onPostExecute(List<ClazzWorkContact> result) {
			L.i("result", String.valueOf(result));
			if (result == null || result.size() == 0) {
				empty_layout.setVisibility(View.VISIBLE);
				contacts_content_container.setVisibility(View.GONE);
			} else {
				contactResult = result;
				initData();
			}
		}

	}
	
	/**
	 * Loads the groups for the same account, flag and class id. An empty result hides the three
	 * slots but leaves the new-group entry as it was; otherwise the list replaces groupResult and
	 * the header is redrawn.
	 */
	private class LoadGroups
	extends AsyncTask<Integer, Void, List<ClazzWorkContactGroup>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<ClazzWorkContactGroup> doInBackground(Integer... params) {
			return mDataSource.getContactGroups(
					getAccount().getAccountName(), isGetTeacherContacts, true,getAccount().getClassId()+"");
		}

		@Override
		protected void onPostExecute(List<ClazzWorkContactGroup> result) {
			if (result == null || result.size() == 0) {
				add_group_layout1.setVisibility(View.GONE);
				add_group_layout2.setVisibility(View.GONE);
				add_group_layout3.setVisibility(View.GONE);
			} else {
				groupResult.clear();
				groupResult = result;
				init3HeadView();
			}
		}

	}
	
	
	/**
	 * Rebuilds the short-number table from a fetched group list. Each member with a non-empty
	 * short_dn gets one entry holding the number, the member's name and type, and the group's
	 * name. The result is always true and is not used.
	 */
	private class SaveCornetRelations extends AsyncTask<Integer, Void, Boolean> {

		List<ClazzWorkContactGroup> data;

		public SaveCornetRelations(List<ClazzWorkContactGroup> data) {
			this.data = data;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {

			// The table is emptied first, so afterwards it holds only the entries from this list.
			mDataSource.clearCornetRelation();
			for (ClazzWorkContactGroup group : data) {
				// Only type 0 entries (the classes) are used: each of their members.
				if (group.type == 0) {
					for (ClazzWorkContact contact : group.group_members) {
						if (!StringUtil.isNullOrEmpty(contact.short_dn)) {
							mDataSource.insertCornetRelational(contact.short_dn,
									contact.name, contact.type, group.group_name);
						}
					}
				}
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
		}
	}
	
	/**
	 * 初始化前三个分组的头部显示
	 */
	private void init3HeadView() {
		new_group_layout.setVisibility(View.VISIBLE);
		add_group_layout1.setVisibility(View.GONE);
        add_group_layout2.setVisibility(View.GONE);
        add_group_layout3.setVisibility(View.GONE);
        
        for(int index = 0; index<groupResult.size(); index++ ){
        	  if(0 == index ){
        	  add_group_layout1.setVisibility(View.VISIBLE);
              TextView tv = (TextView) add_group_layout1.findViewById(R.id.name_tv1);
              TextView tv1 = (TextView) add_group_layout1.findViewById(R.id.name_detail_tv1);
              tv1.setText("(共"+groupResult.get(index).group_members_count+"人)");
              tv.setText(groupResult.get(index).group_name);
        	  }else if(1 == index){
        		  add_group_layout2.setVisibility(View.VISIBLE);
                  TextView tv = (TextView) add_group_layout2.findViewById(R.id.name_tv2);
                  TextView tv1 = (TextView) add_group_layout2.findViewById(R.id.name_detail_tv2);
                  tv1.setText("(共"+groupResult.get(index).group_members_count+"人)");
                  tv.setText(groupResult.get(index).group_name);
        	  }else if(2 == index){
        		  add_group_layout3.setVisibility(View.VISIBLE);
                  TextView tv = (TextView) add_group_layout3.findViewById(R.id.name_tv3);
                  TextView tv1 = (TextView) add_group_layout3.findViewById(R.id.name_detail_tv3);
                  tv1.setText("(共"+groupResult.get(index).group_members_count+"人)");
                  tv.setText(groupResult.get(index).group_name);
        	  }
          }
	}


	/**
	 * 准备数据
	 */
	private boolean preparecontactList() {
		// Groups contactResult by the key GB2Alpha derives from each name, then sorts the keys.
		// Within a key, contacts keep their input order. Each key's start position is the sum of
		// the sizes of the keys before it. Example: keys B, A, B give sections [A, B], A with 1
		// contact and B with 2, positions [0, 1] and indexer A→0, B→1. The return value is always
		// true.
		long st = System.currentTimeMillis();
		mSections = new ArrayList<String>();
		mMap = new HashMap<String, List<ClazzWorkContact>>();
		mPositions = new ArrayList<Integer>();
		mIndexer = new HashMap<String, Integer>();
		
		for (ClazzWorkContact contact : contactResult) {
			String firstName = new GB2Alpha().String2Alpha(contact.name);
			// contains scans the list, so grouping costs grow with contacts times distinct keys.
			if (mSections.contains(firstName)) {
				mMap.get(firstName).add(contact);
				
			} else {
				mSections.add(firstName);
				List<ClazzWorkContact> list = new ArrayList<ClazzWorkContact>();
				list.add(contact);
				mMap.put(firstName, list);
			}		
		}
		Collections.sort(mSections);
		int position = 0;
		for (int i = 0; i < mSections.size(); i++) {
			mIndexer.put(mSections.get(i), position);// 存入map中，key为首字母字符串，value为首字母在listview中位置
			mPositions.add(position);// 首字母在listview中位置，存入list中
			position += mMap.get(mSections.get(i)).size();// 计算下一个首字母在listview的位置
		}
		Log.i("处理城市数据", "preparecontactList耗时：" + (System.currentTimeMillis() - st)
				+ "ms");
		return true;
	}
	
	
	/**
	 * Cancelling the wait dialog stops every task in the fragment's task manager, not only the
	 * current fetch.
	 */
	public static class WaitDialog extends ProgressDialogFragment {
		@Override
		protected String getMessage() {
			return getString(R.string.pleasewait);
		}

		@Override
		protected void onCancel() {
			mTaskManager.stopAll();
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (group == segmentText) {
			if (checkedId == R.id.button_one) {
				isGetTeacherContacts = true;
				loadLocalContacts();
				loadLocalGroups();
			} else if (checkedId == R.id.button_two) {
				isGetTeacherContacts = false;
				loadLocalContacts();
				loadLocalGroups();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shuaxin_tv:
			getListFormNet(true);
			break;
			
		case R.id.new_group_layout:
			startActivity(new Intent(getActivity(), ContactsCreatGroupActivity.class).putExtra("contacts_type", isGetTeacherContacts));
			break;
			
		case R.id.add_group_layout1:
			startActivity(new Intent(getActivity(), ContactsGroupMembersActivity.class).putExtra("group", groupResult.get(0)));
			break;
			
		case R.id.add_group_layout2:
			startActivity(new Intent(getActivity(), ContactsGroupMembersActivity.class).putExtra("group", groupResult.get(1)));
			break;
			
		case R.id.add_group_layout3:
			startActivity(new Intent(getActivity(), ContactsGroupMembersActivity.class).putExtra("group", groupResult.get(2)));
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		loadLocalContacts();
		loadLocalGroups();
		// a page marked by pullact (a group left or dissolved) reloads from the network once
		if (SchoolApp.getInstance().takePullact()) {
			getListFormNet(true);
		}
	}
	
	@Override
	public void onDestroy() {
		// Only the network fetch and dissolve tasks are stopped here, before the superclass is
		// destroyed.
		mTaskManager.stopTask(GetGroupTask.class);
		mTaskManager.stopTask(DissolveGroupTask.class);
		super.onDestroy();
	}

}
