/*
 * Sends the "getuserinfo" command and maps the whole JSON reply onto a User with the inherited
 * gson instance instead of a hand-written parser.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.ralsarex.mobile72.ah.hs.data.User;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 获取用户信息
 */
public class GetUserInfoTask extends BaseApiRequestTask<User> {

    public GetUserInfoTask(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected String getCommandType() {
        return "getuserinfo";
    }

    @Override
    protected User onHandleResponse(JSONObject jsonObject) throws Exception {
        // Writes the JSONObject back out as text so that Gson can bind it; Gson ignores JSON keys
        // that have no matching User field.
        return gson.fromJson(jsonObject.toString(),
                new TypeToken<User>() {
                }.getType());
    }
}
