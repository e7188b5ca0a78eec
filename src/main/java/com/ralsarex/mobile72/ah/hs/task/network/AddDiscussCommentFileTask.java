/*
 * Subclass of BaseApiRequestTask whose hooks return the "adddiscusscommentfile" command type and
 * parse the response object into a Result.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.Result;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 添加评论（带文件）
 */
public class AddDiscussCommentFileTask extends BaseApiRequestTask<Result> {

    /**
     * Only the Bundle is forwarded, so this task uses the single-argument base constructor rather
     * than the form that takes an explicit address.
     */
    public AddDiscussCommentFileTask(Bundle loginBundle) {
        super(loginBundle);
    }

    @Override
    protected String getCommandType() {
        return "adddiscusscommentfile";
    }

    @Override
    protected Result onHandleResponse(JSONObject object) throws Exception {
        return Result.fromJsonObject(object);
    }
}
