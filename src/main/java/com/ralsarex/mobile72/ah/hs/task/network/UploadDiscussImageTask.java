/*
 * Sends the "discusspic" command through the base API request task with the given Bundle and
 * parses the reply with the upload-image parser of Result.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.Result;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 添加讨论组图片
 */
public class UploadDiscussImageTask extends BaseApiRequestTask<Result> {

    public UploadDiscussImageTask(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected String getCommandType() {
        return "discusspic";
    }

    @Override
    protected Result onHandleResponse(JSONObject jsonObject) throws Exception {
        // Uses fromUploadImageJsonObject, not the fromJsonObject that the other upload tasks use.
        return Result.fromUploadImageJsonObject(jsonObject);
    }
}
