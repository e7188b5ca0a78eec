package com.ralsarex.mobile72.ah.hs.task.clazzwork;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.FavoriteResult;

import org.json.JSONObject;

public class FavoriteGetTask extends BaseClazzWorkRequestTask<FavoriteResult> {

	public FavoriteGetTask(Bundle params) {
		super(params, RequestMethod.POST);
	}
	@Override
	protected String getRequestPath() {
		return "favorite/list";
	}

	@Override
	protected FavoriteResult onHandleResponse(String str) throws Exception {
		return FavoriteResult.fromJsonObject(new JSONObject(str));
	}
}
