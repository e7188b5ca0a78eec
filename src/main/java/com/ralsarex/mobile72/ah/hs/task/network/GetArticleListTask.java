/*
 * Request task for "gettopicinfolist" that gives the base constructor a hard-coded endpoint
 * address with a false flag, then parses replies into a ListArticle.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.ListArticle;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 获取文章列表
 */
public class GetArticleListTask extends BaseApiRequestTask<ListArticle> {

    /**
     * The flag here is false, while the favourite tasks on the same address pass true; the
     * single-article task also passes false.
     */
    public GetArticleListTask(Bundle loginBundle) {
        super("http://edu.school-portal.example:8801/mpcm/terminal/terminal.do", false, loginBundle);
    }
    @Override
    protected String getCommandType() {
        return "gettopicinfolist";
    }

    @Override
    protected ListArticle onHandleResponse(JSONObject object) throws Exception {
        return ListArticle.fromJsonObject(object);
    }
}
