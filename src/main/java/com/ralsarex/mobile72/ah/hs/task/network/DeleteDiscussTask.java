/*
 * Issues the "deletediscuss" command via BaseApiRequestTask and converts the JSON reply with
 * Result.fromJsonObject.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.Result;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 删除说说
 */
public class DeleteDiscussTask extends BaseApiRequestTask<Result>{
    public DeleteDiscussTask(Bundle loginBundle) {
        super(loginBundle);
    }

    /**
     * This literal is the only thing that sets this task apart from the other Bundle-only,
     * Result-returning tasks here.
     */
    @Override
    protected String getCommandType() {
        return "deletediscuss";
    }

    @Override
    protected Result onHandleResponse(JSONObject object) throws Exception {
        return Result.fromJsonObject(object);
    }
}
