/*
 * Drives the sign-in screen. It fills the fields from stored accounts, offers a popup of earlier
 * accounts, and sends the credentials to the task manager. The result comes back through onUpdate.
 * On success it writes the account row and starts a second login for class work, and that task's
 * callbacks later add IM data to the same row, fetch contact groups and log into the chat service.
 * mLoginResult, mAccountName and mAccountPassword are set before these callbacks run and are read
 * by all of them. The static FROM_ACTION, set by start(), is read and reset by the next onResume.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.hs.NetVclass;
import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.SchoolApp;
import com.ralsarex.mobile72.ah.hs.activity.base.DecorTitleActivity;
import com.ralsarex.mobile72.ah.hs.data.Account;
import com.ralsarex.mobile72.ah.hs.data.BaseData;
import com.ralsarex.mobile72.ah.hs.data.LoginResult;
import com.ralsarex.mobile72.ah.hs.data.ParentClass;
import com.ralsarex.mobile72.ah.hs.data.adapter.ListDataAdapter;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.ClazzWorkContact;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.ClazzWorkContactGroup;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.CommonRet;
import com.ralsarex.mobile72.ah.hs.datasource.DataSource;
import com.ralsarex.mobile72.ah.hs.fragment.dialog.ProgressDialogFragment;
import com.ralsarex.mobile72.ah.hs.im.ChatNotifyUtils;
import com.ralsarex.mobile72.ah.hs.task.clazzwork.GetGroupTask;
import com.ralsarex.mobile72.ah.hs.task.clazzwork.LoginTask;
import com.ralsarex.mobile72.ah.hs.task.network.RequestUtils;
import com.ralsarex.mobile72.ah.hs.utils.ArrayUtils;
import com.ralsarex.mobile72.ah.hs.utils.L;
import com.ralsarex.mobile72.ah.hs.utils.StringUtil;
import com.ralsarex.mobile72.ah.hs.utils.UIUtilities;
import com.ralsarex.mobile72.ah.hs.utils.Utilities;
import com.ralsarex.mobile72.ah.hs.widget.IGetView;
import com.ralsarex.mobile72.ah.hs.widget.ListPopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class LoginActivity extends DecorTitleActivity {

    /**
     * Assigned only in onUpdate when the LOGIN request succeeds, and null until then;
     * onLoginSucceed, loginClassWork and their callbacks all dereference it, so they must run only
     * after that assignment.
     */
    private LoginResult mLoginResult = null;
    
    /**
     * Value for start() that opens the screen without auto-login; it also resets FROM_ACTION after
     * an auto-login has been scheduled.
     */
    public static int ACTION_DEFAULT = 0;
            
    /**
     * Value for start() that makes the next onResume schedule an automatic login.
     */
    public static int ACTION_AUTO = 100;
    
    private EditText mUsernameEdit;
    
    private EditText mPasswordEdit;
    
    private CheckBox mRemeberPwdCk;
    
    private ListPopupWindow mPopWindow;
    
    private ListDataAdapter<Account> mAdapter;
    
    /**
     * Captured from the username field when login() runs; later callbacks save this copy, not the
     * live field text.
     */
    private String mAccountName;
    
    /**
     * Captured with mAccountName; it is stored only when the remember checkbox is ticked,
     * otherwise an empty string is stored.
     */
    private String mAccountPassword;
    
    /**
     * 0-默认 100-自动登录
     */
    private static int FROM_ACTION = ACTION_DEFAULT;
    
    /**
     * The mode goes into a static field rather than an Intent extra, so it is shared by every
     * instance and is consumed by whichever onResume runs next.
     */
    public static void start(Context context, int from) {
        Intent i = new Intent(context, LoginActivity.class);
        FROM_ACTION = from;
        context.startActivity(i);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume so the popup reflects deletions and new logins; it also runs before
        // the auto-login check, so the fields are filled in before the delayed check reads them.
        loadHistoryAccounts();
        if(FROM_ACTION == ACTION_AUTO) {//自动登录
            startAutoLogin();
            // Reset right after scheduling, so returning to this screen later does not trigger
            // another automatic login.
            FROM_ACTION = ACTION_DEFAULT;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.login);
        mUsernameEdit = (EditText) findViewById(R.id.input_username);
        mUsernameEdit.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // The listener reads mPasswordEdit, which is assigned just below; nothing changes
                // the username text in between, so it is set before the first callback.
                if (mUsernameEdit.getText().toString().length() < 1) {
                    mPasswordEdit.setText(""); //当账号为空时，清空之前存储的密码
                }
            }
        });
        mPasswordEdit = (EditText) findViewById(R.id.input_password);
        mPasswordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only an unspecified IME action is consumed here, and it just hides the keyboard;
                // it does not start a login, and other actions return false so the default
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    hideKeyboard(mPasswordEdit.getWindowToken());
                    handled = true;
                }
                return handled;
            }
        });
        TextView forgetPwdLink = (TextView) findViewById(R.id.reset_password_link);
        forgetPwdLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToForgetPasswordActivity();
            }
        });
        findViewById(R.id.show_history_accounts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHistoryAccounts();
            }
        });
        Button loginButton = (Button) findViewById(R.id.login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                login();
            }
        });
        mRemeberPwdCk = (CheckBox) findViewById(R.id.remeber_password_checkbox);
    }
    
    private void sendToForgetPasswordActivity() {
        startActivity(new Intent(this, ResetPasswordActivity.class));
    }
    
    /**
     * mPopWindow is null when no accounts are stored, so the button then does nothing; otherwise
     * each tap toggles the popup.
     */
    private void showHistoryAccounts() {
        if(mPopWindow != null){
            if (!mPopWindow.isShowing()) {
                mPopWindow.show();
            } else {
                mPopWindow.dismiss();
            }
        }
    }
    
    /**
     * The Handler is created in onResume on the UI thread, so the check runs there one second
     * later. It calls login() only when the remember box is ticked and both fields are non-empty,
     * which loadHistoryAccounts arranges for a remembered account.
     */
    private void startAutoLogin(){ 
        Handler handler = new Handler();
        handler.postDelayed(new Runnable(){
            
            public void run() {
                if(mRemeberPwdCk.isChecked())
                    if(mUsernameEdit.getText().toString() != null && !("".equals(mUsernameEdit.getText().toString())))
                        if(mPasswordEdit.getText().toString() != null && !("".equals(mPasswordEdit.getText().toString())))                    
                        login();
            }
            
        }, 1*1000);
    }
   
    private void loadHistoryAccounts(){
        // Accounts are treated as ordered oldest to newest, so the last element fills the form;
        // with two stored accounts, accounts[1] is shown.
        Account [] accounts= this.mDataSource.getAccounts();
        //默认显示最后登录的帐号
        if(accounts.length>0)
            updateWidget(accounts[accounts.length-1]);
        if(accounts.length>0){
            // Builds the adapter from a fresh getAccounts call. The popup is created once and
            // reused, and its anchor, adapter and listener are reset on every reload.
            mAdapter = ListDataAdapter.createAdapter(this.mDataSource.getAccounts(),mGetView);
            if(this.mPopWindow == null)
                mPopWindow = new ListPopupWindow(this);
            this.mPopWindow.setAnchorView(mUsernameEdit);
            this.mPopWindow.setAdapter(mAdapter);
            this.mPopWindow.setModal(true);
            this.mPopWindow.setVerticalOffset(6);
            this.mPopWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
                    updateWidget(mAdapter.getItem(position));
                    mPopWindow.dismiss();
                }
            });
        }else{
            // Clearing the popup once the last account is deleted turns the history button into a
            // no-op.
            this.mPopWindow = null;
        }
    }
    
    /**
     * The password field is written only when remember equals 1; otherwise only the checkbox is
     * cleared, and the password field keeps its current text.
     */
    private void updateWidget(Account account){
        mUsernameEdit.setText(account.getAccountName());
        if(account.getRemember()==1){//如果记住密码
            mPasswordEdit.setText(account.getAccountPassword());
            mRemeberPwdCk.setChecked(true);
        }else{
            mRemeberPwdCk.setChecked(false);
        }
    }
    
    /**
     * Reuses convertView when possible. The delete listener is set again on every bind, so a
     * recycled row always deletes the account it currently shows.
     */
    private IGetView mGetView = new IGetView(){

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                convertView = LayoutInflater.from((LoginActivity.this)).inflate(R.layout.account_item, parent,false);
            }
            final Account account = mAdapter.getItem(position);
            TextView nameView = (TextView) convertView.findViewById(R.id.account_name);
            nameView.setText(account.getAccountName());
            View delView = convertView.findViewById(R.id.delete_account);
            delView.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    deleteAccount(account.getAccountName());
                }
            });
            return convertView;
        }
    
    };
    
    /**
     * Only reachable from a popup row, so mPopWindow is non-null here. The reload then rebuilds
     * the adapter, or sets the popup to null if that was the last account.
     */
    private void deleteAccount(String accountName){
        this.mDataSource.deleteAccount(accountName);
        this.mPopWindow.dismiss();
        loadHistoryAccounts();
    }
    
    /**
     * Both fields must be non-empty or only a toast is shown. The progress dialog opens before the
     * request, and the outcome arrives in onUpdate under LOGIN.
     */
    private void login() {
        mAccountName = mUsernameEdit.getEditableText().toString();
        mAccountPassword = mPasswordEdit.getEditableText().toString();
        if (TextUtils.isEmpty(mAccountName) || TextUtils.isEmpty(mAccountPassword)) {
            UIUtilities.showToast(this, R.string.empty_username_password);
            return;
        }
        showDialog(LoginingDialog.class);
        startLogin(mAccountName,mAccountPassword);
    }
    
    /**
     * Hides the keyboard of whichever field has focus and records an analytics event. It then
     * passes the literal 0, device model, SDK, IMEI and the formatted current time along with the
     * credentials.
     */
    private void startLogin(String username, String password) {
        if(mUsernameEdit.isFocused()) {
            hideKeyboard(mUsernameEdit.getWindowToken());
        }
        if(mPasswordEdit.isFocused()) {
            hideKeyboard(mPasswordEdit.getWindowToken());
        }
        MobclickAgent.onEvent(this, "login");
        getTaskManager().login(username,password,0,Utilities.model(),Utilities.sdk(),Utilities.getIMEI(this),Utilities.formatNow(null));
    }
    /**
     * Holds the class-work login task most recently started by loginClassWork.
     */
    LoginTask loginTask;
    /**
     * Saves the platform login result as the new default account row, then calls loginClassWork
     * and finally sendToMainActivity, which finishes this activity.
     */
    private void onLoginSucceed() {
        L.d(this,"onLoginSucceed");
        SchoolApp.IS_PUBLIC = (mLoginResult.getIs_public()==1);
        NetVclass.GRADE = mLoginResult.getGrade();
        ContentValues cv = new ContentValues();
        cv.put("account_name", mAccountName);
        boolean remeberPassword = mRemeberPwdCk.isChecked();
        cv.put("account_password", remeberPassword ? mAccountPassword : "");
        if(remeberPassword){
            cv.put("remember", 1);
        }else{
            cv.put("remember", 0);
        }
        DataSource dataSource = getDataSource();
        cv.put("user_name", mLoginResult.getName());
        cv.put("user_type", mLoginResult.getType());
        cv.put("sign", mLoginResult.getSign());
        cv.put("xxt_access_token", mLoginResult.getAccessToken());
        cv.put("flag_is_default", 1);
        cv.put("last_login_date", System.currentTimeMillis());

        // Type 3 takes class and user id from the first parent-class entry and caches the whole
        // list. Type 1 uses the result's own fields. Any other type leaves these three columns out
        // of the row.
        if (mLoginResult.getType() == 3) {
            ParentClass firstPc = ArrayUtils.first(mLoginResult.getParentClassList());                
            cv.put("current_class_id", firstPc.getClassId());
            cv.put("current_class_name", firstPc.getClassName());
            cv.put("user_id", firstPc.getChildId());
            
            // 家长登录时缓存所有班级到数据库
            dataSource.insertParentClass(mAccountName, mLoginResult.getParentClassList());
        } else if (mLoginResult.getType() == 1) {//教师登录
            cv.put("current_class_id", mLoginResult.getClassId());
            cv.put("current_class_name", mLoginResult.getClassName());
            cv.put("user_id", mLoginResult.getId());
        }
        // Clearing the old default before inserting leaves the new row as the only one with
        // flag_is_default set to 1.
        dataSource.clearDefaultAccount();
        dataSource.addAccount(cv);
        
        getAccountManager().sync(true);
        loginClassWork();
        sendToMainActivity();
    }
    
    /**
     * The class-work user id is the numeric id as text for type 1, the account name for type 3,
     * and an empty string for any other type.
     */
    private void loginClassWork() {
        int userType = mLoginResult.getType();
        String userid = "";
        if (userType == 1) {
            userid = String.valueOf(mLoginResult.getId());
        } else if (userType == 3) {
            userid = mAccountName;
        }
        loginTask = new LoginTask(RequestUtils.createLoginClazzWorkParams(userid)) {

            @Override
            protected void onFailed(Exception e) {
                // On failure only the dialog is closed; the account row written by onLoginSucceed
                // stays.
                dismissDialog(LoginingDialog.class);
                L.w(this, "API/LoginTask  error");
            }

            @Override
            protected void onSucceed(final com.ralsarex.mobile72.ah.hs.data.clazzwork.LoginResult result) {
                // Rebuilds the row values as in onLoginSucceed and adds the IM token. The IM id is
                // added only when shequUser is present. Sign is not included, so the update keeps
                // the value stored earlier.
                super.onSucceed(result);
                DataSource dataSource = getDataSource();
                ContentValues cv = new ContentValues();
                cv.put("account_name", mAccountName);
                boolean remeberPassword = mRemeberPwdCk.isChecked();
                cv.put("account_password", remeberPassword ? mAccountPassword : "");
                if(remeberPassword){
                    cv.put("remember", 1);
                }else{
                    cv.put("remember", 0);
                }
                cv.put("user_name", mLoginResult.getName());
                cv.put("im_token", result.token);
                if(result.shequUser != null)
                    cv.put("im_id", result.shequUser.id);
                cv.put("user_type", mLoginResult.getType());
                cv.put("xxt_access_token", mLoginResult.getAccessToken());
                cv.put("flag_is_default", 1);
                cv.put("last_login_date", System.currentTimeMillis());
                if (mLoginResult.getType() == 3) {
                    ParentClass firstPc = ArrayUtils.first(mLoginResult.getParentClassList());                
                    cv.put("current_class_id", firstPc.getClassId());
                    cv.put("current_class_name", firstPc.getClassName());
                    cv.put("user_id", firstPc.getChildId());

                    // 家长登录时缓存所有班级到数据库
                    dataSource.insertParentClass(mAccountName, mLoginResult.getParentClassList());
                } else if (mLoginResult.getType() == 1) {//教师登录
                    cv.put("current_class_id", mLoginResult.getClassId());
                    cv.put("current_class_name", mLoginResult.getClassName());
                    cv.put("user_id", mLoginResult.getId());
                }
                // The row already exists from onLoginSucceed, so it is updated in place by
                // account_name rather than inserted again, after clearing the default flag on all
                // accounts.
                dataSource.clearDefaultAccount();
                dataSource.getDb().update("account", cv, "account_name =?", new String[] { mAccountName });
                getAccountManager().sync(true);

                ChatNotifyUtils.setDefaultSettings(LoginActivity.this, mAccountName);
                // Fetches contact groups with an empty first and third argument and "0" as the
                // second. On both success and failure it logs into IM when the token is non-empty
                // and closes the dialog; only success stores the contacts under the account name.
                GetGroupTask getGroupTask = new GetGroupTask(RequestUtils.createGetGroupParams("", String.valueOf(0), "")) {

                    @Override
                    protected void onFailed(Exception e) {
                        System.out.println("============");
                        if (!TextUtils.isEmpty(result.token)) {
                            loginIm(result.token, "", 1);
                        }
                        dismissDialog(LoginingDialog.class);
                    }

                    @Override
                    protected void onSucceed(CommonRet<List<ClazzWorkContactGroup>> data) {
                        mDataSource.insertContact(mAccountName, data.list);

                        if (!TextUtils.isEmpty(result.token)) {
                            loginIm(result.token, "", 1);
                        }
                        dismissDialog(LoginingDialog.class);
                    }
                };
                getGroupTask.execute();
            }
        };
        loginTask.execute();
    }
    
    /**
     * Hands the groups to SaveCornetRelations so the short-number table is rebuilt off the UI
     * thread.
     */
    private void savelocalsCornetRelations(List<ClazzWorkContactGroup> data){
        L.d(this, "loadCornetRelations");
        new SaveCornetRelations(data).execute();
    }
    private void sendToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("login", true);
        startActivity(intent);
        finish();
    }
    
    /**
     * The call waits until the app's chat service is connected. Callers pass the IM token as the
     * first argument. A RemoteException is only printed, so the screen gets no sign of a failed IM
     * login.
     */
    private void loginIm(final String name, final String userName, final int userType){
        SchoolApp.getInstance().callWhenServiceConnected(new Runnable() {

            @Override
            public void run() {
                try {
                    SchoolApp.getInstance().getChatService().login(name,userName,userType);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Rebuilds the short-number table in the background. The table is cleared first, then one row
     * is inserted for each type-0 group whose member has a non-empty short_dn. Group members are
     * cast to ClazzWorkContact in that case.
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
            mDataSource.clearCornetRelation();
            for (ClazzWorkContactGroup group : data) {
                if (group.type == 0) {
                    ClazzWorkContact contact = (ClazzWorkContact) group.group_members;
                    if (!StringUtil.isNullOrEmpty(contact.short_dn))
                        mDataSource.insertCornetRelational(contact.short_dn, contact.name,contact.type,group.group_name);
                }
            }
            // Always reports true; onPostExecute ignores the value.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
        }
    }

    /**
     * Closes the progress dialog before handing the failed result to the shared request-failure
     * handling in the base class.
     */
    private void loginFailed(BaseData data) {
        L.e(this, "loginFailed");
        dismissDialog(LoginingDialog.class);
        onRequestFail(data);
    }
    
    /**
     * Always returns true.
     */
    private boolean isAllowLogin() {
        boolean allowLogin = true;
        mLoginResult.getType();
        return allowLogin;
    }

    @Override
    public void onUpdate(int what, BaseData result, boolean successed) {
        switch (what) {
            case LOGIN:
                if (successed) {
                    mLoginResult = (LoginResult) result;
                    onLoginSucceed();
                } else {
                    loginFailed(result);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
    
    /**
     * Progress dialog shown while a login is in flight; it is closed by the failure paths and by
     * the group-fetch callbacks.
     */
    public static class LoginingDialog extends ProgressDialogFragment {
        @Override
        protected String getMessage() {
            return getString(R.string.logining);
        }

        @Override
        protected void onCancel() {
            mTaskManager.stopAll();
        }
    }
}
