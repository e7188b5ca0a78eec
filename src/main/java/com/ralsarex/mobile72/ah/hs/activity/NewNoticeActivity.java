/*
 * Lets the signed-in account turn new-message reminders on or off and choose sound and vibration,
 * with each setting stored under the account name through SmsCountUtils. The main switch stores
 * RATE_15_MIN or RATE_CLOSE and then refreshes the account's alarm with AppNewMsgAlarm. The sound
 * and vibration switches each store a boolean. They show as on only when their own flag is set and
 * the rate is RATE_15_MIN, and their labels turn grey while reminders are off.
 */
package com.ralsarex.mobile72.ah.hs.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.hs.Consts;
import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.activity.base.DecorTitleActivity;
import com.ralsarex.mobile72.ah.hs.utils.AppNewMsgAlarm;
import com.ralsarex.mobile72.ah.hs.utils.SmsCountUtils;
import com.ralsarex.mobile72.ah.hs.widget.SlidButton;

public class NewNoticeActivity extends DecorTitleActivity {
    private SlidButton noticeBtn, voiceBtn, shockBtn;
    private TextView voiceTxt, shockTxt;
    private SmsCountUtils countUtil;
    private String mAccountName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_new_notice);
        setTitleInfo("新消息提醒");
        hideRightView();
        initView();
    }

    private void initView() {
        noticeBtn = (SlidButton) findViewById(R.id.set_notice_btn);
        voiceBtn = (SlidButton) findViewById(R.id.set_voice_btn);
        shockBtn = (SlidButton) findViewById(R.id.set_shock_btn);
        voiceTxt = (TextView) findViewById(R.id.setvoice_txt);
        shockTxt = (TextView) findViewById(R.id.setshock_txt);
        mAccountName = getAccountManager().getAccount().getAccountName();
        countUtil = SmsCountUtils.getinstance(getApplicationContext());
        // Any rate other than RATE_15_MIN counts as off: the main switch is off, both sub-switches
        // are unchecked and their labels are grey.
        if (countUtil.getRateType(mAccountName) == Consts.RATE_SMSCOUNT_NOTICE.RATE_15_MIN) {
            noticeBtn.setNowChoose(true);
            voiceTxt.setTextColor(Color.BLACK);
            shockTxt.setTextColor(Color.BLACK);
        } else {
            noticeBtn.setNowChoose(false);
            voiceBtn.setIsChecked(false);
            shockBtn.setIsChecked(false);
            voiceTxt.setTextColor(Color.LTGRAY);
            shockTxt.setTextColor(Color.LTGRAY);
        }

        // A stored flag alone is not enough. The rate must also be RATE_15_MIN for the switch to
        // show as on.
        if (countUtil.getVoiceType(mAccountName) && countUtil.getRateType(mAccountName) == Consts.RATE_SMSCOUNT_NOTICE.RATE_15_MIN) {
            voiceBtn.setNowChoose(true);
        } else {
            voiceBtn.setNowChoose(false);
        }
        if (countUtil.getShakeType(mAccountName) && countUtil.getRateType(mAccountName) == Consts.RATE_SMSCOUNT_NOTICE.RATE_15_MIN) {
            shockBtn.setNowChoose(true);
        } else {
            shockBtn.setNowChoose(false);
        }

        noticeBtn.SetOnChangedListener(new SlidButton.OnChangedListener() {

            @Override
            public void OnChanged(boolean CheckState) {
                // The default is RATE_CLOSE. Switching on stores RATE_15_MIN, checks both
                // sub-switches and darkens their labels.
                int noticeTag = Consts.RATE_SMSCOUNT_NOTICE.RATE_CLOSE;
                if (CheckState) {
                    noticeTag = Consts.RATE_SMSCOUNT_NOTICE.RATE_15_MIN;
                    voiceBtn.setIsChecked(true);
                    shockBtn.setIsChecked(true);
                    voiceTxt.setTextColor(Color.BLACK);
                    shockTxt.setTextColor(Color.BLACK);
                } else {
                    voiceBtn.setNowChoose(false);
                    shockBtn.setNowChoose(false);
                    voiceBtn.setIsChecked(false);
                    shockBtn.setIsChecked(false);
                    voiceTxt.setTextColor(Color.LTGRAY);
                    shockTxt.setTextColor(Color.LTGRAY);
                }
                // The rate is saved first, then the alarm is refreshed for this account.
                countUtil.setRateType(mAccountName, noticeTag);
                AppNewMsgAlarm.updateAlarm(getApplicationContext(), mAccountName);
            }
        });
        voiceBtn.SetOnChangedListener(new SlidButton.OnChangedListener() {

            @Override
            public void OnChanged(boolean CheckState) {
                // Only stores the flag and leaves the alarm untouched.
                countUtil.setVoiceType(mAccountName, CheckState);
            }
        });
        shockBtn.SetOnChangedListener(new SlidButton.OnChangedListener() {

            @Override
            public void OnChanged(boolean CheckState) {
                countUtil.setShakeType(mAccountName, CheckState);

            }
        });
    }

}
