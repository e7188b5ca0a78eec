/*
 * Fetches a single article with the "getinfodetail" command from the same hard-coded address as
 * the article list task and builds an Article from the reply.
 */
package com.ralsarex.mobile72.ah.hs.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.Article;
import com.ralsarex.mobile72.ah.hs.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 获取文章
 */
public class GetArticleTask extends BaseApiRequestTask<Article> {
    public GetArticleTask(Bundle loginBundle) {
        super("http://edu.school-portal.example:8801/mpcm/terminal/terminal.do", false, loginBundle);
    }

    @Override
    protected String getCommandType() {
        return "getinfodetail";
    }

    /**
     * Parses with Article.fromToJsonObject, which is named differently from the fromJsonObject
     * factories used elsewhere.
     */
    @Override
    protected Article onHandleResponse(JSONObject object) throws Exception {
        return Article.fromToJsonObject(object);
    }
}
