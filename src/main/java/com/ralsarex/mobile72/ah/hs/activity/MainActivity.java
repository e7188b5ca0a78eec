/*
 * Hosts the app's three main tabs and alerts the user when new messages arrive. init builds a
 * ViewPager of three fragments and a RadioGroup of three generated buttons whose ids equal their
 * page positions, so setListener can keep the two in step in both directions. When the base class
 * reports a successful message-count update, onUpdate starts a background comparison of the stored
 * old and latest counts, and any growth plays a beep and/or vibrates, gated by per-account
 * settings, the ringer mode read at creation and the ISFROMSERVICE flag. Back asks for
 * confirmation, then clears the account's local data, stops the alarm and finishes.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.hs.data.BaseData;
import com.ralsarex.mobile72.ah.hs.data.SmsCount;
import com.ralsarex.mobile72.ah.hs.fragment.SchoolFragment;
import com.ralsarex.mobile72.ah.hs.fragment.main.ContactsFragment;
import com.ralsarex.mobile72.ah.hs.fragment.main.FindFragment;
import com.ralsarex.mobile72.ah.hs.fragment.main.SchoolHomeFragment;
import com.ralsarex.mobile72.ah.hs.utils.AppNewMsgAlarm;
import com.ralsarex.mobile72.ah.hs.utils.DateUtils;
import com.ralsarex.mobile72.ah.hs.utils.FileUtil;
import com.ralsarex.mobile72.ah.hs.utils.L;
import com.ralsarex.mobile72.ah.hs.utils.SmsCountUtils;
import com.ralsarex.mobile72.ah.hs.utils.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class MainActivity extends SchoolActivity {
    private ViewPager mViewPager;
    private TabFragmentPagerAdapter mAdapter;

    /**
     * Page index shown first, also used as the radio child clicked at start; must stay below the
     * three pages built in init.
     */
    private static int DEFALUT_INDICATOR = 0;
    // 搜索
    private ImageView searchBtn;

    private RadioGroup mRadioGroup;

    /**
     * Set only by getRingerMode at creation: both stay true in normal mode, mPlay drops in vibrate
     * mode, and both drop in silent mode.
     */
    private boolean mPlay = true;
    private boolean mShake = true;
    /**
     * Set again on each successful update with code 60 and cleared after a delta check that finds
     * nothing new, so only a check started from an update can sound or vibrate.
     */
    private boolean ISFROMSERVICE = true;
    /**
     * Filled by init before the delayed alarm update in onCreate reads it.
     */
    private String accoutName = "";

    /**
     * Kept so a second exit confirmation does not start another clear while one is pending or
     * running.
     */
    private ClearDatabaseTask mclearDatabaseTask;

    protected void initSearchView() {
        // 搜索
        searchBtn = (ImageView) findViewById(R.id.title_search_button);
        if (searchBtn != null) {
            searchBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this, ContactsSearchActivity.class));
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // init must run before setListener, which dereferences the pager and radio group that init
        // looks up.
        init();
        initSearchView();

        setListener();
        getRingerMode();
        Handler handler = new Handler();
        // The alarm update runs five seconds after creation on the main thread, using the account
        // name cached by init.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppNewMsgAlarm.updateAlarm(getApplicationContext(), accoutName);
            }
        }, 5 * 1000);
    }

    /**
     * Reads the ringer mode once; later changes while the activity lives do not update mPlay or
     * mShake.
     */
    private void getRingerMode() {
        AudioManager audioService = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            mPlay = false;
        }
        if (audioService.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            mShake = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init() {
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        mRadioGroup = (RadioGroup) findViewById(R.id.rg_nav_content);
        accoutName = getAccountName();

        // Radio buttons are built before the adapter exists, and their listener is not yet
        // attached, so the initial click only checks the button.
        initNavigationHSV();

        SchoolHomeFragment shFragment = new SchoolHomeFragment();
        FindFragment findFragment = new FindFragment();
        ContactsFragment conFragment = new ContactsFragment();

        ArrayList<SchoolFragment> fragList = new ArrayList<SchoolFragment>();
        fragList.add(shFragment);
        fragList.add(findFragment);
        fragList.add(conFragment);

        mAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), fragList);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(DEFALUT_INDICATOR);
    }

    private void setListener() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Bounds check keeps a page index beyond the radio children from throwing;
                // clicking the matching button fires the check listener below.
                if (mRadioGroup != null && mRadioGroup.getChildCount() > position) {
                    ((RadioButton) mRadioGroup.getChildAt(position)).performClick();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Works because initNavigationHSV gave each button the id of its page position, so
                // checkedId 2 selects page 2.
                if (mRadioGroup.getChildAt(checkedId) != null) {
                    mViewPager.setCurrentItem(checkedId);
                }
            }
        });
    }

    /**
     * Serves the fragments in list order, so list index, page position and radio id all match.
     */
    private class TabFragmentPagerAdapter extends FragmentPagerAdapter {
        ArrayList<SchoolFragment> fragList = new ArrayList<SchoolFragment>();

        public TabFragmentPagerAdapter(FragmentManager fm, ArrayList<SchoolFragment> fragList) {
            super(fm);
            // Replaces the empty list from the field initializer with the caller's list.
            this.fragList = fragList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragList.get(position);
        }

        @Override
        public int getCount() {
            return fragList.size();
        }
    }

    private void initNavigationHSV() {
        mRadioGroup.removeAllViews();
        // Exactly three buttons, one per fragment added in init; ids 0 to 2 double as page
        // positions.
        for (int i = 0; i < 3; i++) {
            RadioButton rb = (RadioButton) LayoutInflater.from(this).inflate(
                    R.layout.nav_radiogroup_item, null);
            rb.setId(i);
            switch (i) {
            case 0:
                rb.setBackgroundResource(R.drawable.main_nav_campus);
                break;
            case 1:
                rb.setBackgroundResource(R.drawable.main_nav_find);
                break;
            case 2:
                rb.setBackgroundResource(R.drawable.main_nav_contact);
                break;
            default:
                break;
            }
            mRadioGroup.addView(rb);
        }
        // Checks the default tab's button so the bar matches the page set later in init.
        mRadioGroup.getChildAt(DEFALUT_INDICATOR).performClick();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks before exiting; every other key (volume keys among them) goes on as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage("确定要退出客户端吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clearing runs in the background and is not awaited before finish.
                            clearDatabase();
                            AppNewMsgAlarm.stopAlarm(getBaseContext());
                            finish();
                        }
                    }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            builder.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出软件时清空当前账号相关的数据
     */
    private void clearDatabase() {

        // A new clear starts only when none exists or the previous one finished.
        if (mclearDatabaseTask == null || mclearDatabaseTask.getStatus() == AsyncTask.Status.FINISHED) {
            mclearDatabaseTask = new ClearDatabaseTask();
            mclearDatabaseTask.execute();
        }
    }

    private class ClearDatabaseTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Deletes the same "user" file that onDestroy also removes, then the current account's
            // stored rows.
            FileUtil.deleteFile(getFilesDir() + "/user");
            mDataSource.deleteDataByAccountName(getAccountName());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    @Override
    public void onUpdate(int what, BaseData data, boolean successed) {
        switch (what) {
        // Both voice and shake settings being off, or a null payload, skips the delta check
        // entirely.
        case GET_SMS_COUNT:
            if (successed) {
                // Re-arms the alert flag before the check so its result can sound or vibrate.
                ISFROMSERVICE = true;
                if ((getVoiceType() || getShakeType()) && data != null) {
                    noticeSmsCountdelta();
                }
            }
            break;
        default:
            break;
        }
    }

    private boolean getVoiceType() {
        // An empty or null account name yields false instead of querying per-account settings.
        return StringUtil.isNullOrEmpty(getAccountName()) ? false : SmsCountUtils.getinstance(
                getApplicationContext()).getVoiceType(getAccountName());
    }

    private boolean getShakeType() {
        return StringUtil.isNullOrEmpty(getAccountName()) ? false : SmsCountUtils.getinstance(
                getApplicationContext()).getShakeType(getAccountName());
    }

    private void playVoice() {
        if (ISFROMSERVICE) {/* 标识 由台前返回结果播放声音 */
            if (mPlay) {/* 手机有声音模式下执行播放 */
                // A new player per beep; it is released on completion or on a failed setup.
                MediaPlayer mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
                try {
                    mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
                            file.getLength());
                    // The descriptor is closed both after setDataSource succeeds and in the catch
                    // block.
                    file.close();
                    // Left channel volume 0, right channel 1.
                    mediaPlayer.setVolume(0, 1);
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (IOException ioe) {
                    L.e("MainActivity", ioe);
                    mediaPlayer.release();
                    try {
                        file.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    public void playShake() {
        if (ISFROMSERVICE) {/* 标识 由台前返回的结果播放震动 */
            if (mShake) {/* 手机没有处于无声状态 */
                Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
                // Vibrates for 1000 ms.
                vibrator.vibrate(1000);
            }
        }
    }

    private NoticeSmsCountdelta task;

    void noticeSmsCountdelta() {
        // A new check starts whenever the previous task is not running, including when it is still
        // pending or finished.
        if (task == null || task.getStatus() != AsyncTask.Status.RUNNING) {
            task = new NoticeSmsCountdelta();
            task.execute();
        }
    }

    private class NoticeSmsCountdelta extends AsyncTask<Void, Void, SmsCount.SmsCountDelta> {

        @Override
        protected SmsCount.SmsCountDelta doInBackground(Void... params) {
            SmsCount.SmsCountDelta delta = null;
            try {
                // Both counts are fetched for the current month's key, so a month change compares
                // the new month's records.
                SmsCount old = SmsCountUtils.getinstance(getApplicationContext()).getCountOld(
                        getAccountName(),
                        DateUtils.getSmsMonthRequestFormat(Calendar.getInstance()));
                SmsCount lasted = SmsCountUtils.getinstance(getApplicationContext())
                        .getCountLasted(getAccountName(),
                                DateUtils.getSmsMonthRequestFormat(Calendar.getInstance()));

                // Any exception leaves delta null, which onPostExecute handles as nothing new.
                delta = SmsCountUtils.compare(old, lasted);
            } catch (Exception e) {
            }
            return delta;
        }

        @Override
        protected void onPostExecute(SmsCount.SmsCountDelta result) {
            super.onPostExecute(result);

            // Either counter growing triggers alerts; for example home delta 0 and job delta 2
            // still alerts, while both 0 clears the flag.
            if (result != null && (result.homemsg_delta > 0 || result.jobmsg_delta > 0)) {

                // Each alert runs on its own thread and re-checks its setting, so voice and shake
                // are enabled independently.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (getVoiceType()) {
                            playVoice();
                        }
                    }
                }).start();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (getShakeType()) {
                            playShake();
                        }
                    }
                }).start();
            } else {
                // Not cleared after an alert: the sound and shake threads read it after this.
                ISFROMSERVICE = false;
            }
        }

    }

    @Override
    protected void onDestroy() {
        L.w("MainActivity", " ***** onDestroy *****");
        // The "user" file is removed on every destroy, whether or not the exit dialog ran.
        FileUtil.deleteFile(getFilesDir() + "/user");
        super.onDestroy();
    }
}
