/*
 * Sends the "getcontactinfo" command and returns the reply as JSON text without parsing it, so the
 * caller reads the fields.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 获取联系人信息
 */
public class GetXXTContactTask extends BaseApiRequestTask<String> {

    public GetXXTContactTask(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected String getCommandType() {
        return "getcontactinfo";
    }

    @Override
    protected String onHandleResponse(JSONObject jsonObject) throws Exception {
        // Callers must parse this string again to read any field.
        return jsonObject.toString();
    }
}
