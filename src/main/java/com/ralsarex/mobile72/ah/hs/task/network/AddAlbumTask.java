/*
 * Request task for the "newalbums" command that overrides two hooks of BaseApiRequestTask: one
 * names the command, the other maps the reply to a Result.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.Result;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 新建相册
 */
public class AddAlbumTask extends BaseApiRequestTask<Result> {
    public AddAlbumTask(Bundle loginBundle) {
        super(loginBundle);
    }
    @Override
    protected String getCommandType() {
        return "newalbums";
    }

    /**
     * Parsing is left entirely to Result.fromJsonObject, and any exception it throws passes up out
     * of this method.
     */
    @Override
    protected Result onHandleResponse(JSONObject object) throws Exception {
        return Result.fromJsonObject(object);
    }
}
