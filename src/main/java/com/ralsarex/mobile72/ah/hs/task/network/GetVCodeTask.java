/*
 * Sends the "getdentify" command through the base API request task and parses the reply with
 * Result.fromJsonObject.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.Result;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 获取验证码任务
 */
public class GetVCodeTask extends BaseApiRequestTask<Result> {

    public GetVCodeTask(Bundle bundle) {
        // Uses the constructor that takes false before the Bundle, as LoginTask and
        // ResetPasswordTask also do.
        super(false, bundle);
    }

    @Override
    protected String getCommandType() {
        return "getdentify";
    }

    @Override
    protected Result onHandleResponse(JSONObject jsonObject) throws Exception {
        return Result.fromJsonObject(jsonObject);
    }
}
