/*
 * Sends the "getsmslist" command through the base API request task with the given Bundle and turns
 * the JSON reply into a ListSmsResult.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.ListSmsResult;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 获取短信列表
 */
public class GetSmsListTask extends BaseApiRequestTask<ListSmsResult> {

	public GetSmsListTask(Bundle b) {
		super(b);
	}

	@Override
	protected String getCommandType() {
		// Only this command name separates this task from the two SMS history tasks.
		return "getsmslist";
	}

	@Override
	protected ListSmsResult onHandleResponse(JSONObject jsonObject) throws
            Exception {
		return ListSmsResult.fromJsonObject(jsonObject);
	}
}
