/*
 * Request task for "deleteprivatetemplet", the removal counterpart of the "addprivatetemplet"
 * task; both parse the reply into a Result.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.Result;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 从我的模板中删除模板任务类
 */
public class DeleteTempFromPrivateTask extends BaseApiRequestTask<Result> {

    /**
     * Uses the same single-argument base constructor as its add counterpart, so the two differ
     * only in command type.
     */
    public DeleteTempFromPrivateTask(Bundle loginBundle) {
        super(loginBundle);
    }

    @Override
    protected String getCommandType() {
        return "deleteprivatetemplet";
    }

    @Override
    protected Result onHandleResponse(JSONObject object) throws Exception {
        return Result.fromJsonObject(object);
    }
}
