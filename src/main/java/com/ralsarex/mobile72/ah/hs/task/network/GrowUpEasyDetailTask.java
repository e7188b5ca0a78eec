/*
 * Sends the "getGrowDetail" command to a fixed endpoint address, with true as the base flag, and
 * parses the JSON reply into a ListMMSInfo.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.ListMMSInfo;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 获取乐读详情
 */
public class GrowUpEasyDetailTask extends BaseApiRequestTask<ListMMSInfo> {

    public GrowUpEasyDetailTask(Bundle bundle) {
        // Uses the same address and flag as GrowUpEasyTask and GrowUpEasyFavListTask, so changing
        // one means checking all three.
        super("http://edu.school-portal.example:8801/mpcm/terminal/terminal.do",true, bundle);
    }

    @Override
    protected String getCommandType() {
        return "getGrowDetail";
    }

    @Override
    protected ListMMSInfo onHandleResponse(JSONObject jsonObject) throws Exception {
        return ListMMSInfo.fromJsonObject(jsonObject);
    }

}
