/*
 * Sends the "sendfilesms" command through the base API request task with the given Bundle and
 * parses the JSON reply with Result.fromJsonObject.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.Result;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 语音照片短信
 */
public class SendVoiceOrPicTask extends BaseApiRequestTask<Result> {

    public SendVoiceOrPicTask(Bundle bundle) {
        // Uses the single-Bundle base constructor, so address and flag are left to
        // BaseApiRequestTask.
        super(bundle);
    }

    @Override
    protected String getCommandType() {
        return "sendfilesms";
    }

    @Override
    protected Result onHandleResponse(JSONObject jsonObject) throws Exception {
        return Result.fromJsonObject(jsonObject);
    }
}
