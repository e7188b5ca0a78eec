/*
 * Request task for "getalbumcomment" that parses the reply with ListCommentResult.fromJsonObject,
 * the general factory rather than the discuss-specific one.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.ListCommentResult;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 显示相册评论
 */
public class GetImageCommentsTask extends BaseApiRequestTask<ListCommentResult> {
    public GetImageCommentsTask(Bundle loginBundle) {
        super(loginBundle);
    }

    @Override
    protected String getCommandType() {
        return "getalbumcomment";
    }

    /**
     * The parameter is named jsonObject here but is used exactly as object is in the other tasks.
     */
    @Override
    protected ListCommentResult onHandleResponse(JSONObject jsonObject) throws Exception {
        return ListCommentResult.fromJsonObject(jsonObject);
    }
}
