/*
 * Parses the msglist array into Forward objects through Forward.fromJsonObject and records how
 * many were read.
 */
package com.ralsarex.mobile72.ah.hs.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListForwardResult extends BaseData {

    private static final long serialVersionUID = 3554288208650995755L;
    private List<Forward> mForwards;
    private int mCount;

    public static ListForwardResult fromJsonObject(JSONObject json) throws JSONException {
        JSONArray jsonArray = json.getJSONArray("msglist");
        final int size = jsonArray.length();

        ListForwardResult result = new ListForwardResult();
        result.mForwards = new ArrayList<Forward>(size);

        for (int i = 0; i < size; i++) {
            result.mForwards.add(Forward.fromJsonObject(jsonArray.getJSONObject(i)));
        }
        // The count equals the array length, matching mForwards.size().
        result.mCount = size;
        return result;
    }

    /**
     * @return the count
     */
    public int getCount() {
        return mCount;
    }

    /**
     * Returns the list of Forward objects.
     */
    public List<Forward> getComments() {
        return mForwards;
    }

}
