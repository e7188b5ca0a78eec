/*
 * Application object that builds the data layer, the account state and the task runner once per
 * process, binds the chat service, and tracks every live screen through lifecycle callbacks.
 * Screens reach these through getInstance or the getters. callWhenServiceConnected queues work
 * until the service binder arrives. logout and stopself stop all tasks and finish the tracked
 * screens. The token getters read the current account on each call, so they change as soon as
 * AccountManager syncs.
 */
package com.ralsarex.mobile72.ah.hs;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;

import com.ralsarex.mobile72.ah.hs.activity.LoginActivity;
import com.ralsarex.mobile72.ah.hs.data.Account;
import com.ralsarex.mobile72.ah.hs.datasource.DataSource;
import com.ralsarex.mobile72.ah.hs.im.ChatService;
import com.ralsarex.mobile72.ah.hs.im.IChatService;
import com.ralsarex.mobile72.ah.hs.task.TaskManager;
import com.ralsarex.mobile72.ah.hs.utils.ImageUtils;
import com.ralsarex.mobile72.ah.hs.utils.L;
import com.ralsarex.mobile72.ah.hs.utils.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口。
 * Process singleton: owns the one DataSource, AccountManager and TaskManager, all made in
 * onCreate before any screen exists.
 */
public class SchoolApp extends Application {

    /**
     * Set first thing in onCreate, so getInstance returns null only before the framework has run
     * it.
     */
    private static SchoolApp sInstance;

    /** 电话号码是否公开（登录结果 is_public） */
    public static boolean IS_PUBLIC = false;

    private DataSource mDataSource;
    private AccountManager mAccountManager;
    private TaskManager mTaskManager;

    /** 聊天服务，绑定成功后才有 */
    private IChatService mChatService;
    /**
     * True from a successful bindService onward, and reset only when a binder of the wrong type
     * arrives. It is not cleared on disconnect, because the system keeps a BIND_AUTO_CREATE
     * binding and reconnects it itself.
     */
    private boolean mChatServiceBound;
    /** What callWhenServiceConnected holds until the chat service is connected. */
    private final List<Runnable> mChatServiceWaiting = new ArrayList<Runnable>();

