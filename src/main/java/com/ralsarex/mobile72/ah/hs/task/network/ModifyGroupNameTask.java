/*
 * Renames a group by sending a POST to the "group/renameGroup" path through the class-work request
 * base. Unlike the API command tasks, it gets the raw response body and parses that body itself.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.Result;
import com.ralsarex.mobile72.ah.hs.task.AbstractAsyncRequestTask;
import com.ralsarex.mobile72.ah.hs.task.clazzwork.BaseClazzWorkRequestTask;

import org.json.JSONObject;

/**
 * 修改群组名称任务
 */
public class ModifyGroupNameTask extends BaseClazzWorkRequestTask<Result> {

    public ModifyGroupNameTask(Bundle bundle) {
        super(bundle, AbstractAsyncRequestTask.RequestMethod.POST);
    }

    @Override
    protected String getRequestPath() {
        return "group/renameGroup";
    }

    @Override
    protected Result onHandleResponse(String body) throws Exception {
        // A body that is not a JSON object makes the JSONObject constructor throw. The reply is
        // read with fromVerifyCodeObject rather than fromJsonObject.
        return Result.fromVerifyCodeObject(new JSONObject(body));
    }
}
