/*
 * Request task for the "growFav" command that gives the base constructor a hard-coded endpoint
 * address and a true flag; the JSON reply becomes a Result.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.Result;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 彩信收藏
 */
public class CollectMMSTask extends BaseApiRequestTask<Result> {

    public CollectMMSTask(Bundle loginBundle) {
        super("http://edu.school-portal.example:8801/mpcm/terminal/terminal.do", true, loginBundle);
    }

    @Override
    protected String getCommandType() {
        return "growFav";
    }

    /**
     * Same parsing path as the "delFav" task, so both report outcomes through
     * Result.fromJsonObject.
     */
    @Override
    protected Result onHandleResponse(JSONObject object) throws Exception {
        return Result.fromJsonObject(object);
    }
}
