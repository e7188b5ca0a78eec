/*
 * Request task for the "getFreeBooksList" command whose JSON reply is turned into a ListBook by
 * ListBook.fromJsonObject.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.ListBook;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 获取绘本列表
 */
public class GetFreeBookListTask extends BaseApiRequestTask<ListBook> {
    public GetFreeBookListTask(Bundle loginBundle) {
        super(loginBundle);
    }

    @Override
    protected String getCommandType() {
        return "getFreeBooksList";
    }

    /**
     * Exceptions from the parser are not handled here and leave through the throws Exception
     * clause.
     */
    @Override
    protected ListBook onHandleResponse(JSONObject object) throws Exception {
        return ListBook.fromJsonObject(object);
    }
}
