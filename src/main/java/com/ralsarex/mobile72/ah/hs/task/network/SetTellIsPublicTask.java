/*
 * Sends the "setTelIsPublic" command through the base API request task and parses the JSON reply
 * with Result.fromJsonObject.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.Result;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 保密设置
 */
public class SetTellIsPublicTask extends BaseApiRequestTask<Result> {

    public SetTellIsPublicTask(Bundle bundle) {
        // Among these tasks, this is the only one that passes true to the flag-and-Bundle
        // constructor; the other three callers of that constructor pass false.
        super(true, bundle);
    }

    @Override
    protected String getCommandType() {
        return "setTelIsPublic";
    }

    @Override
    protected Result onHandleResponse(JSONObject jsonObject) throws Exception {
        return Result.fromJsonObject(jsonObject);
    }
}
