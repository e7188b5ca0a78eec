/*
 * Sends the "gettopiclist" command to a fixed endpoint address that is passed to the base
 * constructor, and parses the JSON reply into a ListTopInfo.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.ListTopInfo;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 获取话题列表
 */
public class GetTopListTask extends BaseApiRequestTask<ListTopInfo> {

    public GetTopListTask(Bundle bundle) {
        // Passes false as the base flag, while the GrowUpEasy tasks pass true with the same
        // address.
        super("http://edu.school-portal.example:8801/mpcm/terminal/terminal.do", false, bundle);
    }

    @Override
    protected String getCommandType() {
        return "gettopiclist";
    }

    @Override
    protected ListTopInfo onHandleResponse(JSONObject jsonObject) throws Exception {
        return ListTopInfo.fromJsonObject(jsonObject);
    }

}
