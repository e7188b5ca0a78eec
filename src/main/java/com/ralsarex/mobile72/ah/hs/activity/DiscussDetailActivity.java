/*
 * Shows one class discussion post with its author, date, text, an optional image or voice clip and
 * the post it forwards, plus a tabbed list of its comments or forwards below. Offline, the Discuss
 * passed in the launching Intent is drawn at once; online, a detail request is sent and setupViews
 * draws the reply and then asks for comments. Task replies come back through onUpdate and fill the
 * shared ChooseAdapter, with the chooseView flag deciding which cached list is fetched and shown.
 * Tapping a voice clip starts a download on a worker thread through FileHelper, which holds
 * mhandler, and mhandler's case 3 plays the saved file with SpeexPlayer while a Timer steps the
 * icon through three frames.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.SchoolListActivity;
import com.ralsarex.mobile72.ah.hs.activity.utils.AvatarUtil;
import com.ralsarex.mobile72.ah.hs.data.BaseData;
import com.ralsarex.mobile72.ah.hs.data.Comment;
import com.ralsarex.mobile72.ah.hs.data.Discuss;
import com.ralsarex.mobile72.ah.hs.data.Forward;
import com.ralsarex.mobile72.ah.hs.data.ListCommentResult;
import com.ralsarex.mobile72.ah.hs.data.ListForwardResult;
import com.ralsarex.mobile72.ah.hs.utils.FileHelper;
import com.ralsarex.mobile72.ah.hs.task.network.GetDiscussCommentsTask;
import com.ralsarex.mobile72.ah.hs.task.network.GetDiscussDetailTask;
import com.ralsarex.mobile72.ah.hs.task.network.GetDiscussForwardsTask;
import com.ralsarex.mobile72.ah.hs.tools.speex.recorder.SpeexPlayer;
import com.ralsarex.mobile72.ah.hs.utils.AvatarUrlUtils;
import com.ralsarex.mobile72.ah.hs.utils.DateUtils;
import com.ralsarex.mobile72.ah.hs.utils.FaceUtils;
import com.ralsarex.mobile72.ah.hs.utils.ImageUtils;
import com.ralsarex.mobile72.ah.hs.utils.L;
import com.ralsarex.mobile72.ah.hs.widget.PullToRefreshBase;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Uses mList, mTaskManager, mApp, getTaskManager and getAccount from SchoolListActivity, and
 * overrides its onUpdate callback to receive task replies by action code.
 */
public class DiscussDetailActivity extends SchoolListActivity {
    private static final String EXTRAS_DISSCUSS = "extras_discuss";

    private static final String EXTRAS_DISSCUSS_ID = "extras_discuss_id";
    
    private static final String EXTRAS_AVATAR_INDEX = "extras_avatar_index";

    private View mProgressBar;

    private View mDiscussView;

    private ImageView mAvatarView;

    private TextView mNameView;

    private TextView mDateView;

    private TextView mContentView;

    private ImageView mContentImage;

    private View mForwardView;

    private TextView mForwardNameView;

    private TextView mForwardDateView;

    private TextView mForwardContentView;

    private ImageView mForwardContentImage;

    private TextView mForwardBtn;

    private TextView mCommentBtn;

    private Discuss mDiscuss;

    private long mDiscussId;
    
    private TextView mForwardChoose;
    
    private TextView mCommentChoose;
    
    /**
     * True while the comments tab is active and false for forwards. setChooseView, both tab
     * listeners, the pull refresh and both list result handlers read it to decide which list to
     * fetch or show.
     */
    private boolean chooseView = true;
    
    /**
     * Index into AvatarUtil.discussavatars, read from the Intent with a default of 0 when the
     * three-argument getIntent was used.
     */
    private int avatarindex;
    
    /**
     * Last fetched lists for each tab, kept so that switching tabs reuses them; an empty cache
     * triggers a new request instead.
     */
    private List<Comment> commentList = new ArrayList<Comment>();
    
