/*
 * Sends the "getpublictempletlist" command through the base API request task. The JSON reply
 * becomes a CommonRet that wraps a list of TempInfo.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.CommonRet;
import com.ralsarex.mobile72.ah.hs.data.TempInfo;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import java.util.List;

import org.json.JSONObject;

/**
 * 获取公共模板列表任务
 */
public class GetTempPublicTask extends
		BaseApiRequestTask<CommonRet<List<TempInfo>>> {

	public GetTempPublicTask(Bundle bundle) {
		super(bundle);
	}

	@Override
	protected String getCommandType() {
		// The only difference from GetTempPrivateTask is this command name; the parsing is the
		// same.
		return "getpublictempletlist";
	}

	@Override
	protected CommonRet<List<TempInfo>> onHandleResponse(JSONObject jsonObject)
			throws Exception {

		return TempInfo.fromJsonObjectList(jsonObject);
	}

}
