/*
 * Sends "getAuditoriumLst" through BaseApiRequestTask and converts the JSON response into a
 * ListAuditorium via ListAuditorium.fromToJson.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.ListAuditorium;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 获取会议列表任务类
 */
public class GetAuditoriumTask extends BaseApiRequestTask<ListAuditorium> {
    public GetAuditoriumTask(Bundle loginBundle) {
        super(loginBundle);
    }

    @Override
    protected String getCommandType() {
        return "getAuditoriumLst";
    }

    /**
     * Shares its parsing path with the "getAuditoriumProLst" task, so a change to
     * ListAuditorium.fromToJson affects both.
     */
    @Override
    protected ListAuditorium onHandleResponse(JSONObject object) throws Exception {
        return ListAuditorium.fromToJson(object);
    }
}
