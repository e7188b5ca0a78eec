/*
 * Sends the "editteacherfamiliaritynumber" command and hands the JSON reply to
 * Result.fromJsonObject, adding nothing beyond those two hooks.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.Result;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 备注教师姓名
 */
public class EditFamiliarityNumTask extends BaseApiRequestTask<Result> {
    public EditFamiliarityNumTask(Bundle loginBundle) {
        super(loginBundle);
    }

    /**
     * The Bundle given to the constructor is the only per-call input this class accepts; the
     * command text is fixed.
     */
    @Override
    protected String getCommandType() {
        return "editteacherfamiliaritynumber";
    }

    @Override
    protected Result onHandleResponse(JSONObject object) throws Exception {
        return Result.fromJsonObject(object);
    }
}
