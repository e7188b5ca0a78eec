/*
 * Sends the "getmsghistory" command through the base API request task and parses the JSON reply
 * into a ListSmsResult.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.ListSmsResult;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 获取短信记录
 */
public class GetSmsTask extends BaseApiRequestTask<ListSmsResult> {

	public GetSmsTask(Bundle b) {
		super(b);
	}

	@Override
	protected String getCommandType() {
		// Differs from GetSmsHistoryListTask's command only by the missing "list" suffix.
		return "getmsghistory";
	}

	@Override
	protected ListSmsResult onHandleResponse(JSONObject jsonObject) throws
            Exception {
		return ListSmsResult.fromJsonObject(jsonObject);
	}

}
