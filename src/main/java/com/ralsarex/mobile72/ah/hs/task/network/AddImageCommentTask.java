/*
 * BaseApiRequestTask subclass that returns "addalbumcomment" as its command type and builds a
 * Result from the JSON response.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.Result;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 为照片添加评论任务类
 */
public class AddImageCommentTask extends BaseApiRequestTask<Result> {
    public AddImageCommentTask(Bundle loginBundle) {
        super(loginBundle);
    }

    @Override
    protected String getCommandType() {
        return "addalbumcomment";
    }

    /**
     * Delegates to Result.fromJsonObject, so this task accepts whatever reply format that factory
     * accepts.
     */
    @Override
    protected Result onHandleResponse(JSONObject object) throws Exception {
        return Result.fromJsonObject(object);
    }
}
