/*
 * Sends the "getmsghistorylist" command through the base API request task and parses the JSON
 * reply into a ListSmsResult.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.ListSmsResult;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 获取短信历史列表
 */
public class GetSmsHistoryListTask extends BaseApiRequestTask<ListSmsResult> {

	public GetSmsHistoryListTask(Bundle b) {
		super(b);
	}

	@Override
	protected String getCommandType() {
		return "getmsghistorylist";
	}

	@Override
	protected ListSmsResult onHandleResponse(JSONObject jsonObject) throws
            Exception {
		// GetSmsListTask and GetSmsTask use the same parser, so all three replies are read as one
		// ListSmsResult shape.
		return ListSmsResult.fromJsonObject(jsonObject);
	}
}
