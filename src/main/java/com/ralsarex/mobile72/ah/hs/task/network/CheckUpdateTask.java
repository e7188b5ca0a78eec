/*
 * Request task for the "uploadversion" command whose reply is parsed into a VersionInfo rather
 * than the Result most sibling tasks return.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.VersionInfo;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

public class CheckUpdateTask extends BaseApiRequestTask<VersionInfo> {

	/**
	 * Uses the two-argument base constructor with false, not the Bundle-only form.
	 */
	public CheckUpdateTask(Bundle bundle) {
		super(false, bundle);
	}

	@Override
	protected String getCommandType() {
		return "uploadversion";
	}

	@Override
	protected VersionInfo onHandleResponse(JSONObject object) throws Exception {
		return VersionInfo.fromJsonObject(object);
	}

}
