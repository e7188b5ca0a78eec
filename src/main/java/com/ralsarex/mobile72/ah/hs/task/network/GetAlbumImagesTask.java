/*
 * Request task for the "getalbumsdetail" command that parses the response into a ListImageResult
 * instead of a plain Result.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.ListImageResult;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 获取照片列表任务类
 */
public class GetAlbumImagesTask extends BaseApiRequestTask<ListImageResult> {
    public GetAlbumImagesTask(Bundle loginBundle) {
        super(loginBundle);
    }

    @Override
    protected String getCommandType() {
        return "getalbumsdetail";
    }

    /**
     * Delegates to ListImageResult.fromJsonObject and lets any parse exception pass up to the
     * caller.
     */
    @Override
    protected ListImageResult onHandleResponse(JSONObject object) throws Exception {
        return ListImageResult.fromJsonObject(object);
    }
}
