/*
 * Shows one auditorium item's title, speaker and intro texts, and plays its video with Vitamio
 * from a start position passed in by the caller. onCreate reads the item and the position from the
 * Intent, while the player is set up lazily in initVideo only when playVideo is tapped and
 * checkNetWork allows it. onInfo and onBufferingUpdate show a progress bar and a percentage while
 * the stream buffers. fullScreen hands the current position to AuditoriumVideoPlayActivity and
 * closes this screen.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.DecorTitleActivity;
import com.ralsarex.mobile72.ah.hs.data.Auditorium;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

/**
 * 视频 、介绍
 */
public class AuditoriumDetailActivity extends DecorTitleActivity implements MediaPlayer.OnInfoListener,MediaPlayer.OnBufferingUpdateListener {

	private VideoView mVideo;
	private TextView video_title;
	private TextView orator;
	private TextView orator_intro;
	private TextView video_intro;
	private ProgressBar loadBar;
	private TextView loadRat;
	private Auditorium auditorium;
	/**
	 * Start position in milliseconds from the Intent, 0 when absent; applied once the player is
	 * prepared.
	 */
	private long msec;
	private Uri uri;
	private boolean isClicked;
	private String path = "";
	/**
	 * Lets the first play call initVideo to set the URI and listeners; later plays only call
	 * start.
	 */
	private boolean isInitVideo = false;
	/**
	 * Extra keys shared by start and onCreate; onCreate reads the item with getSerializableExtra.
	 */
	private static String AUDITORIUM_ACTION = "auditorium_action";
	private static String SEEK_MSEC = "seek_msec";

	public static void start(Context context, Auditorium au,long msec) {
		Intent intent = new Intent(context, AuditoriumDetailActivity.class);
		intent.putExtra(AUDITORIUM_ACTION, au);
		intent.putExtra(SEEK_MSEC, msec);

		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the library check fails, onCreate returns before the layout or any field is set,
		// leaving mVideo null.
		if(!LibsChecker.checkVitamioLibs(this)) return;
		setContentView(R.layout.auditorium_detail);
		auditorium = (Auditorium) getIntent().getSerializableExtra(AUDITORIUM_ACTION);
		msec = getIntent().getLongExtra(SEEK_MSEC, 0);

		// With no item in the Intent, no view is bound and mVideo stays null.
		if(auditorium == null){
			Log.d("AuditoriumDetailActivity", " auditorium is null");
		}else{
			path=auditorium.getVideo_url();
			
			setTitleInfo("名师大讲堂");
			hideRightView();
			video_title = (TextView) findViewById(R.id.video_title);
			orator = (TextView) findViewById(R.id.orator);
			orator_intro = (TextView) findViewById(R.id.orator_intro);
			video_intro = (TextView) findViewById(R.id.video_intro);
			loadRat = (TextView) findViewById(R.id.load_rate);
			loadBar = (ProgressBar) findViewById(R.id.probar);
			mVideo = (VideoView) findViewById(R.id.auditorium_video);
			addData();
		}
	}

	private void addData(){
		video_title.setText(auditorium.getTitle());
		// Each getString call fills a format string resource with the matching field of the item.
		orator.setText(getString(R.string.orator, auditorium.getOrator()));
		orator_intro.setText(getString(R.string.orator_intro, auditorium.getOrator_intro()));
		video_intro.setText(getString(R.string.video_intro, auditorium.getVideo_intro()));
	}
	
	private void initVideo(){
		uri = Uri.parse(path);
		mVideo.setVideoURI(uri);
		mVideo.setMediaController(new MediaController(this));
		mVideo.requestFocus();
		mVideo.setOnInfoListener(this);
		mVideo.setOnBufferingUpdateListener(this);
		// The seek waits for onPrepared; e.g. a msec of 90000 resumes at 1:30, while 0 starts from
		// the beginning.
		mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				mediaPlayer.setPlaybackSpeed(1.0f);
				mediaPlayer.seekTo(msec);
			}
		});
		isInitVideo = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			// Playback pauses only if it was playing, and the percentage starts blank until
			// onBufferingUpdate fills it.
			if (mVideo.isPlaying()) {
				mVideo.pause();
				loadRat.setText("");
				loadRat.setVisibility(View.VISIBLE);
				loadBar.setVisibility(View.VISIBLE);
			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			// Playback is started at buffering end even if it was not playing when buffering
			// began.
			mVideo.start();
			loadRat.setVisibility(View.GONE);
			loadBar.setVisibility(View.GONE);
			break;
		}
		// Returning true marks every info event as handled.
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		loadRat.setText(percent+"%");
	}

	/**
	 * 验证网络类型
	 * @return
	 * 	0	WIFI网络
	 * 	1	手机移动网络(非漫游)
	 * 	-1	无网络、漫游或其他网络
	 */
	private int checkNetWork(){
		ConnectivityManager mConnectivity = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		TelephonyManager mTelephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		// No active network, or background data switched off, counts as no network.
		if (info == null || !mConnectivity.getBackgroundDataSetting()) {
			return -1;
		}
		int netType = info.getType();
		if (netType == ConnectivityManager.TYPE_WIFI) {
			return 0;
		} else if (netType != ConnectivityManager.TYPE_MOBILE || mTelephony.isNetworkRoaming()) {
			return -1;
		} else {
			return 1;
		}
	}

	public void playVideo(View v){
		switch (checkNetWork()) {
		case -1:
			Toast.makeText(getBaseContext(), "请打开网络~", Toast.LENGTH_SHORT).show();
			break;
		case 0:
			if(!isInitVideo){
				initVideo();
			}else{
				mVideo.start();
			}
			break;
		case 1:
			// On mobile data, 设置 opens the wireless settings without playing, while 继续 plays just
			// as the wifi branch does.
			new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("您所观看的视频将产生大量流量，请选择WIFI网络进行观看。").setPositiveButton("设置", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				}
			}).setNegativeButton("继续", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(!isInitVideo){
						initVideo();
					}else{
						mVideo.start();
					}
				}
			}).show();
			break;
		default:
			Toast.makeText(getBaseContext(), "无网络或网络不稳定~", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	public void fullScreen(View v){
		// The position is read after pausing and handed to the full-screen player, and this
		// activity then finishes.
		if(mVideo.isPlaying()) mVideo.pause();
		AuditoriumVideoPlayActivity.start(this, auditorium, mVideo.getCurrentPosition());
		finish();
	}

	@Override
	protected void onDestroy() {
		// mVideo is null when onCreate returned early, so the check guards stopPlayback.
		if(mVideo!=null){
			mVideo.stopPlayback();
		}
		super.onDestroy();
	}
}