    private List<Forward> forwardList = new ArrayList<Forward>();
    
    private  ChooseAdapter mChooseAdapter;
    /**
     * The Discuss must be Serializable, because onCreate reads it back with getSerializable. No
     * avatar index is stored, so onCreate falls back to 0.
     */
    public static Intent getIntent(Context from, Discuss discuss, long discussId) {
        Intent i = new Intent(from, DiscussDetailActivity.class);
        i.putExtra(EXTRAS_DISSCUSS, discuss);
        i.putExtra(EXTRAS_DISSCUSS_ID, discussId);
        return i;
    }
    
    /**
     * Same as the other overload, but it also stores the index of the avatar drawable that
     * onCreate sets on the header.
     */
    public static Intent getIntent(Context from, Discuss discuss, long discussId,int avatarindex) {
        Intent i = new Intent(from, DiscussDetailActivity.class);
        i.putExtra(EXTRAS_DISSCUSS, discuss);
        i.putExtra(EXTRAS_DISSCUSS_ID, discussId);
        i.putExtra(EXTRAS_AVATAR_INDEX, avatarindex);
        return i;
    }

    /**
     * Searches only beneath the given parent; used for the forwarded-post block.
     */
    private TextView textView(View parent, int id) {
        return (TextView) parent.findViewById(id);
    }

    private ImageView imageView(View parent, int id) {
        return (ImageView) parent.findViewById(id);
    }

    /**
     * Searches the whole activity layout.
     */
    private TextView textView(int id) {
        return (TextView) super.findViewById(id);
    }

