/*
 * Shows the members of one group in a grid and lets the user chat, manage the group or leave it.
 * The group arrives as a serialized extra. A role of 1000 marks it as the user's own group: the
 * title action then opens the group name screen instead of leaving the group, and the member
 * request asks for groupType 1 instead of 0. Member data comes from GroupMemberListTask and is
 * pushed into the grid adapter. Tapping a member opens their info; a long press offers removal,
 * which sends the quit request with that member's id and reloads the list on success.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.SchoolApp;
import com.ralsarex.mobile72.ah.hs.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.hs.data.adapter.MyGridViewAdapter;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.ClazzWorkContact;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.ClazzWorkContactGroup;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.GroupMemberList;
import com.ralsarex.mobile72.ah.hs.fragment.main.ContactsFragment;
import com.ralsarex.mobile72.ah.hs.task.clazzwork.GroupMemberListTask;
import com.ralsarex.mobile72.ah.hs.task.clazzwork.QuiteGroupTask;
import com.ralsarex.mobile72.ah.hs.task.network.RequestUtils;
import com.ralsarex.mobile72.ah.hs.widget.MyDialog;

import java.util.ArrayList;
import java.util.List;

public class ContactsGroupMembersActivity extends SchoolActivity {
    private GridView gridView;
    private Button to_chat;
    private MyGridViewAdapter adapter;
    private LinearLayout title_left;
    private TextView title_right;
    /**
     * Holds whichever quit or removal request was started last; both share this field, so
     * onDestroy can stop only the most recent one.
     */
    private QuiteGroupTask quitGroupTask;
    private ClazzWorkContactGroup group;
    private GroupMemberListTask groupMemberListTask;
    /**
     * Members currently shown; the click handlers index it by grid position, and each non-empty
     * load replaces it.
     */
    List<ClazzWorkContact> memberList;
    private MyDialog mDialog;
    private boolean isMyGroup = false;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_group_members);
        memberList = new ArrayList<ClazzWorkContact>();
        
        // Must run first, because the top bar, the chat button and the member request all read
        // group and isMyGroup.
        initViewIntentData();
        initTopBar();
        initView();
        init();
    }
    private void initView() {
        
        to_chat = (Button)findViewById(R.id.to_chat);
        to_chat.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Passes the group's id, name and role from the intent extra on to the chat
                // screen.
                Intent intent = NewChatActivity.getIntent(ContactsGroupMembersActivity.this, group.group_id, group.group_name, group.role);
                startActivity(intent);
            }
        });
    }
    private void initViewIntentData() {
        // The caller must supply a ClazzWorkContactGroup under "group"; group is used unchecked
        // from here on.
        group = (ClazzWorkContactGroup)getIntent().getSerializableExtra("group");
        // role is compared as text, so only a value whose string form is exactly 1000 counts as
        // the user's own group.
        if("1000".equals(String.valueOf(group.role))){
            isMyGroup = true;
            
        }else{
            isMyGroup = false;
        }
        
        
    }
    private void initTopBar() {
        title_left = (LinearLayout)findViewById(R.id.title_left);
        title_right = (TextView)findViewById(R.id.title_right);
        if(isMyGroup){
            title_right.setText("群名片设置");
        }else{
            title_right.setText("退出群组");
        }
        title_left.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        title_right.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                //退出群组按钮
                if(isMyGroup){
                    //群名片设置界面
                    startActivity(new Intent(ContactsGroupMembersActivity.this, ContactsSaveGroupNameActivity.class).putExtra("g_id", String.valueOf(group.group_id)));
                }else{
                 // On success this screen stays open and its member list is not reloaded.
                 quitGroup(String.valueOf(group.group_id));
                }
                
            }
        });
    }
    private void quitGroup(String group_id) {
    
        quitGroupTask = new QuiteGroupTask(RequestUtils.creatQuitGroupParams(group_id, "")) {

            @Override
            protected void onFailed(Exception e) {
              Toast.makeText(ContactsGroupMembersActivity.this, "退群失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onSucceed(com.ralsarex.mobile72.ah.hs.data.Result result) {

                // 将点击之前的页面置为标注，下次进入自动刷新
                SchoolApp.getInstance().pullact();
                Toast.makeText(ContactsGroupMembersActivity.this, "退群成功", Toast.LENGTH_SHORT).show();

            }
        };
        quitGroupTask.execute();
    }
    
    private void kickMember(String group_id, final String user_id) {
        
        // Sends the same request as leaving the group, but passes the member's id as the second
        // argument instead of an empty string.
        quitGroupTask = new QuiteGroupTask(RequestUtils.creatQuitGroupParams(group_id, user_id)) {

            @Override
            protected void onFailed(Exception e) {
              dismissDialog(ContactsFragment.WaitDialog.class);
              Toast.makeText(getApplicationContext(), "移除失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onSucceed(com.ralsarex.mobile72.ah.hs.data.Result result) {
                dismissDialog(ContactsFragment.WaitDialog.class);
                //重新加载列表
                loadMember(String.valueOf(group.group_id), String.valueOf(group.role));
                Toast.makeText(getApplicationContext(), "移除成功", Toast.LENGTH_SHORT).show();
            }
        };
        quitGroupTask.execute();
    }
    private void init() {
        
        gridView = (GridView)findViewById(R.id.grid_view);
        adapter = new MyGridViewAdapter(this, memberList);
        
        gridView.setAdapter(adapter);
        
        loadMember(String.valueOf(group.group_id), String.valueOf(group.role));
        
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //用户信息界面,需要参数所在的哪个群,个人的身份 // 1000-顶级管理员 100-普通管理员 10-普通成员

                if(getAccount().getUserId() == memberList.get(position).userid){
                    Toast.makeText(ContactsGroupMembersActivity.this, "不能选择自己", Toast.LENGTH_SHORT).show();
                }else{
                    // The selected ClazzWorkContact itself is passed as the extra, so it has to be
                    // Serializable or Parcelable for this putExtra overload.
                    startActivity(new Intent(ContactsGroupMembersActivity.this, ContactsMemberInfoActivity.class).putExtra("member", memberList.get(position)));
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int position,
                    long id) {
                // A long press on one's own entry only shows a notice; true is returned in both
                // branches, so the press is consumed.
                if(getAccount().getUserId() == memberList.get(position).userid){
                    Toast.makeText(ContactsGroupMembersActivity.this, "不能删除自己", Toast.LENGTH_SHORT).show();
                }else{
                    //群成员长按群组技术请求删除此用户
                    initMyDailog(group, String.valueOf(memberList.get(position).userid));
                }
                return true;
            }
        });
    }
    private void initMyDailog(final ClazzWorkContactGroup item, final String user_id) {
        // The dialog shows the group name as its message, not the member's name.
        mDialog = new MyDialog(this, "消息", item.group_name, "从群组移除", "取消");
        mDialog.show();
        mDialog.positive.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                //执行请求的任务
                showDialog(ContactsFragment.WaitDialog.class);
                kickMember(String.valueOf(item.group_id), user_id);      
            }
        });
        mDialog.negative.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mDialog.dismiss();      
            }
        });
    }
    
    private void loadMember(String group_id, String role) {
        
        // Both callbacks below close the wait dialog opened here.
        showDialog(ContactsFragment.WaitDialog.class);
        //1-获取我的群组成员groupType     0-获取其它群组成员groupType    分别设置两个参数
        String groupType;
        if(isMyGroup){
            groupType = "1";
        }else{
            groupType = "0";
        }
        groupMemberListTask = new GroupMemberListTask(RequestUtils.createGroupMemberListParams(group_id, groupType)) {

            @Override
            protected void onFailed(Exception e) {
              dismissDialog(ContactsFragment.WaitDialog.class);
              Toast.makeText(ContactsGroupMembersActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onSucceed(GroupMemberList result) {
              super.onSucceed(result);
              dismissDialog(ContactsFragment.WaitDialog.class);
              if(result != null){
                  // A null or empty list leaves the previous members on screen and only shows a
                  // notice.
                  if(result.list != null && result.list.size() != 0){
                      memberList.clear();
                      // memberList now refers to the server list, the same one handed to the
                      // adapter, so grid positions index it directly.
                      memberList = result.list;
                      adapter.setIMFriendsDatas(result.list);
                  }else{
                      Toast.makeText(ContactsGroupMembersActivity.this, "没有用户", Toast.LENGTH_SHORT).show();
                  }  
              }else{
                  Toast.makeText(ContactsGroupMembersActivity.this, "没有用户", Toast.LENGTH_SHORT).show();
              }
            }
        };
        groupMemberListTask.execute();
    }
    @Override
    protected void onDestroy() {
        
        // A pending member list, quit or removal request is stopped along with the screen.
        if (groupMemberListTask != null) {
            groupMemberListTask.stop(true);
        }
        if (quitGroupTask != null) {
            quitGroupTask.stop(true);
        }
        
        super.onDestroy();
    }
    
    
    
}
