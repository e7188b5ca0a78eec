/*
 * Wires the common title bar used by app screens. Whenever content is set, it looks for the title
 * container and, if it is present, attaches the back action to the left view, the capture screen
 * launcher to the plus button and a popup menu to the more button. The popup lists four fixed
 * entries built from a table of icon and text resources. Picking one opens user info, personal
 * settings, the logout confirmation or the about page, then closes the popup. An arrow animation
 * rotates up when the popup opens and back down when it is dismissed. Subclasses can swap the
 * right-side icons for a text button or set the title text.
 */
package com.ralsarex.mobile72.ah.hs.activity.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.AboutUsActivity;
import com.ralsarex.mobile72.ah.hs.activity.MipcaActivityCapture;
import com.ralsarex.mobile72.ah.hs.activity.PersonalSetActivity;
import com.ralsarex.mobile72.ah.hs.activity.UserInfoActivity;
import com.ralsarex.mobile72.ah.hs.widget.CustomDialog;
import com.ralsarex.mobile72.ah.hs.widget.ListPopupWindow;

/**
 * 含右上角更多和弹出窗口功能的Activity
 *
 */
public class DecorTitleActivity extends BaseActivity {
    public static final String EXTRAS_LEFT_VIEW_NAME = "leftViewName";

    protected TextView infoView;
    protected View leftView;
    protected ImageView plusView;
    protected Animation mRotateUpAnima;
    protected Animation mRotateDownAnima;
    protected ListPopupWindow mPopWindow;
    protected UserInfoAdapter mAdapter;
    protected ViewGroup vg;
    protected ImageView moreView;
    protected ImageView moreView2;
    protected Button rightBtn;
   
