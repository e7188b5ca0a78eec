/*
 * Shows one saved growth item, passed whole in the intent, inside a CommonUIFragment. The fragment
 * is added only on a fresh start with a non-null item, and it receives the item with from_action
 * 1.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.hs.data.MMSInfo;
import com.ralsarex.mobile72.ah.hs.fragment.main.CommonUIFragment;

/**
 * 成长专栏 - 收藏详情
 */
public class GrowUpFavDetailActivity extends SchoolActivity {

    public static final String ARGUMENTS_NAME = "args";

    /** 传值 mms对象 */
    private static final String MMSInfo_OBJECT = "mmsinfo_object";

    /**
     * 
     * @param context
     * @param ms
     */
    public static void start(Context context,MMSInfo ms) {
        Intent intent = new Intent();
        intent.setClass(context, GrowUpFavDetailActivity.class);
        // The object is read back with getSerializableExtra in onCreate.
        intent.putExtra(MMSInfo_OBJECT, ms);
        context.startActivity(intent);
    }

    private MMSInfo ms;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.growup_favdetail);
        
        setTitleInfo("无忧彩信收藏");
        ms = (MMSInfo) getIntent().getSerializableExtra(MMSInfo_OBJECT);
        
        // When the activity is recreated, the fragment manager restores the earlier fragment
        // itself, so a fragment is added only on first creation.
        if (ms != null && savedInstanceState==null) {
            FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, getCommonUIFragment(), CommonUIFragment.class.getName());
            ft.commit();
        }
    }
    
    
    private CommonUIFragment getCommonUIFragment(){
        // An existing fragment under the class-name tag is reused before a new one is made. Either
        // way it gets fresh arguments holding ms and from_action 1.
        CommonUIFragment uiFragment = (CommonUIFragment) getSupportFragmentManager().findFragmentByTag(CommonUIFragment.class.getName());
        if (uiFragment == null) {
            uiFragment = CommonUIFragment.newInstance();
        }
        Bundle b = new Bundle();
        b.putSerializable(ARGUMENTS_NAME, ms);
        b.putInt("from_action", 1);
        uiFragment.setArguments(b);
        return uiFragment;
    }

}