    private final ServiceConnection mChatServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (!(service instanceof IChatService)) {
                L.w(SchoolApp.this, "chat service not bound: " + service);
                mChatServiceBound = false; // the next callWhenServiceConnected binds again
                return;
            }
            mChatService = (IChatService) service;
            // Taking a snapshot and clearing the queue first means each queued task runs once, and
            // a task that touches the queue does not disturb this loop.
            List<Runnable> waiting = new ArrayList<Runnable>(mChatServiceWaiting);
            mChatServiceWaiting.clear();
            for (Runnable r : waiting) {
                r.run();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After this, getChatService returns null and callWhenServiceConnected queues again.
            // The queue drains when the system reconnects this same connection.
            mChatService = null;
        }
    };

    private boolean mIsCwap = false;

    /** 标记联系人页面下次进入时刷新 */
    private boolean mPullact = false;

    /** The screens alive now, oldest first; logout and stopself finish them. */
    private final List<Activity> mActivities = new ArrayList<Activity>();

    public static SchoolApp getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mDataSource = new DataSource(this);
        // Order matters: the AccountManager constructor syncs at once and reads the default
        // account, so the DataSource must exist first.
        mAccountManager = new AccountManager(mDataSource);
        mTaskManager = new TaskManager();
        ImageUtils.init(this);
        com.ralsarex.mobile72.ah.hs.task.WatcherRecever.instances(this).registRecever();
        bindChatService();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Only creation and destruction are tracked, so mActivities holds every screen
                // from creation to destruction, whether visible or not.
                mActivities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mActivities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public DataSource getDataSource() {
        return mDataSource;
    }

    public AccountManager getAccountManager() {
        return mAccountManager;
    }

    public TaskManager getTaskManager() {
        return mTaskManager;
    }

    /**
     * 聊天服务；未连接时为 null
     */
    public IChatService getChatService() {
        return mChatService;
    }

    /**
     * Runs the task on the main thread once the chat service is connected: at once when it is,
     * otherwise when the binding (started here if nobody started it) connects.
     */
    public void callWhenServiceConnected(Runnable task) {
        if (mChatService != null) {
            task.run();
            return;
        }
        mChatServiceWaiting.add(task);
        // Harmless when a bind is already pending or active, since bindChatService does nothing
        // while mChatServiceBound is true.
        bindChatService();
    }

    /**
     * 绑定聊天服务（ChatService）；已绑定时什么也不做
     */
    public void bindChatService() {
        if (!mChatServiceBound) {
            // bindService returns false when the service cannot be bound. The flag then stays
            // false and the next call tries again.
            mChatServiceBound = bindService(new Intent(this, ChatService.class), mChatServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    public NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing system service and the lack of an active network both yield null, which
        // isNetworkAvailable reports as false.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 是否为 wap 上网
     */
    public void setIsCwap(boolean isCwap) {
        mIsCwap = isCwap;
    }

    /**
     * 下载目录（安装包、网盘文件）
     */
    public File getWorkspaceDownload() {
        return workspace("download");
    }

    /**
     * 语音文件目录（.spx）
     */
    public File getWorkspaceVoice() {
        return workspace("voice");
    }

    private File workspace(String name) {
        // getExternalFilesDir returns null when shared storage is unavailable. The internal files
        // directory is the fallback, so the returned path can change with storage state. Example:
        // workspace("voice") gives the voice folder under the external files directory.
        File root = getExternalFilesDir(null);
        if (root == null) {
            root = getFilesDir();
        }
        File dir = new File(root, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 家校通接口的 access_token；未登录时为空串
     */
    public String getXxtAccessToken() {
        Account account = mAccountManager.getAccount();
        // A logged-out app and an account without a token both give the empty string, never null.
        String token = account == null ? null : account.getXxtAccessToken();
        return token == null ? "" : token;
    }

    /**
     * 班级圈（工作群）接口的 token，即登录时保存的 im_token；未登录时为空串
     */
    public String getClazzWorkToken() {
        Account account = mAccountManager.getAccount();
        String token = account == null ? null : account.getimAccessToken();
        return token == null ? "" : token;
    }

    /**
     * 密码加密：服务器保存密码的 md5，登录、找回密码和修改密码都发送 md5 值。
     */
    public String encrypt(String plain) throws Exception {
        return Utilities.md5(plain);
    }

    /**
     * 将点击之前的页面置为标注，下次进入自动刷新
     */
    public void pullact() {
        mPullact = true;
        L.d(this, "pullact");
    }

    /**
     * 读取并清除标注：true 时页面自动刷新一次
     */
    public boolean takePullact() {
        // Read-and-clear: after one pullact, only the first caller sees true. Later calls return
        // false until pullact runs again.
        boolean pullact = mPullact;
        mPullact = false;
        return pullact;
    }

    /**
     * 退出登录：停止任务，取消当前账号的默认（自动登录）状态，关闭所有界面，回到登录界面。
     * The saved account row, its remembered password and its cached data stay.
     */
    public void logout(Activity activity) {
        L.i(this, "logout");
        // Tasks stop before the account flag changes, while the old account is still current.
        mTaskManager.stopAll();
        Account account = mAccountManager.getAccount();
        if (account != null) {
            mDataSource.setDefaultAccount(account.getAccountName(), false);
        }
        // Reloads after clearing the default flag, so getAccount follows whatever the store now
        // reports as default.
        mAccountManager.sync(false);
        IS_PUBLIC = false;
        // The login screen is started before finishAll runs. finishAll takes its snapshot of
        // mActivities in this same main-thread call, before the new screen is created, so the
        // login screen is not finished with the rest.
        LoginActivity.start(activity, LoginActivity.ACTION_DEFAULT);
        finishAll(activity);
    }

    /**
     * 退出应用：停止任务并关闭所有界面。
     */
    public void stopself(Activity activity) {
        L.i(this, "stopself");
        mTaskManager.stopAll();
        finishAll(activity);
    }

    private void finishAll(Activity activity) {
        // Works on a copy, finishing the newest screen first, so that removals made by
        // onActivityDestroyed cannot alter the list being walked.
        List<Activity> activities = new ArrayList<Activity>(mActivities);
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i);
            if (!a.isFinishing()) {
                a.finish();
            }
        }
        // Covers a caller that is not in the list. The isFinishing check skips one that the loop
        // already finished.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
