/*
 * Sends the "setpwd" command through the base API request task with the given Bundle and parses
 * the JSON reply with Result.fromJsonObject.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.Result;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 密码修改任务
 */
public class UpdatePasswordTask extends BaseApiRequestTask<Result> {

    public UpdatePasswordTask(Bundle bundle) {
        // Uses the single-Bundle base constructor, unlike ResetPasswordTask, which passes false
        // first.
        super(bundle);
    }

    @Override
    protected String getCommandType() {
        return "setpwd";
    }

    @Override
    protected Result onHandleResponse(JSONObject jsonObject) throws Exception {
        return Result.fromJsonObject(jsonObject);
    }
}
