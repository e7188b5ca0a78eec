/*
 * Request task for "getalbums" whose reply is parsed by ListAlbumResult.fromJsonObject rather than
 * into a Result.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.ListAlbumResult;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 获取相册信息
 */
public class GetAlbumsTask extends BaseApiRequestTask<ListAlbumResult> {
    public GetAlbumsTask(Bundle loginBundle) {
        super(loginBundle);
    }


    /**
     * Fixed command string; the album-detail task uses the separate "getalbumsdetail" command.
     */
    @Override
    protected String getCommandType() {
        return "getalbums";
    }

    @Override
    protected ListAlbumResult onHandleResponse(JSONObject object) throws Exception {
        return ListAlbumResult.fromJsonObject(object);
    }
}
