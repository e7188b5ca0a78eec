package com.ralsarex.mobile72.ah.hs.task.clazzwork;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.Result;

import org.json.JSONObject;

public class QuiteGroupTask extends BaseClazzWorkRequestTask<Result> {

	public QuiteGroupTask(Bundle params) {
		super(params, RequestMethod.POST);
	}

	@Override
	protected String getRequestPath() {
		return "group/quite";
	}

	@Override
	protected Result onHandleResponse(String str) throws Exception {
		return Result.fromVerifyCodeObject(new JSONObject(str));
	}
}
