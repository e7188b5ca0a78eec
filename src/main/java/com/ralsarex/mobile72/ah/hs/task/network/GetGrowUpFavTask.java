/*
 * Fetches with "getGrowFav" from a hard-coded address with a true flag, the same pair used by the
 * "growFav" and "delFav" tasks, and parses replies into an MMSInfo.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.MMSInfo;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 获取成长彩信列表
 */
public class GetGrowUpFavTask extends BaseApiRequestTask<MMSInfo> {
    public GetGrowUpFavTask(Bundle loginBundle) {
        super("http://edu.school-portal.example:8801/mpcm/terminal/terminal.do", true, loginBundle);
    }

    @Override
    protected String getCommandType() {
        return "getGrowFav";
    }

    /**
     * Returns an MMSInfo, unlike its two sibling tasks on the same address, which return a Result.
     */
    @Override
    protected MMSInfo onHandleResponse(JSONObject object) throws Exception {
        return MMSInfo.fromJsonObject(object);
    }
}
