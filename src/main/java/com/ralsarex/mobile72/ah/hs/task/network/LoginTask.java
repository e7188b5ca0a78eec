/*
 * Sends the "login" command through the base API request task and parses the JSON reply into a
 * LoginResult.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.LoginResult;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 登录任务
 */
public class LoginTask extends BaseApiRequestTask<LoginResult> {

    public LoginTask(Bundle bundle) {
        // Passes false as the base flag, the same as GetVCodeTask and ResetPasswordTask.
        super(false, bundle);
    }

    @Override
    protected String getCommandType() {
        return "login";
    }

    @Override
    protected LoginResult onHandleResponse(JSONObject jsonObject) throws Exception {
        return LoginResult.fromJsonObject(jsonObject);
    }
}