    private ImageView imageView(int id) {
        return (ImageView) super.findViewById(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discuss_detail);
        setTitleInfo(R.string.discuss_detail);
        showRightButton(R.string.new_discuss, 0, mOnClick);
        // FileHelper receives mhandler, the handler whose case 3 plays the downloaded clip.
        fileHelper =new FileHelper(mhandler);
        Bundle extras = getIntent().getExtras();
        // Without extras there is no post to show, so the screen closes before any view lookup.
        if (extras == null) {
            L.e(this, "extras is null");
            finish();
            return;
        }
        
        // Only pulling from the top refreshes, and the refresh listener reloads whichever tab is
        // active.
        mList.setOnRefreshListener(mOnRefreshListener);
        mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mChooseAdapter = new ChooseAdapter();
        mList.setAdapter(mChooseAdapter);
        
        // mDiscuss is drawn only when it is non-null, while mDiscussId is the key for every
        // network request.
        mDiscuss = (Discuss) extras.getSerializable(EXTRAS_DISSCUSS);
        mDiscussId = extras.getLong(EXTRAS_DISSCUSS_ID);

        mProgressBar = findViewById(R.id.progress_container);
        mDiscussView = findViewById(R.id.discuss_layout);
        mAvatarView = imageView(R.id.avatar_image);
        mNameView = textView(R.id.name_text);
        mDateView = textView(R.id.date_text);
        mContentView = textView(R.id.content_text);
        mContentImage = imageView(R.id.content_image);

        mForwardView = findViewById(R.id.forward_discuss_layout);
        mForwardNameView = textView(mForwardView, R.id.forward_name_text);
        mForwardDateView = textView(mForwardView, R.id.forward_date_text);
        mForwardContentView = textView(mForwardView, R.id.forward_content_text);
        mForwardContentImage = imageView(mForwardView, R.id.forward_content_image);
        
        mForwardChoose = (TextView)findViewById(R.id.dis_zf);
        mCommentChoose = (TextView)findViewById(R.id.dis_pl);
        // Runs before the listeners are set, so the first tab colors match chooseView, which
        // starts on comments.
        setChooseView();
        
        mForwardBtn = (TextView) findViewById(R.id.forward_btn);
        mCommentBtn = (TextView) findViewById(R.id.comment_btn);
        
        // The active tab is not clickable, so this fires only when switching from comments. The
        // list is emptied first, so the old tab's rows never show while a request is pending, and
        // cached forwards are reused when present.
        mForwardChoose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseView = false;
                mChooseAdapter.clear();
                setChooseView();
                if(forwardList.size()<1){
                    getChooseViewList();
                }else{
                    mChooseAdapter.add(forwardList, false);
                }
            }
        });
        
        mCommentChoose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseView =true;
                mChooseAdapter.clear();
                setChooseView();
                if(commentList.size()<1){
                    getChooseViewList();
                }else{
                    mChooseAdapter.add(commentList, false);
                }
            }
        });
        
        mForwardBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToForwardActivity();
            }
        });

        mCommentBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToCommentsActivity();
            }
        });

        // Online, the detail reply will call setupViews; offline, only the Discuss from the Intent
        // is drawn.
        if (isNetworkAvailable()) {
            doGetDetail();
        } else {
            setupViews();
        }
        
        // With the three-argument Intent this is always 0, the first drawable in
        // AvatarUtil.discussavatars.
        avatarindex = extras.getInt(EXTRAS_AVATAR_INDEX,0);
        mAvatarView.setImageResource(AvatarUtil.discussavatars[avatarindex]);
    }

    /**
     * The active tab is blue and not clickable, and the other is black and clickable. Tapping the
     * current tab therefore does nothing, and only a real switch clears and reloads the list.
     */
    private void setChooseView(){
        if(chooseView){
            mForwardChoose.setClickable(true);
            mCommentChoose.setClickable(false);
            mCommentChoose.setTextColor(Color.BLUE);
            mForwardChoose.setTextColor(Color.BLACK);
        }else{
            mForwardChoose.setClickable(false);
            mCommentChoose.setClickable(true);
            mForwardChoose.setTextColor(Color.BLUE);
            mCommentChoose.setTextColor(Color.BLACK);
        }
    }
    /**
     * Fills the header from mDiscuss and runs again on every detail reply. It ends by requesting
     * comments, so each successful detail load also refreshes the comment list.
     */
    private void setupViews() {
        // With no post yet, the progress spinner stays visible and nothing is requested.
        if (mDiscuss == null) {
            return;
        }

        mProgressBar.setVisibility(View.GONE);
        mDiscussView.setVisibility(View.VISIBLE);
        
        // The avatar is looked up by the author's user id, not by a URL stored on the post.
        String avatarUrl = AvatarUrlUtils.getSmallAvatarUrl( mDiscuss.getUserId());
        ImageUtils.displayAvatar(avatarUrl, mAvatarView);
        
        
        
        // Wrap-content params are applied only for a voice clip, so the image view takes the size
        // of its voice drawables.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        mNameView.setText(mDiscuss.getUserName());
        mDateView.setText(DateUtils.getRelativeDate(mDiscuss.getCreatedAt()));
        
        mContentView.setText(FaceUtils.replaceFace(this, mDiscuss.getContent()));
        String imageUrl = mDiscuss.getImageUrl();
        String videoUrl = mDiscuss.getVideo();

        // An image wins over a voice clip: if both URLs are set, only the image is shown and the
        // text stays visible.
        if (!TextUtils.isEmpty(imageUrl)) {
            mContentImage.setVisibility(View.VISIBLE);
            ImageUtils.displayWebImage(mDiscuss.getImageUrl(), mContentImage);
            mContentImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewBigImage(imageUrl);
                }
            });
        }else if(!TextUtils.isEmpty(videoUrl)){
            // A voice post hides its text and reuses the image view as a play button showing the
            // last animation frame.
            mContentView.setVisibility(View.GONE);
            mContentImage.setVisibility(View.VISIBLE);
            mContentImage.setLayoutParams(params);
            mContentImage.setBackgroundResource(R.drawable.chat_voice_playing_bg);
            mContentImage.setImageResource(R.drawable.chat_in_voice_playing_f3);
            mContentImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The download runs on a new thread, so the click returns at once. Each tap
                    // starts another thread and another download.
                    new Thread(){
                        public void run() {
                                String fileUrl = videoUrl;
                                Log.e("", "=======TYPE_OUT_AUDIO======voideName==============："+ fileUrl);
                                // The URL is percent-decoded before the file name is taken from
                                // it, so the local name carries no escapes.
                                String fileURL= URLDecoder.decode(fileUrl);
                                L.i("***********download_fileurl**************",""+fileURL);
                                // The name is everything after the last slash; with no slash,
                                // lastIndexOf gives -1 and the whole string is used. For example,
                                // a decoded URL ending in /voice/a.spx gives a.spx, saved in the
                                // voice workspace directory.
                                String name=fileURL.substring(fileURL.lastIndexOf("/")+1);
                                Log.e("", "=======TYPE_OUT_AUDIO======voideName==============："+ name);
                                Log.e("", "=======getWorkspaceVoide=============："+ mApp.getWorkspaceVoice().getAbsolutePath());
                                // The full local path and the icon are stored before the download
                                // starts, because the playback handler reads these fields and not
                                // the download result.
                                voideName=mApp.getWorkspaceVoice().getAbsolutePath()+"/"+name;
                                ant_imageView = mContentImage;
                                fileHelper.down_file(fileURL, mApp.getWorkspaceVoice().getAbsolutePath(), name);
                        }
                    }.start();
                }
            });
        }
        // The forwarded block appears only when the embedded post has a nonzero id. Its image and
        // voice handling mirrors the main post but drives mForwardContentImage.
        Discuss forwardDiscuss = mDiscuss.getForwardedDiscuss();
        if (forwardDiscuss.getId() != 0) {
            mForwardView.setVisibility(View.VISIBLE);
            mForwardNameView.setText(forwardDiscuss.getUserName());
            mForwardDateView.setText(DateUtils.getRelativeDate(forwardDiscuss.getCreatedAt()));
            
            mForwardContentView.setText(FaceUtils.replaceFace(this, forwardDiscuss.getContent()));
            String imageUrl2 = forwardDiscuss.getImageUrl();
            String videoUrl2 = forwardDiscuss.getVideo();
            if (!TextUtils.isEmpty(imageUrl2)) {
                mForwardContentImage.setVisibility(View.VISIBLE);
                ImageUtils.displayWebImage(forwardDiscuss.getImageUrl(), mForwardContentImage);
                mForwardContentImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewBigImage(imageUrl2);
                    }
                });
            }else if(!TextUtils.isEmpty(videoUrl2)){
                mForwardContentView.setVisibility(View.GONE);
                mForwardContentImage.setVisibility(View.VISIBLE);
                mForwardContentImage.setLayoutParams(params);
                mForwardContentImage.setBackgroundResource(R.drawable.chat_voice_playing_bg);
                mForwardContentImage.setImageResource(R.drawable.chat_in_voice_playing_f3);
                mForwardContentImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new Thread(){
                            public void run() {
                                    String fileUrl = videoUrl2;
                                    Log.e("", "=======TYPE_OUT_AUDIO======voideName==============："+ fileUrl);
                                    String fileURL= URLDecoder.decode(fileUrl);
                                    L.i("***********download_fileurl**************",""+fileURL);
                                    String name=fileURL.substring(fileURL.lastIndexOf("/")+1);
                                    Log.e("", "=======TYPE_OUT_AUDIO======voideName==============："+ name);
                                    Log.e("", "=======getWorkspaceVoide=============："+ mApp.getWorkspaceVoice().getAbsolutePath());
                                    voideName=mApp.getWorkspaceVoice().getAbsolutePath()+"/"+name;
                                    // The forwarded icon becomes the one animated when this clip
                                    // plays.
                                    ant_imageView = mForwardContentImage;
                                    fileHelper.down_file(fileURL, mApp.getWorkspaceVoice().getAbsolutePath(), name);
                            }
                        }.start();
                    }
                });
            }
        }

        // The counts come from the post itself and are formatted into the button labels.
        mForwardBtn.setText(getString(R.string.forward_format, mDiscuss.getForwardCount()));
        mCommentBtn.setText(getString(R.string.comment_format, mDiscuss.getCommentCount()));
        
        getCommentList();
    }
    
    /**
     * Opens the full-size image screen for the tapped URL.
     */
    private void viewBigImage(String url) {
        Intent intent = BigImageActivity.getViewIntent(this, Uri.parse(url));
        startActivity(intent);
    }
    
    /**
     * When this post is itself a forward, the new forward targets the original post's id, so
     * chains of forwards all point at the first post; otherwise it targets this post. Example:
     * viewing post 7, which forwards post 3, passes 3.
     */
    private void sendToForwardActivity() {
        if (mDiscuss.getForwardedDiscuss().getId() > 0) {
            startActivity(WriteDiscussActivity.getIntent(this, mDiscuss, mDiscuss
                    .getForwardedDiscuss().getId(),getAccount().getClassId()));
        } else {
            startActivity(WriteDiscussActivity.getIntent(this, mDiscuss, mDiscussId,getAccount().getClassId()));
        }
    }

    /**
     * Comments are written on a separate screen keyed by mDiscussId.
     */
    private void sendToCommentsActivity(){
        startActivity(DiscussCommentsActivity.getIntent(this, mDiscussId));
    }
    
    /**
     * Fetches the list of whichever tab chooseView names; the result handler shows it only if that
     * tab is still active.
     */
    private void getChooseViewList(){
        if(chooseView){
            getCommentList();
        }else{
            getForwardList();
        }
    }
    
    /**
     * Keyed by mDiscussId, not by the id inside mDiscuss.
     */
    private void doGetDetail() {
        getTaskManager().getDiscussDetail(mDiscussId);
    }

    private void getCommentList(){
        getTaskManager().getDiscussComments(mDiscussId);
    }
    
    /**
     * Uses the mTaskManager field directly, while the other two requests go through
     * getTaskManager().
     */
    private void getForwardList(){
        mTaskManager.getDiscussForwards(mDiscussId);
    }
    
    /**
     * Routes each task reply by action code. The two list replies end the pull-refresh animation
     * whether they failed or not, while the detail reply leaves it alone.
     */
    @Override
    public void onUpdate(int action, BaseData data, boolean succeed) {
        // 41: discuss detail, 42: comments, 390: forwards
        if (action == GET_DISCUSS_DETAIL) {
            if (!succeed) {
                onRequestFail(data);
            } else {
                onSucced(data);
            }
        }else if(action == GET_DISCUSS_COMMENTS){
            mList.onRefreshComplete();
            if (!succeed) {
                onRequestFail(data);
            } else {
                onCommentSucced(data);
            }
        }else if(action == GET_DISCUSS_FORWARDS){
            mList.onRefreshComplete();
            if (!succeed) {
                onRequestFail(data);
            } else {
                onForwardSucced(data);
            }
        }
    }

    /**
     * Stops each task type this screen starts.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getTaskManager().stopTask(GetDiscussDetailTask.class);
        mTaskManager.stopTask(GetDiscussCommentsTask.class);
        mTaskManager.stopTask(GetDiscussForwardsTask.class);
    }

    /**
     * A successful detail reply replaces the post from the Intent and redraws the header.
     */
    private void onSucced(BaseData data) {
        mDiscuss = (Discuss) data;
        setupViews();
    }
    
    /**
     * The cache is replaced even while the forwards tab is active. It is shown only if the
     * comments tab still is, so a late reply cannot overwrite the other tab's rows.
     */
    private void onCommentSucced(BaseData data) {
        commentList = ((ListCommentResult)data).getComments();
        if(chooseView)
            mChooseAdapter.add(commentList, false);
    }
    
    /**
     * ListForwardResult exposes its forwards through getComments, and the same tab check as for
     * comments applies.
     */
    private void onForwardSucced(BaseData data) {
        forwardList = ((ListForwardResult) data).getComments();
        if(!chooseView)
            mChooseAdapter.add(forwardList,false);
    }
    
    //发送信息
    private View.OnClickListener mOnClick = new OnClickListener() {
        // The title bar's right button opens an empty compose screen: no post, id 0, and only the
        // account's class id.
        public void onClick(View v) {
            startActivity(WriteDiscussActivity.getIntent(DiscussDetailActivity.this,null, 0, getAccount().getClassId()));
        }
    };
    /**
     * Runs the clip downloads; built in onCreate with mhandler.
     */
    private FileHelper fileHelper;
    
    /**
     * Full local path of the clip to play. It is set on the download thread before the download
     * starts and read by mhandler's case 3.
     */
    private String voideName ;
    
    /**
     * The current player, kept so that a new clip can end the previous one; the animation timer
     * also polls it.
     */
    SpeexPlayer splayer = null;
    /**
     * The icon to animate for the clip being fetched or played, either the main image view or the
     * forwarded one.
     */
    private ImageView ant_imageView;
    /**
     * At most one timer and task run at a time, because stopTimer cancels both before a new pair
     * is made.
     */
    Timer mTimer = null;
    TimerTask mTimerTask = null;
    /**
     * Current animation frame, 0 to 2, stepped on the timer thread; it keeps its value between
     * clips.
     */
    int index = 1;

    AudioAnimationHandler audioAnimationHandler = null;
    /**
     * Created on the main thread with the activity, so handleMessage runs there and may touch
     * views. Only code 3 acts; any other code falls through to the base handler.
     */
    public Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    try {
                        // The clip still playing is ended before the new one starts.
                        if (splayer != null) {
                            splayer.endPlay();
                        }
                        // The player reads voideName at this moment, so the path stored by the
                        // latest tap is the one played.
                        splayer = new SpeexPlayer(voideName);
                        splayer.startPlay();
                        playAudioAnimation(ant_imageView, 1);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            super.handleMessage(msg);
        }

    };
    
    /**
     * Animates the icon for the player in splayer. An inOrOut of 1 selects the incoming frame set,
     * and 1 is the only value passed here.
     */
    private void playAudioAnimation(ImageView imageView, int inOrOut) {
        stopTimer();
        mTimer = new Timer();
        // The previous handler is sent code 3, so its icon returns to the resting frame before the
        // new handler takes over.
        if (audioAnimationHandler != null) {
            Message msg = new Message();
            msg.what = 3;
            audioAnimationHandler.sendMessage(msg);
        }
        // Built inside mhandler's case 3 on the main thread, so its messages are also handled
        // there.
        audioAnimationHandler = new AudioAnimationHandler(imageView, inOrOut);
        // Polls the player every 500 ms on the Timer's own thread and posts frame codes to the
        // handler, which changes the icon on the main thread.
        mTimerTask = new TimerTask() {
            // Set once the player has been seen alive. Until then, a stopped player only resets
            // the icon and polling goes on, so a player that has not yet started by the first tick
            // does not end the animation.
            public boolean hasPlayed = false;
            @Override
            public void run() {
                if (splayer.isAlive()) {
                    hasPlayed = true;
                    // Starting from an index of 1, the frames cycle 2, 0, 1, 2, one every half
                    // second, so a full cycle takes 1.5 s.
                    index = (index + 1) % 3;// 播放动画的每一帧.
                    Message msg = new Message();
                    msg.what = index;
                    audioAnimationHandler.sendMessage(msg);
                }else{
                    // Code 3 falls to the default case and shows the resting frame.
                    Message msg = new Message();
                    msg.what = 3;
                    audioAnimationHandler.sendMessage(msg);

                    if(hasPlayed){
                        stopTimer();
                    }
                }
            }
        };
        mTimer.schedule(mTimerTask, 0, 500);
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }
    
    /**
     * Maps codes 0, 1 and 2 to the three voice frames and any other code to the third frame;
     * isLeft picks the incoming or outgoing drawable set.
     */
    class AudioAnimationHandler extends Handler {

        ImageView imageView;
        private boolean isLeft;

        public AudioAnimationHandler(ImageView imageView, int inOrOut) {
            this.imageView = imageView;
            this.isLeft = inOrOut == 1;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    imageView.setImageResource(isLeft? R.drawable.chat_in_voice_playing_f1:R.drawable.chat_out_voice_playing_f1);
                    break;
                case 1:
                    imageView.setImageResource(isLeft? R.drawable.chat_in_voice_playing_f2:R.drawable.chat_out_voice_playing_f2);
                    break;
                case 2:
                    imageView.setImageResource(isLeft?R.drawable.chat_in_voice_playing_f3:R.drawable.chat_out_voice_playing_f3);
                    break;
                default:
                    imageView.setImageResource(isLeft?R.drawable.chat_in_voice_playing_f3:R.drawable.chat_out_voice_playing_f3);
                    break;
            }
        }

    }
    
    
    /**
     * Pull-down reloads only the active tab. The pull-up callback is empty because the list mode
     * allows pulling only from the start.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            if(chooseView){
                getCommentList();
            }else{
                getForwardList();
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        }
    };
    
    
    /**
     * Shows either comments or forwards from one raw list, telling the rows apart by instanceof
     * when they are bound.
     */
    private class ChooseAdapter extends BaseAdapter {
        
        private List mData = new ArrayList();
        
        public void clear() {
            mData.clear();
            notifyDataSetChanged();
        }

        /**
         * With append false the rows are replaced, and every caller in this class passes false.
         */
        public void add(List data, boolean append) {
            if (!append) {
                mData.clear();
            }
            mData.addAll(data);
            notifyDataSetChanged();
        }
        
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled through the ViewHolder tag, so the child views are looked up once
            // per inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.discuss_choose_item, null);
                holder = new ViewHolder();
                
                holder.avatar_image = (ImageView) convertView.findViewById(R.id.avatar_image);
                holder.name = (TextView) convertView.findViewById(R.id.name_text);
                holder.content = (TextView) convertView.findViewById(R.id.content_text);
                holder.time = (TextView) convertView.findViewById(R.id.date_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Forward avatars come from getImageUrl and comment avatars from getUserImage. In both
            // cases the date is the raw getCreatedAt value, not passed through DateUtils as in the
            // header.
            if(getItem(position) instanceof Forward){
                ImageUtils.displayAvatar(((Forward)getItem(position)).getImageUrl(), holder.avatar_image);
                holder.name.setText(((Forward)getItem(position)).getUserName());
                holder.content.setText(FaceUtils.replaceFaceSmall(getBaseContext(), ((Forward)getItem(position)).getContent()));
                holder.time.setText(((Forward)getItem(position)).getCreatedAt());
            }else if(getItem(position) instanceof Comment){
                ImageUtils.displayAvatar(((Comment)getItem(position)).getUserImage(), holder.avatar_image);
                holder.name.setText(((Comment)getItem(position)).getUserName());
                holder.content.setText(FaceUtils.replaceFaceSmall(getBaseContext(), ((Comment)getItem(position)).getContent()));
                holder.time.setText(((Comment)getItem(position)).getCreatedAt());
            }
            return convertView;
        }
    }
    /**
     * Holds the four child views of one discuss_choose_item row.
     */
    private class ViewHolder {
        ImageView avatar_image;
        TextView name;
        TextView content;
        TextView time;
    }
    
}
