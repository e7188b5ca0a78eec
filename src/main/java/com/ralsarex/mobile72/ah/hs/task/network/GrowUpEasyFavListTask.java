/*
 * Sends the "getGrowFavLst" command to a fixed endpoint address, with true as the base flag, and
 * parses the JSON reply into a ListMMSInfo.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.ListMMSInfo;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 获取乐读收藏列表
 */
public class GrowUpEasyFavListTask extends BaseApiRequestTask<ListMMSInfo> {

    public GrowUpEasyFavListTask(Bundle bundle) {
        super("http://edu.school-portal.example:8801/mpcm/terminal/terminal.do",true, bundle);
    }

    @Override
    protected String getCommandType() {
        return "getGrowFavLst";
    }

    @Override
    protected ListMMSInfo onHandleResponse(JSONObject jsonObject) throws Exception {
        // GrowUpEasyDetailTask uses the same parser, so both replies must share the ListMMSInfo
        // layout.
        return ListMMSInfo.fromJsonObject(jsonObject);
    }

}
