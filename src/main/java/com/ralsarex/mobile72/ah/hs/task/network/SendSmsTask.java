/*
 * Sends the "sendmsg" command through the base API request task and parses the JSON reply with
 * Result.fromJsonObject.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.Result;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 发送短信
 */
public class SendSmsTask extends BaseApiRequestTask<Result> {

	public SendSmsTask(Bundle b) {
		// Uses the single-Bundle base constructor, so address and flag are left to the base class.
		super(b);
	}

	@Override
	protected String getCommandType() {
		return "sendmsg";
	}

	@Override
	protected Result onHandleResponse(JSONObject jsonObject) throws Exception {
		return Result.fromJsonObject(jsonObject);
	}
}
