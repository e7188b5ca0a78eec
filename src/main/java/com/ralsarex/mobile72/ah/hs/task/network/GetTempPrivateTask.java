/*
 * Sends the "getprivatetempletlist" command through the base API request task.
 * TempInfo.fromJsonObjectList turns the reply into a CommonRet that wraps a list of TempInfo.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.CommonRet;
import com.ralsarex.mobile72.ah.hs.data.TempInfo;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import java.util.List;

import org.json.JSONObject;

/**
 * 获取私有模板列表任务
 */
public class GetTempPrivateTask extends
		BaseApiRequestTask<CommonRet<List<TempInfo>>> {

	public GetTempPrivateTask(Bundle bundle) {
		super(bundle);
	}

	@Override
	protected String getCommandType() {
		return "getprivatetempletlist";
	}

	@Override
	protected CommonRet<List<TempInfo>> onHandleResponse(JSONObject jsonObject)
			throws Exception {

		// GetTempPublicTask uses this same parser, so the two template replies must share one
		// layout.
		return TempInfo.fromJsonObjectList(jsonObject);
	}

}
