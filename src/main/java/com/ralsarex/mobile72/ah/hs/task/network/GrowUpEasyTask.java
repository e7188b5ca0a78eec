/*
 * Sends the "getGrowUpEasy" command to a fixed endpoint address, with true as the base flag, and
 * parses the JSON reply into a ListMMS.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.ListMMS;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 乐读
 */
public class GrowUpEasyTask extends BaseApiRequestTask<ListMMS> {

    public GrowUpEasyTask(Bundle bundle) {
        super("http://edu.school-portal.example:8801/mpcm/terminal/terminal.do",true, bundle);
    }

    @Override
    protected String getCommandType() {
        return "getGrowUpEasy";
    }

    @Override
    protected ListMMS onHandleResponse(JSONObject jsonObject) throws Exception {
        // Parses into ListMMS, not the ListMMSInfo that the detail and favourites tasks return.
        return ListMMS.fromJsonObject(jsonObject);
    }
}
