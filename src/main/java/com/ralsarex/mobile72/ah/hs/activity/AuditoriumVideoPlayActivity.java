package com.ralsarex.mobile72.ah.hs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.data.Auditorium;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

/**
 * Plays an Auditorium's video_url starting at the msec offset given to start(), and hands the
 * current position back to AuditoriumDetailActivity on exit.
 */
public class AuditoriumVideoPlayActivity extends Activity implements MediaPlayer.OnInfoListener,MediaPlayer.OnBufferingUpdateListener {

	private static String AUDITORIUM_ACTION = "auditorium_action";
	private static String SEEK_MSEC = "seek_msec";
    private Auditorium auditorium;
	private Uri     uri ;
	private VideoView mVideo;
	private String path ="";
	
	private TextView loadRat ;
	private ProgressBar loadBar ;
	
	private long msec;
	
	public static void start(Context context, Auditorium au,long msec) {
		Intent intent = new Intent(context, AuditoriumVideoPlayActivity.class);
		intent.putExtra(AUDITORIUM_ACTION, au);
		intent.putExtra(SEEK_MSEC, msec);
		context.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // The rest of setup runs only once LibsChecker reports the Vitamio libraries ready.
		 if(!LibsChecker.checkVitamioLibs(this))
	            return;
		setContentView(R.layout.auditorium_video_play);
		loadRat = (TextView)findViewById(R.id.load_rate);
		loadBar = (ProgressBar)findViewById(R.id.probar);
		mVideo = (VideoView)findViewById(R.id.auditorium_video);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			auditorium = (Auditorium)getIntent().getSerializableExtra(AUDITORIUM_ACTION);
			msec = getIntent().getLongExtra(SEEK_MSEC, 0);
		}
		
	}
	/**
	  * 描述:加载数据
	 */
	private void addData(){
		int code = checkNetWork();
		// Codes 1 and 0 both start playback, while -1 only shows a toast.
		switch (code) {
		case 1:// 有网络
			initVideo();
			break;
		case -1:// 无网络
			Toast.makeText(getBaseContext(), "无网络或网络不稳定~",
					Toast.LENGTH_SHORT).show();
			break;
		case 0:// wifi
			initVideo();
			break;
		}
		
	}
	/**
	  * 描述:初始化播放对象
	 */
	private void initVideo(){
		path = auditorium.getVideo_url();
		// A null or empty URL shows a toast instead of playing.
		if(path != null&&!"".equals(path)){
			uri = Uri.parse(path);
			mVideo.setVideoURI(uri);
			mVideo.setVideoLayout(2, 0);
			mVideo.setMediaController(new MediaController(this));
			mVideo.requestFocus();
			mVideo.setOnInfoListener(this);
			mVideo.setOnBufferingUpdateListener(this);
			mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					mediaPlayer.setPlaybackSpeed(1.0f);
					// Playback resumes at the offset received in start() (0 when the extra is
					// missing), or where it was when the screen last paused.
					mediaPlayer.seekTo(msec);
				}
			});
		}else {
			Toast.makeText(getBaseContext(), "视频无法播放"
					, Toast.LENGTH_SHORT).show();
		}	
    }
	@Override
	protected void onResume() {
		super.onResume();
		// The player is set up again on every resume, not only on first creation; it seeks to msec,
		// which onPause keeps up to date.
		addData();
	}
	@Override
	protected void onPause() {
		// 记下播放位置，回到前台时从这里继续
		if (mVideo.getCurrentPosition() > 0) {
			msec = mVideo.getCurrentPosition();
		}
		super.onPause();
	}
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			// It pauses only if playing, so buffering before playback starts changes nothing but
			// skips the loading views.
			if (mVideo.isPlaying()) {
                mVideo.pause();
                loadRat.setText("");
                loadRat.setVisibility(View.VISIBLE);
                loadBar.setVisibility(View.VISIBLE);
            }
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			// Playback is started at buffering end whether or not it was paused here.
			mVideo.start();
            loadRat.setVisibility(View.GONE);
            loadBar.setVisibility(View.GONE);
			break;
		}
		// Every info event is reported as handled.
		return true;
	}
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// A percent of 37 is shown as "37%".
		loadRat.setText(new StringBuilder(String.valueOf(percent)).append("%").toString());
	}
	/**
	 * 描述: 网络判断 
	 */
	private int checkNetWork() {
		// Returns 0 on Wi-Fi and 1 on non-roaming mobile data of any kind. It returns -1 with no
		// active network, with background data disabled, when roaming, or on any other network type.
		int result = 1;
		ConnectivityManager mConnectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager mTelephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// 检查网络连接，如果无网络可用，就不需要进行连网操作等
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		if (info == null || !mConnectivity.getBackgroundDataSetting()) {
			result = -1;
		} else {
			int netType = info.getType();
			if (netType == ConnectivityManager.TYPE_WIFI) {
				result = 0;
			} else if (netType == ConnectivityManager.TYPE_MOBILE
					&& !mTelephony.isNetworkRoaming()) {
				result = 1;
			} else {
				result = -1;
			}
		}
		return result;
	}
	   /**
     * 描述: 返回这个界面点击事件
     * @param v
     */
	public void backScale(View v){
		if(mVideo.isPlaying()){
			mVideo.pause();
		}
		 // The current position is passed on so the detail screen can resume playback from it.
		 AuditoriumDetailActivity.start(this,auditorium,mVideo.getCurrentPosition());
		 finish();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(mVideo.isPlaying()){
			mVideo.pause();
		}
		 AuditoriumDetailActivity.start(this,auditorium,mVideo.getCurrentPosition());
		 finish();
	}
	
	@Override
	protected void onDestroy() {
		// Playback is stopped before the superclass tears the activity down. mVideo is null when
		// onCreate returned early.
		if(mVideo!=null){
			mVideo.stopPlayback();
		}
		super.onDestroy();
	}

}
