package com.ralsarex.mobile72.ah.hs.task.clazzwork;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.clazzwork.ClassWorkContactResult;

import org.json.JSONObject;

public class ClassWorkContactTask extends BaseClazzWorkRequestTask<ClassWorkContactResult>{

	public ClassWorkContactTask(Bundle params) {
		super(params, RequestMethod.POST);
	}

	@Override
	protected String getRequestPath() {
		return "admin/transformxxtuser";
	}

	@Override
	protected ClassWorkContactResult onHandleResponse(String str)
			throws Exception {
		return ClassWorkContactResult.fromJsonObject(new JSONObject(str));
	}
}
