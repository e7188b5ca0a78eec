/*
 * Builds a list of Comment objects from a msglist array. There are two entry points, differing
 * only in which Comment factory parses each element. Both set the count to the array length.
 */
package com.ralsarex.mobile72.ah.hs.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListCommentResult extends BaseData {

    private static final long serialVersionUID = 3554288208650995755L;
    private List<Comment> mComments;
    private int mCount;

    /**
     * A missing msglist or any non-object element throws JSONException, and no partial result is
     * returned.
     */
    public static ListCommentResult fromJsonObject(JSONObject json) throws JSONException {
        JSONArray jsonArray = json.getJSONArray("msglist");
        final int size = jsonArray.length();

        ListCommentResult result = new ListCommentResult();
        result.mComments = new ArrayList<Comment>(size);

        for (int i = 0; i < size; i++) {
            result.mComments.add(Comment.fromJsonObject(jsonArray.getJSONObject(i)));
        }
        // The count equals the number of elements; two comments give 2.
        result.mCount = size;
        return result;
    }

    /**
     * Keep the loop identical to fromJsonObject; only the per-element factory,
     * Comment.fromDiscussCommentJsonObject, differs.
     */
    public static ListCommentResult fromDiscussCommentJsonObject(JSONObject json)
        throws JSONException {
        JSONArray jsonArray = json.getJSONArray("msglist");
        final int size = jsonArray.length();

        ListCommentResult result = new ListCommentResult();
        result.mComments = new ArrayList<Comment>(size);

        for (int i = 0; i < size; i++) {
            result.mComments.add(Comment.fromDiscussCommentJsonObject(jsonArray.getJSONObject(i)));
        }
        result.mCount = size;
        return result;
    }

    /**
     * @return the count
     */
    public int getCount() {
        return mCount;
    }

    public List<Comment> getComments() {
        return mComments;
    }

}
