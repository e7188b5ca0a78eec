/*
 * Request task for the "getdiscusslistnew" command that parses the response into a
 * ListDiscussResult via ListDiscussResult.fromJsonObject.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.ListDiscussResult;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 获取说说列表
 */
public class GetDiscussListTask extends BaseApiRequestTask<ListDiscussResult> {

    public GetDiscussListTask(Bundle loginBundle) {
        super(loginBundle);
    }

    /**
     * A fixed literal, distinct from the single-item "getdiscussdetail" command used by the detail
     * task.
     */
    @Override
    protected String getCommandType() {
        return "getdiscusslistnew";
    }

    @Override
    protected ListDiscussResult onHandleResponse(JSONObject object) throws Exception {
        return ListDiscussResult.fromJsonObject(object);
    }
}
