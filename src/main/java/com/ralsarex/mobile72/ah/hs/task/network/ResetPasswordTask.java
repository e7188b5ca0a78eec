/*
 * Sends the "send_pwd" command through the base API request task and parses the JSON reply with
 * Result.fromJsonObject.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.Result;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 密码找回任务
 */
public class ResetPasswordTask extends BaseApiRequestTask<Result> {

    public ResetPasswordTask(Bundle bundle) {
        // Passes false as the base flag, the same as LoginTask and GetVCodeTask.
        super(false, bundle);
    }

    @Override
    protected String getCommandType() {
        return "send_pwd";
    }

    @Override
    protected Result onHandleResponse(JSONObject jsonObject) throws Exception {
        return Result.fromJsonObject(jsonObject);
    }
}
