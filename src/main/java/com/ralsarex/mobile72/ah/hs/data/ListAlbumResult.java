/*
 * Parses the msglist array of a response into Album objects through Album.fromJsonObject, in array
 * order, and records how many were read.
 */
package com.ralsarex.mobile72.ah.hs.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListAlbumResult extends BaseData {

    private static final long serialVersionUID = -2439141471684234585L;
    private List<Album> mAlbums;
    private int mCount;

    public static ListAlbumResult fromJsonObject(JSONObject json) throws JSONException {
        // A missing msglist throws JSONException; an empty array gives an empty list and a count
        // of 0.
        JSONArray jsonArray = json.getJSONArray("msglist");
        final int size = jsonArray.length();

        ListAlbumResult result = new ListAlbumResult();
        result.mAlbums = new ArrayList<Album>(size);

        for (int i = 0; i < size; i++) {
            result.mAlbums.add(Album.fromJsonObject(jsonArray.getJSONObject(i)));
        }
        // The count is the array length, so it always equals mAlbums.size() after parsing.
        result.mCount = size;
        return result;
    }

    /**
     * @return the count
     */
    public int getCount() {
        return mCount;
    }

    public List<Album> getAlbums() {
        return mAlbums;
    }
}
