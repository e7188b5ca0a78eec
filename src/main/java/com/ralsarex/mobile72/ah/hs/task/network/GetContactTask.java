/*
 * Request task for the "getgroupinfo" command whose JSON reply is parsed into a ListSmsContact by
 * ListSmsContact.fromJsonObject; all of its request behaviour comes from the two overridden hooks.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.AccountManager;
import com.ralsarex.mobile72.ah.hs.SchoolApp;
import com.ralsarex.mobile72.ah.hs.data.ListSmsContact;
import com.ralsarex.mobile72.ah.hs.datasource.DataSource;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;
import com.ralsarex.mobile72.ah.hs.task.TaskManager;

import org.json.JSONObject;

/**
 * GetGroupInfo
 */
public class GetContactTask extends BaseApiRequestTask<ListSmsContact> {

    protected SchoolApp mApp;
    protected AccountManager mAccountManager;
    protected TaskManager mTaskManager;
    protected DataSource mDataSource;
    private int smsType;

    /**
     * Passes the Bundle to the base constructor unchanged.
     */
    public GetContactTask(Bundle bundle) {
        super(bundle);

    }

    /**
     * Returns a fixed literal, so the command type never depends on the Bundle or on any field of
     * this class.
     */
    @Override
    protected String getCommandType() {
        return "getgroupinfo";
    }

    @Override
    protected ListSmsContact onHandleResponse(JSONObject object) throws Exception {
        return ListSmsContact.fromJsonObject(object);
    }

}
