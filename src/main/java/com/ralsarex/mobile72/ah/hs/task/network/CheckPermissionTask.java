/*
 * Sends the "validateUser" command through BaseApiRequestTask and maps the JSON response to a
 * Result object.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.Result;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 验证用户教师权限任务类
 */
public class CheckPermissionTask extends BaseApiRequestTask<Result> {
    public CheckPermissionTask(Bundle loginBundle) {
        super(loginBundle);
    }

    @Override
    protected String getCommandType() {
        return "validateUser";
    }

    /**
     * Returns whatever Result.fromJsonObject builds, with no further check on its fields in this
     * class.
     */
    @Override
    protected Result onHandleResponse(JSONObject object) throws Exception {
        return Result.fromJsonObject(object);
    }
}
