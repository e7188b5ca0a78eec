/*
 * Request task bound to the "addprivatetemplet" command, the add counterpart of the
 * "deleteprivatetemplet" task; both yield a Result.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.Result;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 添加我的模板任务类
 */
public class AddTempToPrivateTask extends BaseApiRequestTask<Result> {
    /**
     * Keeps no state of its own; the Bundle goes only to the base class.
     */
    public AddTempToPrivateTask(Bundle loginBundle) {
        super(loginBundle);
    }

    @Override
    protected String getCommandType() {
        return "addprivatetemplet";
    }

    @Override
    protected Result onHandleResponse(JSONObject object) throws Exception {
        return Result.fromJsonObject(object);
    }

}
