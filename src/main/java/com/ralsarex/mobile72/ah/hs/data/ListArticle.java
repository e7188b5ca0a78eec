/*
 * Turns the msglist array of a response into Article objects, one per element, kept in array
 * order.
 */
package com.ralsarex.mobile72.ah.hs.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListArticle extends BaseData {

    private static final long serialVersionUID = 1517034065830079203L;
    private List<Article> artList;

    /**
     * Throws JSONException if msglist is absent or any element is not an object. No count is
     * stored, so callers use the list size instead.
     */
    public static ListArticle fromJsonObject(JSONObject json) throws JSONException {
        ListArticle lstArt = new ListArticle();
        JSONArray jsa = json.getJSONArray("msglist");
        final int size = jsa.length();
        lstArt.artList = new ArrayList<Article>(size);
        for (int i = 0; i < size; i++) {
            Article art = Article.fromJsonObject(jsa.getJSONObject(i));
            lstArt.artList.add(art);
        }
        return lstArt;
    }

    public List<Article> getArtList() {
        return artList;
    }

}