    //左上角返回图标事件
    protected View.OnClickListener mBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackEvent();
        }
    };
    /**
     * Each row is {icon drawable, text string}. The row index is the menu position handled in
     * mMonItemClick, so reordering rows means reordering the switch cases.
     */
    private static int[][] userInfo = {
            {R.drawable.more_perinfo, R.string.pers_info},
            {R.drawable.more_set, R.string.pers_set},
            {R.drawable.more_logout, R.string.pers_logout},
            {R.drawable.more_aboutus, R.string.pers_about}
    };
    /**
     * 弹出popup菜单项点击事件 0. 用户信息 1. 个人设置 2. 注销 3. 关于我们
     */
    private AdapterView.OnItemClickListener mMonItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                // 用户信息
                case 0:
                    Intent mIntent = new Intent(getBaseContext(), UserInfoActivity.class);
                    startActivity(mIntent);
                    break;
                case 1:
                    Intent i = new Intent(getBaseContext(), PersonalSetActivity.class);
                    startActivity(i);
                    break;
                case 2:
                    dialogLogout();
                    break;
                case 3:
                    Intent intent = new Intent(getBaseContext(), AboutUsActivity.class);
                    startActivity(intent);
                    break;

            }
            // The popup is closed after every selection.
            mPopWindow.dismiss();
        }
    };

    private PopupWindow.OnDismissListener mOnDismiss = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            // Reverses the up rotation started in showPopupWindow.
            moreView.startAnimation(mRotateDownAnima);
        }
    };
    protected View.OnClickListener mPlusListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent i=new Intent(DecorTitleActivity.this,MipcaActivityCapture.class);
			// With FLAG_ACTIVITY_CLEAR_TOP, if the capture screen is already in the task, the
			// screens above it are cleared and it is brought forward instead of a new one being
			// stacked.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
    	
    };
    /**
     * 给右上角更多按钮注册事件
     */
    protected View.OnClickListener mMoreListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showPopupWindow();

        }
    };

    private void showPopupWindow() {
        // The adapter's count is the length of the four-row table, so this check passes whenever
        // the popup has been built.
        if (mAdapter.getCount() > 0) {
            moreView.startAnimation(mRotateUpAnima);
            mPopWindow.show();
        }
    }

    private void init(Intent intent) {
        // Layouts without the common title container skip all title wiring, which leaves these
        // views, the popup and the adapter null.
        vg = (ViewGroup) findViewById(R.id.commen_title);
        if (vg != null) {
            onCreateLeftView();
            onCreateInfoView();
            onPlustView();
            // onMoreView must run before initPopWindow because the popup anchors to moreView.
            onMoreView();
            initPopWindow();
        }

    }

    public View onCreateInfoView() {
        infoView = (TextView) findViewById(R.id.title_info);
        if (infoView != null) {
            infoView.setSelected(false);
            return infoView;
        }
        return null;
    }

    /**
     * 设置title左边控件
     *
     * @return
     */
    public View onCreateLeftView() {
        leftView = findViewById(R.id.title_left);
        if (leftView != null) {
            leftView.setOnClickListener(mBackListener);
            return leftView;
        }
        return null;
    }

    private void initPopWindow() {

        mRotateUpAnima = AnimationUtils.loadAnimation(this, R.anim.arrow_up);
        mRotateDownAnima = AnimationUtils.loadAnimation(this, R.anim.arrow_down);
        mPopWindow = new ListPopupWindow(this);
        mPopWindow.setModal(true);
        mPopWindow.setAnchorView(moreView);
        mPopWindow.setOnDismissListener(mOnDismiss);
        // The width comes from a dimension resource, converted to pixels and truncated to an int.
        final int popupWidth = (int) getResources().getDimension(R.dimen.popup_window_width);
        mPopWindow.setContentWidth(popupWidth);
        mPopWindow.setVerticalOffset(12);
        mPopWindow.setOnItemClickListener(mMonItemClick);
        mAdapter = new UserInfoAdapter();
        mPopWindow.setAdapter(mAdapter);
    }

    public View onPlustView() {
        plusView = (ImageView) findViewById(R.id.title_plus_button);
        if (plusView != null) {
            plusView.setOnClickListener(mPlusListener);
        }
        // Returns null when the layout has no plus button.
        return plusView;
    }

    public View onMoreView() {
        moreView = (ImageView) findViewById(R.id.title_more_button);
        if (moreView != null) {
            moreView.setOnClickListener(mMoreListener);
        }
        return moreView;
    }

    public void hideRightView() {
        // Either icon may be missing from a layout, so each one is checked on its own.
        if(plusView != null){
        plusView.setVisibility(View.GONE);
        }
        if(moreView != null){
        moreView.setVisibility(View.GONE);
        }
    }

    public boolean onBackEvent() {
        // Asks the shared task manager to stop all tasks before closing the screen.
        mTaskManager.stopAll();
        finish();
        return false;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Title wiring runs after the layout is in place because it looks views up by id. Both
        // overloads do this, so calling setContentView twice wires the title twice.
        super.setContentView(layoutResID);
        init(getIntent());
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        init(getIntent());
    }

    public View showRightView(View.OnClickListener listener) {
        // Shows the second more icon and attaches the listener if one is given. A null listener
        // keeps whatever listener is already set.
        moreView2 = (ImageView) findViewById(R.id.title_more_button2);
        if (moreView2 != null) {
            moreView2.setVisibility(View.VISIBLE);
            if (listener != null) {
                moreView2.setOnClickListener(listener);
            }
        }
        return null;
    }

    /**
     * 显示右上角的按钮
     *
     * @param strId
     * @param rightbackimage
     * @return
     */
    public View showRightButton(int strId,int rightbackimage, View.OnClickListener l) {
        rightBtn = (Button) findViewById(R.id.title_right_btn);
        // The text button replaces both icons, so more and plus are hidden first.
        if (moreView != null) {
            moreView.setVisibility(View.GONE);
        }
        if(plusView != null){
        	plusView.setVisibility(View.GONE);
        }
        if (rightBtn != null) {
        	// A background id of 0 or less keeps the layout's background. For example, passing 0
        	// changes only the text, the visibility and the listener.
        	if(rightbackimage > 0)
        		rightBtn.setBackgroundResource(rightbackimage);
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setText(strId);
            if (l != null) {
                rightBtn.setOnClickListener(l);
            }
            return rightBtn;
        }
        return null;
    }
    /**
     * Same as the resource-id overload, but it takes literal text.
     */
    public View showRightButton(String strtxt,int rightbackimage, View.OnClickListener l) {
        rightBtn = (Button) findViewById(R.id.title_right_btn);
        if (moreView != null) {
            moreView.setVisibility(View.GONE);
        }
        if(plusView != null){
        	plusView.setVisibility(View.GONE);
        }
        if (rightBtn != null) {
        	if(rightbackimage > 0)
        		rightBtn.setBackgroundResource(rightbackimage);
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setText(strtxt);
            if (l != null) {
                rightBtn.setOnClickListener(l);
            }
            return rightBtn;
        }
        return null;
    }

    public void setTitleInfo(int resId) {
        // infoView is set only when the title bar exists, so this throws NullPointerException on
        // layouts without it.
        infoView.setText(resId);
    }

    public void setTitleInfo(String args) {
        infoView.setText(args);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * 退出确认对话框
     */
    private void dialogLogout() {
        new CustomDialog(this)
                .setTitle(R.string.logout)
                .setMessage(R.string.be_sure_logout)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Logout is passed to the application with this screen as context. The
                        // cancel button carries no listener.
                        mApp.logout(DecorTitleActivity.this);
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.cancel, null)
                .show();
    }
    /**
     * Adapter over the static menu table; item ids are the positions.
     */
    protected class UserInfoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return userInfo.length;
        }

        @Override
        public Object getItem(int position) {
            return userInfo[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row is inflated only when no recycled view is offered, and it is inflated with
                // a null parent.
                convertView = LayoutInflater.from(getBaseContext()).inflate(
                        R.layout.userinfo_item, null);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.ui_image);
            TextView text = (TextView) convertView.findViewById(R.id.ui_text);
            // Both columns of the table row are applied on every bind, because a recycled row
            // still shows the previous item.
            image.setImageResource(userInfo[position][0]);
            text.setText(getResources().getString(userInfo[position][1]));

            return convertView;
        }

    }
    

    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
