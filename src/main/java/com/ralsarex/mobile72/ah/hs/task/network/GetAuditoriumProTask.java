/*
 * Request task for "getAuditoriumProLst" that parses the reply with ListAuditorium.fromToJson, the
 * same parser and type as the "getAuditoriumLst" task.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.ListAuditorium;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 获取我的会议
 */
public class GetAuditoriumProTask extends BaseApiRequestTask<ListAuditorium> {
    public GetAuditoriumProTask(Bundle loginBundle) {
        super(loginBundle);
    }

    /**
     * Only this command string differs from GetAuditoriumTask, so both produce ListAuditorium
     * values built by the same parser.
     */
    @Override
    protected String getCommandType() {
        return "getAuditoriumProLst";
    }

    @Override
    protected ListAuditorium onHandleResponse(JSONObject object) throws Exception {
        return ListAuditorium.fromToJson(object);
    }
}
