/*
 * Sends the "adddiscussfile" command through the base API request task with the given Bundle and
 * parses the JSON reply with Result.fromJsonObject.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.Result;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 添加讨论组文件
 */
public class WriteDiscussFileTask extends BaseApiRequestTask<Result> {

    public WriteDiscussFileTask(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected String getCommandType() {
        return "adddiscussfile";
    }

    /**
     * Uses plain fromJsonObject, unlike UploadDiscussImageTask, which uses the upload-image
     * parser.
     */
    @Override
    protected Result onHandleResponse(JSONObject jsonObject) throws Exception {
        return Result.fromJsonObject(jsonObject);
    }
}
