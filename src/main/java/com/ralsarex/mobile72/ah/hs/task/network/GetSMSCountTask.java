/*
 * Sends the "getnoticenum" command through the base API request task and builds an SmsCount from
 * the JSON reply together with the user type given at construction.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.SmsCount;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 获取通知数量任务
 */
public class GetSMSCountTask extends BaseApiRequestTask<SmsCount> {

	/**
	 * Stored only so that SmsCount.fromJsonObject can receive it when the reply arrives.
	 */
	private int usertype;

	public GetSMSCountTask(int usertype, Bundle bundle) {
		super(bundle);
		this.usertype = usertype;
	}

	@Override
	protected String getCommandType() {
		return "getnoticenum";
	}

	@Override
	protected SmsCount onHandleResponse(JSONObject jsonObject) throws Exception {

		return SmsCount.fromJsonObject(usertype,jsonObject);
	}

}
