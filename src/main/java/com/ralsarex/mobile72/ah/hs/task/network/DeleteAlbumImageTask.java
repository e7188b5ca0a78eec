/*
 * BaseApiRequestTask subclass that names "delphoto" as its command and returns the parsed reply as
 * a Result.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.Result;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 删除相册里的照片
 */
public class DeleteAlbumImageTask extends BaseApiRequestTask<Result> {
    /**
     * The Bundle is passed to the base constructor unchanged and not kept in this class.
     */
    public DeleteAlbumImageTask(Bundle loginBundle) {
        super(loginBundle);
    }
    @Override
    protected String getCommandType() {
        return "delphoto";
    }

    @Override
    protected Result onHandleResponse(JSONObject object) throws Exception {
        return Result.fromJsonObject(object);
    }
}
