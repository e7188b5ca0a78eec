package com.ralsarex.mobile72.ah.hs.task.clazzwork;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.Result;

import org.json.JSONObject;

public class FavoriteAddTask extends BaseClazzWorkRequestTask<Result> {

	public FavoriteAddTask(Bundle params) {
		super(params, RequestMethod.POST);
	}
	
	@Override
	protected String getRequestPath() {
		return "favorite/add";
	}

	@Override
	protected Result onHandleResponse(String str) throws Exception {
		
		return Result.fromFavoriteAddJsonObject(new JSONObject(str));
	}

}
