/*
 * Sends the "adddiscuss" command through the base API request task with the given Bundle and
 * parses the JSON reply with Result.fromJsonObject.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.Result;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 添加讨论组信息
 */
public class WriteDiscussTask extends BaseApiRequestTask<Result> {

    public WriteDiscussTask(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected String getCommandType() {
        return "adddiscuss";
    }

    /**
     * The base task calls this with the parsed reply; parse errors pass up as the declared
     * Exception.
     */
    @Override
    protected Result onHandleResponse(JSONObject jsonObject) throws Exception {
        return Result.fromJsonObject(jsonObject);
    }
}
