/*
 * Searches the locally stored contacts as the user types. Each text change stores the trimmed
 * keyword and starts a LoadContacts task, which queries mDataSource off the main thread. When the
 * task finishes it either shows the empty layout, shows a toast, or stores the result and calls
 * initData. initData groups the contacts into sorted letter sections, builds the adapter and hooks
 * up the letter bar and row clicks. The refresh text fetches groups from the network, saves them,
 * and searches again.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.hs.activity.quickbar.ContactsSearchAdapter;
import com.ralsarex.mobile72.ah.hs.activity.quickbar.PinnedHeaderListView;
import com.ralsarex.mobile72.ah.hs.activity.quickbar.QuickAlphabeticBar;
import com.ralsarex.mobile72.ah.hs.activity.utils.GB2Alpha;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.ClazzWorkContact;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.ClazzWorkContactGroup;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.CommonRet;
import com.ralsarex.mobile72.ah.hs.fragment.main.ContactsFragment;
import com.ralsarex.mobile72.ah.hs.task.clazzwork.GetGroupTask;
import com.ralsarex.mobile72.ah.hs.task.network.RequestUtils;
import com.ralsarex.mobile72.ah.hs.utils.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人搜索界面
 */
public class ContactsSearchActivity extends SchoolActivity implements
		View.OnClickListener {
	private LinearLayout title_left;
	private TextView title_right;
	private EditText ed;

	// 分块类
	private FrameLayout contacts_content_container;

	// 处理联系人的Adpter
	private ContactsSearchAdapter mContactAdapter;

	// list
	private PinnedHeaderListView contactResultView;

	private LinearLayout empty_layout;
	// 重新刷新
	private TextView shuaxin_tv;

	// 快速选择栏
	private QuickAlphabeticBar mQuickAlphabeticBar;

	/**
	 * The result of the latest non-empty load, which preparecontactList groups into the four
	 * structures below.
	 */
	private List<ClazzWorkContact> contactResult;

	/**
	 * mSections holds the sorted section keys and mMap maps each key to its contacts. mPositions
	 * holds each section's starting list index in section order, and mIndexer maps a key to that
	 * same index.
	 */
	private List<String> mSections;
	private Map<String, List<ClazzWorkContact>> mMap;
	private List<Integer> mPositions;
	private Map<String, Integer> mIndexer;
	private String keyWord = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_search);
		initTopBar();
		initViews();
		loadLocalContacts();
	}

	/**
	 * Each call starts a separate task, and that task reads keyWord when its background step runs.
	 */
	private void loadLocalContacts() {
		L.d(this, "loadLocalContacts");
		new LoadContacts().execute();
	}

	/**
	 * 得到本地联系人结果，初始化
	 */
	private void initData() {
		// Reverses any earlier empty state, because this path is reached only with a non-empty
		// result.
		empty_layout.setVisibility(View.GONE);
		contacts_content_container.setVisibility(View.VISIBLE);
		// Must run before the adapter is built, since the adapter is given the maps and lists that
		// this call creates anew.
		preparecontactList();
		mContactAdapter = new ContactsSearchAdapter(this, contactResult, mMap,
				mSections, mPositions, mQuickAlphabeticBar);
		contactResultView.setAdapter(mContactAdapter);
		contactResultView.setOnScrollListener(mContactAdapter);
		mQuickAlphabeticBar.setVisibility(View.VISIBLE);

		contactResultView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked row's tag is taken as the contact and passed as the "member" extra
				// that ContactsMemberInfoActivity reads.
				ClazzWorkContact c = (ClazzWorkContact) view.getTag();
				startActivity(new Intent(ContactsSearchActivity.this,
						ContactsMemberInfoActivity.class).putExtra("member", c));
			}
		});
	}

	/**
	 * @Description:搜索框初始化
	 * @return void
	 * @throws
	 */
	private void initTopBar() {
		title_left = (LinearLayout) findViewById(R.id.title_left);
		ed = (EditText) findViewById(R.id.name_ed);
		ed.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Both branches reload, so clearing the box, or leaving only spaces, searches
				// again with an empty keyword.
				if (!TextUtils.isEmpty(ed.getText().toString().trim())) {

					keyWord = ed.getText().toString().trim();
					loadLocalContacts();

				} else {

					keyWord = "";
					loadLocalContacts();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	/**
	 * @Description:有几个主要的view初始化，按功能分开，方便检查
	 * @return void
	 * @throws
	 */
	private void initViews() {
		contacts_content_container = (FrameLayout) this
				.findViewById(R.id.contacts_content_container);
		empty_layout = (LinearLayout) findViewById(R.id.empty_layout);
		empty_layout.setVisibility(View.GONE);
		shuaxin_tv = (TextView) findViewById(R.id.shuaxin_tv);
		shuaxin_tv.setOnClickListener(this);
		contactResultView = (PinnedHeaderListView) findViewById(R.id.contacts_list);
		contactResultView.setIsNeedTopFlag(false);
		mQuickAlphabeticBar = (QuickAlphabeticBar) findViewById(R.id.contacts_bladeview);
		mQuickAlphabeticBar
				.setOnItemClickListener(new QuickAlphabeticBar.OnLetterClickListener() {

					@Override
					public void onItemClick(String s) {
						// Letters that have no section are ignored, because mIndexer holds only
						// keys that occur.
						if (mIndexer.get(s) != null) {
							contactResultView.setSelection(mIndexer.get(s));
						}

					}
				});
		// The letter bar stays hidden until initData runs with a non-empty result.
		mQuickAlphabeticBar.setVisibility(View.GONE);
	}

	/**
	 * @Description:预处理联系人
	 * @return boolean
	 * @throws
	 */
	private boolean preparecontactList() {

		long st = System.currentTimeMillis();
		mSections = new ArrayList<String>();

		mMap = new HashMap<String, List<ClazzWorkContact>>();
		mPositions = new ArrayList<Integer>();
		mIndexer = new HashMap<String, Integer>();

		// GB2Alpha turns each name into a section key. The first contact with a key adds it to
		// mSections and starts its list, and later ones are appended in the order they were
		// loaded.
		for (ClazzWorkContact contact : contactResult) {
			String firstName = new GB2Alpha().String2Alpha(contact.name);
			if (mSections.contains(firstName)) {
				mMap.get(firstName).add(contact);
			} else {
				mSections.add(firstName);
				List<ClazzWorkContact> list = new ArrayList<ClazzWorkContact>();
				list.add(contact);
				mMap.put(firstName, list);
			}

		}
		// 排序
		Collections.sort(mSections);

		// For example, sorted sections A with 2 contacts and C with 3 give A at 0 and C at 2. The
		// running total ends at 5, the number of contacts.
		int position = 0;
		for (int i = 0; i < mSections.size(); i++) {
			mIndexer.put(mSections.get(i), position);// 存入map中，key为分组名，value为要获取listview的位置
			mPositions.add(position);// 存入list中，方面通过下表查找key，然后获取value
			position += mMap.get(mSections.get(i)).size();// 计算下一个的position
		}
		Log.i("处理城市数据", "preparecontactList耗时："
				+ (System.currentTimeMillis() - st) + "ms");
		return true;
	}

	/**
	 * 后台加载本地联系人
	 */
	private class LoadContacts extends
			AsyncTask<Integer, Void, List<ClazzWorkContact>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		// 耗时操作就放在这个方法里面，运行在后台线程中
		@Override
		protected List<ClazzWorkContact> doInBackground(Integer... params) {
			// Runs on a background thread and filters by the account name and the current keyWord.
			return mDataSource.getAllIMContacts(getAccount().getAccountName(),
					keyWord);
		}

		// 告知加载的结果
		@Override
		protected void onPostExecute(List<ClazzWorkContact> result) {
			System.out.println(result.toString());
			// With no keyword, an empty result shows the empty layout with its refresh text. With
			// a keyword, only a toast is shown and the previous list stays on screen.
			if (result == null || result.size() == 0) {
				if (TextUtils.isEmpty(keyWord)) {
					empty_layout.setVisibility(View.VISIBLE);
					contacts_content_container.setVisibility(View.GONE);
				} else {
					Toast.makeText(ContactsSearchActivity.this, "没有搜索到相关人员",
							1000).show();
				}
			} else {
				contactResult = result;
				initData();

			}

		}

	}

	/**
	 * 从网络获取联系人数据
	 */
	private void getListFormNet() {
		showDialog(ContactsFragment.WaitDialog.class);
		// The wait dialog shown just above is dismissed in both callbacks.
		GetGroupTask getGroupTask = new GetGroupTask(RequestUtils.createGetGroupParams("",
				String.valueOf(0), "")) {

			@Override
			protected void onSucceed(CommonRet<List<ClazzWorkContactGroup>> result) {
				dismissDialog(ContactsFragment.WaitDialog.class);
				// The fetched groups are saved first so that the local search that follows can see
				// them.
				mDataSource.insertContact(getAccountName(), result.list);
				// 重新执行本地数据库查询
				loadLocalContacts();

			}

			@Override
			protected void onFailed(Exception e) {
				dismissDialog(ContactsFragment.WaitDialog.class);
			}
		};
		getGroupTask.execute();
	}

	@Override
	public void onClick(View v) {
		// Only the refresh text is handled here. Other ids fall through to default and do nothing.
		switch (v.getId()) {
		case R.id.shuaxin_tv:
			getListFormNet();
			break;

		default:
			break;
		}

	}
}
