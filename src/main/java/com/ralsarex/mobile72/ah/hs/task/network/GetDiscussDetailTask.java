/*
 * Sends the "getdiscussdetail" command and builds a single Discuss from the reply with
 * Discuss.fromDetailJsonObject.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.Discuss;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 获取说说详情
 */
public class GetDiscussDetailTask extends BaseApiRequestTask<Discuss> {
    public GetDiscussDetailTask(Bundle loginBundle) {
        super(loginBundle);
    }

    @Override
    protected String getCommandType() {
        return "getdiscussdetail";
    }

    /**
     * Uses the detail factory on Discuss, so the result is one Discuss object rather than a list
     * type.
     */
    @Override
    protected Discuss onHandleResponse(JSONObject object) throws Exception {
        return Discuss.fromDetailJsonObject(object);
    }
}
