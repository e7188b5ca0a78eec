/*
 * Request task that gives BaseApiRequestTask the "sendregister" command type and turns the JSON
 * reply into a Result through Result.fromJsonObject.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.Result;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 注册绑定手机号获取随机密码
 */
public class ActionRegisterTask extends BaseApiRequestTask<Result> {

    /**
     * Hands the caller's Bundle straight to the base constructor without reading it.
     */
    public ActionRegisterTask(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected String getCommandType() {
        return "sendregister";
    }

    @Override
    protected Result onHandleResponse(JSONObject object) throws Exception {
        return Result.fromJsonObject(object);
    }
}
