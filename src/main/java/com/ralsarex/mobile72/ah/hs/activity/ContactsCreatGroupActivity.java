/*
 * Lets the user pick contacts from the locally stored list and create a group from them. onCreate
 * reads the class id and the teacher or classmate flag, wires the title bar and views, then an
 * AsyncTask reads contacts from mDataSource. When contacts come back, preparecontactList buckets
 * them by the string GB2Alpha returns for each name, sorts those keys and records where each
 * section starts; these feed the checkbox adapter and the alphabet bar. Tapping the right title
 * text builds a default name and a comma-joined id list from the selection and sends NewGroupTask;
 * on success the group list is fetched and stored, and the screen closes. The refresh text reloads
 * contacts from the network.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.hs.activity.quickbar.ContactsCheckBoxAdapter;
import com.ralsarex.mobile72.ah.hs.activity.quickbar.PinnedHeaderListView;
import com.ralsarex.mobile72.ah.hs.activity.quickbar.QuickAlphabeticBar;
import com.ralsarex.mobile72.ah.hs.activity.utils.GB2Alpha;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.ClazzWorkContact;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.ClazzWorkContactGroup;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.CommonRet;
import com.ralsarex.mobile72.ah.hs.fragment.main.ContactsFragment;
import com.ralsarex.mobile72.ah.hs.task.clazzwork.GetGroupTask;
import com.ralsarex.mobile72.ah.hs.task.clazzwork.NewGroupTask;
import com.ralsarex.mobile72.ah.hs.task.network.RequestUtils;
import com.ralsarex.mobile72.ah.hs.utils.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsCreatGroupActivity extends SchoolActivity implements View.OnClickListener{
    private PinnedHeaderListView contactResultView;
    private QuickAlphabeticBar mQuickAlphabeticBar;
    private LinearLayout title_left;
    private TextView title_right, shuaxin_tv;
    /**
     * Sorted section keys, one for each distinct string GB2Alpha produced; rebuilt by every call
     * to preparecontactList.
     */
    private List<String> mSections;
    /**
     * Contacts grouped by section key, each list kept in the order the data source returned them.
     */
    private Map<String, List<ClazzWorkContact>> mMap;
    /**
     * First list row of each section, parallel to mSections by index.
     */
    private List<Integer> mPositions;
    /**
     * Section key to first row, looked up when a letter on the alphabet bar is tapped.
     */
    private Map<String, Integer> mIndexer;
    private List<ClazzWorkContact> contactResult;
    private ContactsCheckBoxAdapter mContactAdapter;
    private LinearLayout empty_layout;
    private FrameLayout contacts_content_container;
    private long defalClassId; 					// 默认加载班级联系人数据
    private boolean isGetTeacherContacts; 		// true:获取老师联系人数据 false:获取同学联系人数据
    private NewGroupTask newgroupTask;
    /**
     * Comma-joined ids of the selected contacts, rebuilt on each create tap.
     */
    private StringBuffer userid ;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //选择页面的背景
        setContentView(R.layout.contacts_creat_group);
        
        // 默认加载的班级id
        defalClassId = getAccount().getClassId();        
        // getExtras() is used unchecked, so the caller must pass the contacts_type boolean; it
        // also decides the type value sent when a group is created.
        isGetTeacherContacts = getIntent().getExtras().getBoolean("contacts_type");
        
        initTopBar();        
        initViews();
        
        //最后加载数据
        loadLocalContacts();
    }
    
    
    private void loadLocalContacts() {
        L.d(this, "loadLocalContacts");
        // Each call starts a new task, and its result replaces contactResult and rebuilds every
        // index structure.
        new LoadContacts().execute();
    }
    
    private class LoadContacts extends AsyncTask<Integer, Void, List<ClazzWorkContact>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<ClazzWorkContact> doInBackground(Integer... params) {
            // Runs off the UI thread and reads the current account's teacher or classmate contacts
            // for the default class.
            return mDataSource.getIMContacts(getAccount().getAccountName(), isGetTeacherContacts, defalClassId);          
        }
        
        @Override
        protected void onPostExecute(List<ClazzWorkContact> result) {
            System.out.println(result);
            // Null and empty are handled alike; a list loaded earlier stays in contactResult but
            // its container is hidden.
            if(result == null || result.size() == 0) {
                //当前没有同学联系人,显示空页面
                empty_layout.setVisibility(View.VISIBLE);
                contacts_content_container.setVisibility(View.GONE);
                return;
            }
            contactResult = result;
            initData();
        }
    }
    
    private void initData () {
        empty_layout.setVisibility(View.GONE);
        contacts_content_container.setVisibility(View.VISIBLE);
        // Must run before the adapter is built, because the adapter is handed the newly created
        // map, section and position lists.
        preparecontactList();        
        mContactAdapter = new ContactsCheckBoxAdapter(this, contactResult, mMap,
                mSections, mPositions, mQuickAlphabeticBar,title_right);
        contactResultView.setAdapter(mContactAdapter);
        contactResultView.setOnScrollListener(mContactAdapter);
        mQuickAlphabeticBar.setVisibility(View.VISIBLE);
        
    }
    
    /**
     * The last request argument is 1 when isGetTeacherContacts is true and 2 otherwise; the second
     * argument is sent as an empty string.
     */
    private void creatGroupTask(String name, String userid) {
    
        newgroupTask = new NewGroupTask(RequestUtils.creatNewGroupParams(name, "", userid, defalClassId,
                isGetTeacherContacts ? 1 : 2)) {

            @Override
            protected void onFailed(Exception e) {
                dismissDialog(ContactsFragment.WaitDialog.class);
                Toast.makeText(ContactsCreatGroupActivity.this, "创建失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onSucceed(com.ralsarex.mobile72.ah.hs.data.Result result) {
                dismissDialog(ContactsFragment.WaitDialog.class);
              // A result of -2 shows the server's summary text and -1 a generic failure; any other
              // value counts as success and starts getGroupTask to refresh the stored group list.
              if (-2 == result.getResult()) {

                Toast.makeText(ContactsCreatGroupActivity.this, result.getSummary(), Toast.LENGTH_SHORT).show();
               } else if (-1 == result.getResult()) {
                   Toast.makeText(ContactsCreatGroupActivity.this, "创建失败", Toast.LENGTH_SHORT).show();
               } else {
                   Toast.makeText(ContactsCreatGroupActivity.this, "创建成功", Toast.LENGTH_SHORT).show();
                   getGroupTask.execute();
               }

            }
        };

        newgroupTask.execute();
    }
    
    /**
     * Created together with the activity; onSucceed closes the screen only when insertContact
     * returns true, otherwise the screen stays open.
     */
    GetGroupTask getGroupTask = 
        new GetGroupTask(RequestUtils.createGetGroupParams("", String.valueOf(0), "")) {           
            @Override
            protected void onFailed(Exception e) {
                Toast.makeText(ContactsCreatGroupActivity.this, "数据更新失败", Toast.LENGTH_SHORT).show();

            }

            @Override
            protected void onSucceed(CommonRet<List<ClazzWorkContactGroup>> result) {
                if (mDataSource.insertContact(getAccountName(), result.list)) {
                    finish();
                }
            }

        };
    
    
    
    
    /**
     * Works in two passes: the first groups contacts under the key GB2Alpha returns for each name,
     * and the second walks the sorted keys and adds up section sizes to get each section's first
     * row. For example, keys B with 2 contacts and A with 3 sort to A, B and give positions 0 and
     * 3. The return value is always true.
     */
    private boolean preparecontactList() {
        long starttime = System.currentTimeMillis();
        mSections = new ArrayList<String>();
        mMap = new HashMap<String, List<ClazzWorkContact>>();
        mPositions = new ArrayList<Integer>();
        mIndexer = new HashMap<String, Integer>();

        for (ClazzWorkContact contact : contactResult) {
            // A new converter is created for each contact.
            String fl = new GB2Alpha().String2Alpha(contact.name);
            if (mSections.contains(fl)) {
                mMap.get(fl).add(contact);
            } else {// 新的拼音开头
                mSections.add(fl);
                List<ClazzWorkContact> items = new ArrayList<ClazzWorkContact>();
                items.add(contact);
                mMap.put(fl, items);
            }
        }
        // Only the keys need sorting, because rows are laid out section by section from mMap in
        // key order.
        Collections.sort(mSections);
        int position = 0;
        for (int i = 0; i < mSections.size(); i++) {
            mIndexer.put(mSections.get(i), position);// 存入map中，key为首字母字符串，value为首字母在listview中位置
            mPositions.add(position);// 首字母在listview中位置，存入list中
            position += mMap.get(mSections.get(i)).size();// 计算下一个首字母在listview的位置
        }
        Log.i("处理通讯录数据", "preparecontactList耗时：" + (System.currentTimeMillis()-starttime) + "ms");
        return true;
    }
    
    
    private void initTopBar() {

        title_left = (LinearLayout) findViewById(R.id.title_left);
        title_right = (TextView) findViewById(R.id.title_right);
        //返回
        title_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //完成或者创建群组
        title_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               //请求创建群组网络
                // No adapter yet (nothing stored, or still loading) means nothing is selected.
                if(mContactAdapter != null && mContactAdapter.getSelectList().size() != 0){
                    showDialog(ContactsFragment.WaitDialog.class);
                    String groupName;
                    // One selection gives 我 plus that name; two or more use only the first two
                    // names and add an ellipsis, so picks A, B, C give 我,A,B...
                    if(1 == mContactAdapter.getSelectList().size()){
                        
                        groupName = "我," + mContactAdapter.getSelectList().get(0).name;//默认群组名 :我,张三,李四
                    }else{
                        groupName = "我," + mContactAdapter.getSelectList().get(0).name + "," + mContactAdapter.getSelectList().get(1).name+"...";
                    }
                    userid = new StringBuffer();
                    
                    // The current user's own id is skipped, and every id kept is followed by a
                    // comma, so ids 5 and 9 give "5,9," with a trailing comma.
                    for(int i = 0;i<mContactAdapter.getSelectList().size(); i++){
                        
                        if(getAccount().getUserId() != mContactAdapter.getSelectList().get(i).id){
                            userid.append(mContactAdapter.getSelectList().get(i).id);
                            userid.append(",");
                        }
                    }
                    creatGroupTask(groupName, String.valueOf(userid));
                    
                }else{
                    Toast.makeText(ContactsCreatGroupActivity.this, "请选择联系人", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    
    private void initViews() {
        
        contacts_content_container = (FrameLayout)findViewById(R.id.contacts_content_container);
        empty_layout = (LinearLayout)findViewById(R.id.empty_layout);
        empty_layout.setVisibility(View.GONE);
        shuaxin_tv = (TextView)findViewById(R.id.shuaxin_tv);
        shuaxin_tv.setOnClickListener(this);
        
        contactResultView = (PinnedHeaderListView) findViewById(R.id.contacts_list);
        contactResultView.setIsNeedTopFlag(false);
        mQuickAlphabeticBar = (QuickAlphabeticBar) findViewById(R.id.contacts_bladeview);
        mQuickAlphabeticBar.setOnItemClickListener(new QuickAlphabeticBar.OnLetterClickListener(){

            @Override
            public void onItemClick(String s) {
                if(mIndexer.get(s) != null){
                    contactResultView.setSelection(mIndexer.get(s));
                }
            }         
        });
        // Stays hidden until initData shows it once contacts exist.
        mQuickAlphabeticBar.setVisibility(View.GONE);       
    }
    
    /**
     * Unlike the getGroupTask field, this local task does not close the screen. It stores the
     * fetched groups, ignores the insert result and reloads contacts from the local store, which
     * rebuilds the list.
     */
    private void getListFormNet() {
        showDialog(ContactsFragment.WaitDialog.class);
        GetGroupTask getGroupTask = 
        new GetGroupTask(RequestUtils.createGetGroupParams("", String.valueOf(0), "")) {           
            @Override
            protected void onFailed(Exception e) {
                dismissDialog(ContactsFragment.WaitDialog.class);
            }

            @Override
            protected void onSucceed(CommonRet<List<ClazzWorkContactGroup>> result) {
                dismissDialog(ContactsFragment.WaitDialog.class);
                mDataSource.insertContact(getAccountName(), result.list);
                loadLocalContacts();
            }
        };
        getGroupTask.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shuaxin_tv:
                //从网络获取数据
                getListFormNet();
                break;

            default:
                break;
        }
    }
}
