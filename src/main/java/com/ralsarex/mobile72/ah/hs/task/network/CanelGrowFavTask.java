/*
 * Request task for the "delFav" command that passes a fixed endpoint address and a true flag to
 * the base constructor, unlike most tasks here, then parses replies into a Result.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.Result;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 删除彩信
 */
public class CanelGrowFavTask extends BaseApiRequestTask<Result> {

    /**
     * The same address and true flag are repeated literally in the "growFav" and "getGrowFav"
     * tasks.
     */
    public CanelGrowFavTask(Bundle loginBundle) {
        super("http://edu.school-portal.example:8801/mpcm/terminal/terminal.do", true, loginBundle);
    }

    @Override
    protected String getCommandType() {
        return "delFav";
    }

    @Override
    protected Result onHandleResponse(JSONObject object) throws Exception {
        return Result.fromJsonObject(object);
    }
}
