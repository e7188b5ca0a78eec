/*
 * Request task for "getadvertisements" whose response is parsed into a ListAd through
 * ListAd.fromJsonObject.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.ListAd;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

public class GetAdListTask extends BaseApiRequestTask<ListAd> {

	/**
	 * Uses the Bundle-only constructor, like most tasks here that do not fix an endpoint address.
	 */
	public GetAdListTask(Bundle bundle) {
		super(bundle);
	}

	@Override
	protected String getCommandType() {
		return "getadvertisements";
	}

	@Override
	protected ListAd onHandleResponse(JSONObject object) throws Exception {
		return ListAd.fromJsonObject(object);
	}

}
