/*
 * Shows a switch for whether the user's phone number is public, starting from the app-wide
 * SchoolApp.IS_PUBLIC flag. Toggling sends the new state through the task manager. onUpdate
 * commits it to the flag on success; on failure it reports the error and sets the switch back.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.os.Bundle;
import android.util.Log;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.SchoolApp;
import com.ralsarex.mobile72.ah.hs.activity.base.DecorTitleActivity;
import com.ralsarex.mobile72.ah.hs.data.BaseData;
import com.ralsarex.mobile72.ah.hs.widget.SlidButton;

/**
 * 设置权限
 */
public class UserSetActivity extends DecorTitleActivity{
    private SlidButton mSwitch;
    /**
     * State sent in the latest request; it starts false, and onUpdate commits or reverts it.
     */
    private boolean isChecked;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_set);
        setTitleInfo("权限设置");
        hideRightView();
        boolean flag = SchoolApp.IS_PUBLIC;
        Log.i("UserSetActivity", flag + "");
        mSwitch = (SlidButton) findViewById(R.id.switchbtn);
        mSwitch.setNowChoose(flag);
        // A request is sent only when the new state differs from the global flag or from the
        // state last requested. The requested state is kept until the reply arrives.
        mSwitch.SetOnChangedListener(new SlidButton.OnChangedListener() {
            @Override
            public void OnChanged(boolean state) {
                if (SchoolApp.IS_PUBLIC != state || isChecked != state) {
                    setTelPublic(state);
                    isChecked = state;
                }
            }
        });
    }

    /**
     * 设置电话权限
     */
    private void setTelPublic(boolean flag) {
        // Public maps to 1 and private maps to 0.
        mTaskManager.setTellIsPulbic(flag ? 1 : 0);
    }

    @Override
    public void onUpdate(int what, BaseData data, boolean successed) {
        switch(what){
        case SET_TEL_IS_PUBLIC:
            if (!successed) {
                super.onRequestFail(data);
                // Sets the switch to the opposite of the requested state, which is the state it
                // had before the toggle.
                mSwitch.setNowChoose(!isChecked);
            } else {
                SchoolApp.IS_PUBLIC = isChecked;
            }
            break;
        }
    }
}
