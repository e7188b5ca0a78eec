/*
 * Parses a discuss list from msglist. Each element is parsed twice from the same JSON object: once
 * as the discuss itself, and once for the item it forwards. The second result is attached to the
 * first.
 */
package com.ralsarex.mobile72.ah.hs.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @说明: 获取 说说列表
 */
public class ListDiscussResult extends BaseData {

    private static final long serialVersionUID = 386873696382290804L;
    private List<Discuss> mDiscussList;
    private int mCount;

    public static ListDiscussResult fromJsonObject(JSONObject json) throws JSONException {
        JSONArray jsonArray = json.getJSONArray("msglist");
        final int size = jsonArray.length();

        ListDiscussResult result = new ListDiscussResult();
        result.mDiscussList = new ArrayList<Discuss>(size);
        for (int i = 0; i < size; i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            Discuss discuss = Discuss.fromJsonObject(jsonObject);
            // The forwarded item is read from the same element object as the discuss itself, and
            // whatever fromForForwardJsonObject returns is stored without a check.
            discuss.setForwardedDiscuss(Discuss.fromForForwardJsonObject(jsonObject));
            result.mDiscussList.add(discuss);
        }
        // The count is the array length; an empty msglist gives an empty list and 0.
        result.mCount = size;
        return result;
    }

    /**
     * @return the count
     */
    public int getCount() {
        return mCount;
    }

    public List<Discuss> getDiscusses() {
        return mDiscussList;
    }

}
