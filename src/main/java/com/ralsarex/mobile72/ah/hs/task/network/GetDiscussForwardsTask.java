/*
 * Request task for "getdiscussreforwardlistnew" that parses the JSON reply into a
 * ListForwardResult.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.ListForwardResult;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

public class GetDiscussForwardsTask extends BaseApiRequestTask<ListForwardResult>{

	/**
	 * Bundle-only constructor, the same as the other discuss tasks in this package.
	 */
	public GetDiscussForwardsTask(Bundle loginBundle) {
		super(loginBundle);
	}

	@Override
	protected String getCommandType() {
		return "getdiscussreforwardlistnew";
	}

	@Override
	protected ListForwardResult onHandleResponse(JSONObject object) throws Exception {
		return ListForwardResult.fromJsonObject(object);
	}
}
