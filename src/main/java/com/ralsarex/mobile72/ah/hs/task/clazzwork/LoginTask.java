package com.ralsarex.mobile72.ah.hs.task.clazzwork;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.clazzwork.LoginResult;

import org.json.JSONObject;

public class LoginTask extends BaseClazzWorkRequestTask<LoginResult> {

	public LoginTask(Bundle params) {
		super(false, RequestMethod.GET, params);
		this.needsig = false;
	}

	@Override
	protected String getRequestPath() {
		return "api/login";
	}

	@Override
	protected LoginResult onHandleResponse(String str) throws Exception {
		return LoginResult.fromJsonObject(new JSONObject(str));
	}
}
