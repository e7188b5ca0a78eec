/*
 * Differs from the comment-with-file task only in its command type, "adddiscusscomment"; both
 * parse their reply into a Result.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.Result;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 添加评论
 */
public class AddDiscussCommentTask extends BaseApiRequestTask<Result> {
    public AddDiscussCommentTask(Bundle loginBundle) {
        super(loginBundle);
    }

    /**
     * Returns a fixed literal, so every instance of this task reports the same command type.
     */
    @Override
    protected String getCommandType() {
        return "adddiscusscomment";
    }

    @Override
    protected Result onHandleResponse(JSONObject object) throws Exception {
        return Result.fromJsonObject(object);
    }
}
