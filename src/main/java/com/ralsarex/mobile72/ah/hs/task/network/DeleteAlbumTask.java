/*
 * Request task for "delalbums" that uses the Bundle-only base constructor and turns the response
 * into a Result.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.Result;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 删除相册任务类
 */
public class DeleteAlbumTask extends BaseApiRequestTask<Result> {
    public DeleteAlbumTask(Bundle loginBundle) {
        super(loginBundle);
    }

    @Override
    protected String getCommandType() {
        return "delalbums";
    }

    /**
     * Exceptions from Result.fromJsonObject are not caught here; they leave through the throws
     * Exception clause.
     */
    @Override
    protected Result onHandleResponse(JSONObject object) throws Exception {
        return Result.fromJsonObject(object);
    }
}
