package com.ralsarex.mobile72.ah.hs.task.clazzwork;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.Result;

import org.json.JSONObject;

public class NewGroupTask extends BaseClazzWorkRequestTask<Result> {

	public NewGroupTask(Bundle params) {
		super(params, RequestMethod.POST);
	}

	@Override
	protected String getRequestPath() {
		return "group/create";
	}

	@Override
	protected Result onHandleResponse(String str) throws Exception {
		return Result.fromVerifyCodeObject(new JSONObject(str));
	}

}
