/*
 * Shows the signed-in user's profile (name, avatar, sex, points) and lets the user pick the
 * current class from a spinner, writing that choice into the account. onCreate binds the views and
 * listeners, then initData fetches the profile and saves it to the user file under getFilesDir().
 * The page is filled only later, when onUpdate receives code 58 with success and calls initView.
 * initView reads that file, then loadUserClass and initSpinner build the class list from the
 * account. If the account has never synced its classes, a class request is sent instead, and
 * SaveTask stores the reply and rebuilds the list and spinner.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.hs.data.Account;
import com.ralsarex.mobile72.ah.hs.data.BaseData;
import com.ralsarex.mobile72.ah.hs.data.ListTeacherClass;
import com.ralsarex.mobile72.ah.hs.data.ParentClass;
import com.ralsarex.mobile72.ah.hs.data.TeacherClass;
import com.ralsarex.mobile72.ah.hs.data.adapter.MyAdapter;
import com.ralsarex.mobile72.ah.hs.task.network.GetUserInfoTask;
import com.ralsarex.mobile72.ah.hs.task.network.RequestUtils;
import com.ralsarex.mobile72.ah.hs.utils.FileUtil;
import com.ralsarex.mobile72.ah.hs.utils.ImageUtils;
import com.ralsarex.mobile72.ah.hs.utils.L;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class UserInfoActivity extends SchoolActivity{
    
    private static int hour=1*60*60*1000;
    RelativeLayout r3;
    RelativeLayout r4;
    RelativeLayout r5;
    RelativeLayout r6;
    RelativeLayout r_parent;
    TextView p_classname;
    TextView name_tv;
    private Animation mRotateUpAnima;

    private Animation mRotateDownAnima;

    private PopupWindow.OnDismissListener mOnDismiss = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {

        }
    };
    
    TextView tv_school;
    
    TextView tv_grade;
    
    ImageView iv_photo;
    
    Spinner spinner;
    
    TextView tv_sex;
    
    TextView tv_jifen;
    
    RelativeLayout r_jifen;
    
    /**
     * Spinner entries, filled by loadUserClass and handed to a new MyAdapter in initSpinner;
     * spinner positions index this list.
     */
    List<MyAdapter.UserClass> userClass;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        setTitleInfo(R.string.pers_info);
        r3=(RelativeLayout) findViewById(R.id.r3);
        r4=(RelativeLayout) findViewById(R.id.r4);
        r5=(RelativeLayout) findViewById(R.id.r5);
        r6=(RelativeLayout) findViewById(R.id.r6);
        r_parent=(RelativeLayout) findViewById(R.id.r_parent);
        p_classname=(TextView) findViewById(R.id.p_classname);
        name_tv=(TextView) findViewById(R.id.name_tv);
        // The account name is shown at once, while the rest of the page waits for the profile
        // reply.
        name_tv.setText(getAccount().getUserName().toString());
        mRotateUpAnima = AnimationUtils.loadAnimation(this, R.anim.arrow_up);
        mRotateDownAnima = AnimationUtils.loadAnimation(this, R.anim.arrow_down);
        int width = (int) getResources().getDimension(R.dimen.popup_window_width);
        r_jifen = (RelativeLayout)findViewById(R.id.r7);
        tv_sex=(TextView) findViewById(R.id.sex);
        tv_grade=(TextView) findViewById(R.id.grade);
        tv_school=(TextView) findViewById(R.id.school) ;
        tv_jifen=(TextView) findViewById(R.id.jifen);
        iv_photo=(ImageView) findViewById(R.id.photo);
        spinner=(Spinner) findViewById(R.id.spinner);
        userClass=new ArrayList<MyAdapter.UserClass>();
        // The grade text, the school text and the parent row all open the spinner's dropdown, so
        // tapping the shown class text acts like tapping the spinner.
        tv_grade.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                spinner.performClick();
            }
        });
        tv_school.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                spinner.performClick();
            }
        });
        r_parent.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                spinner.performClick();
            }
        });
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
                Account account=getAccount();
                account.setClassId(userClass.get(position).id);
                account.setClassName(userClass.get(position).name);
                if(isTeacher()){
                    tv_grade.setText(userClass.get(position).name.split("-")[1]);
                    tv_school.setText(userClass.get(position).name.split("-")[0]);
                }else{
                    tv_grade.setText(userClass.get(position).name.split("-")[1]);
                    tv_school.setText(userClass.get(position).name.split("-")[0]);
                    p_classname.setText(userClass.get(position).child);
                }
                
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                
            }});
        // Loads the profile over the network; avatar, sex and points stay unfilled until the
        // result comes back through onUpdate.
        initData();
    }

    /**
     * 更新用户信息
     */
    private void initData() {
        // On success the user is saved to a file rather than shown directly, and a result is
        // posted through the task manager, so the page is drawn from the saved copy.
        GetUserInfoTask getUserInfo=new GetUserInfoTask(RequestUtils.createLoginClazzWorkParams("")){

            @Override
            protected void onFailed(Exception e) {
                L.e(this, "GetUserInfoTask is fail");
                L.e(this, e);
                // Failure only logs and shows a toast; the page stays unfilled and nothing
                // retries.
                Toast.makeText(UserInfoActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onSucceed(com.ralsarex.mobile72.ah.hs.data.User result) {
                L.e(this, "GetUserInfoTask is success");
                FileUtil.saveUser(result,getFilesDir()+"/user");
                getTaskManager().updateResult(UPLOAD_AVATAR, null, true);
            }};
        getUserInfo.execute();
    }

    private void initView() {
        System.out.println("initView..........");
        // Clearing the memory and disc caches makes displayAvatar load the image again rather than
        // reuse a cached copy for the same URL.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiscCache();
        // Reads back the profile that initData saved; when loadUser returns null, the avatar, sex
        // and points are left as they are.
        com.ralsarex.mobile72.ah.hs.data.User mUser = FileUtil.loadUser(getFilesDir() + "/user");
        if (null != mUser) {
            ImageUtils.displayAvatar(mUser.profile_url, iv_photo,mUser.type);
        }
         // The class list must be rebuilt before initSpinner, which installs an adapter over it
         // and selects the account's saved class.
         loadUserClass();
        initSpinner();
        if(mUser!=null){
            ImageUtils.displayAvatar(mUser.profile_url, iv_photo,mUser.type);
            tv_sex.setText(mUser.sex);
            mUser.toString();
        }
        // Teachers get the points row, filled only when integral is present; for all other users
        // row r3 is hidden.
        if(isTeacher()){
            r_jifen.setVisibility(View.VISIBLE);
            if(mUser!=null && mUser.integral!=null){
                tv_jifen.setText(mUser.integral);
            }
            
        }else{
            r3.setVisibility(View.GONE);
            
        }
        iv_photo.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                sendToAvatarSettingActivity();
            }

        });
        

    }

    /**
     * Selects the entry whose full name equals the account's saved class name, then shows its
     * school and grade, and the child's name for parents. The loop does not stop at a match, so
     * with duplicate names the last match sets the texts; with no saved name or no match, the
     * spinner keeps its current position.
     */
    private void initSpinner() {
        System.out.println("initSpinner..........");
        MyAdapter mAdapter=new MyAdapter(this, userClass);
        spinner.setAdapter(mAdapter);
        if(getAccount().getClassName()!=null){
            for(int i=0;i<userClass.size();i++){
                if(getAccount().getClassName().equals(userClass.get(i).name)){
                    spinner.setSelection(i);
                    if(!isTeacher()){
                        p_classname.setText(userClass.get(i).child);
                    }
                    tv_grade.setText(userClass.get(i).name.split("-")[1]);
                    tv_school.setText(userClass.get(i).name.split("-")[0]);
                }
            }
        }
    }

    /**
     * 同步班级列表数据
     */
    private void syncTeacherClass() {
        mTaskManager.getTeacherClass();
    }

    /**
     * Rebuilds userClass from the account for teachers or parents and leaves it empty for other
     * users. Both branches check getLastSyncTeacherClass: zero means the classes were never saved,
     * so the list stays empty and a class request is sent, whose reply reaches SaveTask, which
     * calls this method again. Each entry's clazzname is the third '-' part of its name (C for
     * A-B-C), so names need at least two dashes.
     */
    private void loadUserClass() {
        userClass.clear();
        if (isTeacher()) {
            r4.setVisibility(View.VISIBLE);
            r5.setVisibility(View.VISIBLE);
            r6.setVisibility(View.VISIBLE);
            r_parent.setVisibility(View.GONE);
            if (getAccount().getLastSyncTeacherClass() == 0) {
                syncTeacherClass();
            } else {
                TeacherClass[] teacherClass = getAccount().getTeacherClass();
                for (TeacherClass tc : teacherClass) {
                    System.out.println(tc.getName());
                    MyAdapter.UserClass uc=new MyAdapter.UserClass();
                    uc.id=tc.getId();
                    uc.name=tc.getName();
                    uc.teacher=true;
                    uc.clazzname=tc.getName().split("-")[2];
                    userClass.add(uc);
                }

            }
        } else if (isParent()) {
            r_parent.setVisibility(View.VISIBLE);
            tv_grade.setClickable(false);
            tv_school.setClickable(false);
            spinner.setClickable(false);
            if (getAccount().getLastSyncTeacherClass() == 0) {
                syncTeacherClass();
            } else {
                ParentClass[] parentClass = getAccount().getParentClass();
                for (ParentClass tc : parentClass) {
                    MyAdapter.UserClass uc=new MyAdapter.UserClass();
                    uc.id=tc.getClassId();
                    uc.name=tc.getClassName();
                    uc.child=tc.getChildName();
                    uc.teacher=false;
                    uc.clazzname=tc.getClassName().split("-")[2];
                    userClass.add(uc);
                }
            }
        }
    }
    
    private void sendToAvatarSettingActivity() {
        showChoseImageDialog();
    }
    
    private void showChoseImageDialog() {
        // Chooser entries come from the takePhoto_method array, and the chosen index travels as
        // the type extra.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,getResources().getStringArray(R.array.takePhoto_method));
        new AlertDialog.Builder(this)
        .setTitle(R.string.avatar_up)
        .setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent("com.ralsarex.mobile72.ah.hs.photo.avatar");
                intent.putExtra("type", which);
                // Only indexes 0 and 1 start the implicit avatar-photo action, with request code
                // 2; any other entry closes the dialog and does nothing.
                switch (which) {
                    case 0:
                    case 1:
                        startActivityForResult(intent,2);
                        break;
                    default:
                        break;
                }

            }
        }).create().show();
    }
    @Override
    public void onUpdate(int what, BaseData data, boolean successed) {
        Log.e("***********", "onUpdate==========="+what);
        switch (what) {
            // Class list reply: on success the data goes to SaveTask, and on failure nothing
            // happens.
            case GET_TEACHER_CLASS:
                if (successed) {
                    onGetTeacherClassSucced(data);
                } else {
                    onGetTeacherClassFail();
                }
                break;

            // Code 58 with success builds the page through initView; on failure, onRequestFail
            // receives the data.
            case 58:
                if (successed) {
                    initView();
                } else {
                    onRequestFail(data);
                }
            default:
                break;
        }
    }

    private void onGetTeacherClassSucced(BaseData data) {
        // Data for GET_TEACHER_CLASS is cast to ListTeacherClass, and storing it runs in SaveTask
        // off the main thread.
        ListTeacherClass list = (ListTeacherClass) data;
        new SaveTask(list.getTeacherClass()).execute(new Void[0]);
    }
    
    /**
     * Stores the fetched classes in the background, then refreshes the class views on the main
     * thread. doInBackground inserts the list under the account name; only when that succeeds does
     * it record the current time as the class sync time and call the account manager's sync.
     * onPostExecute rebuilds the class views only on success.
     */
    private class SaveTask extends AsyncTask<Void, Void, Boolean> {

        private List<TeacherClass> list;
        public SaveTask(List<TeacherClass> list) {
            this.list = list;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean succed = mDataSource.insertTeacherClass(getAccount()
                    .getAccountName(), list);
            if (succed) {

                mDataSource.updateAccountSyncTeacherClassTime(getAccount()
                        .getAccountName(), System.currentTimeMillis());
                mAccountManager.sync(false);
            }
            return succed;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // loadUserClass reads the classes from getAccount() and uses them only once the
            // account's sync time is nonzero; while it is still zero, another class request is
            // sent.
            if (result) {
               loadUserClass();
               initSpinner();
            }
        }
    }
    
    private void onGetTeacherClassFail() {
        
    }
}
