/*
 * Sends the "getnetworklist" command through BaseApiRequestTask and maps the JSON response to a
 * ListDiskRet.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.ListDiskRet;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 获取网盘列表
 */
public class GetNetDiskListTask extends BaseApiRequestTask<ListDiskRet> {
    /**
     * Only forwards the Bundle; unlike the article and favourite tasks, it gives no endpoint
     * address or flag.
     */
    public GetNetDiskListTask(Bundle loginBundle) {
        super(loginBundle);
    }

    @Override
    protected String getCommandType() {
        return "getnetworklist";
    }

    @Override
    protected ListDiskRet onHandleResponse(JSONObject object) throws Exception {
        return ListDiskRet.fromJsonObject(object);
    }
}
