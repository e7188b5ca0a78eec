/*
 * Parses a favorites response into a list of Favorite objects plus a count. fromJsonObject reads
 * the favoritelist array and builds one Favorite per element, copying six fields. It then sets the
 * count to the array length.
 */
package com.ralsarex.mobile72.ah.hs.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteResult extends BaseData {

    private static final long serialVersionUID = -8310828023657179517L;

    private List<Favorite> mFavoriteList;
    private int mCount;

    /**
     * getJSONArray throws JSONException when favoritelist is missing or not an array.
     * getJSONObject throws for any element that is not an object, so a single bad entry makes the
     * whole parse fail with no partial result.
     */
    public static FavoriteResult fromJsonObject(JSONObject json) throws JSONException {
        FavoriteResult favoriteResult = new FavoriteResult();

        JSONArray jsonArray = json.getJSONArray("favoritelist");
        final int size = jsonArray.length();
        favoriteResult.mFavoriteList = new ArrayList<Favorite>(size);

        for (int i = 0; i < size; i++) {
            JSONObject jFavorite = jsonArray.getJSONObject(i);
            Favorite favorite = new Favorite();
            // Missing keys fall back to 0 for id and favoriter and to an empty string for content,
            // contentUserId, contentUserName and time.
            favorite.setId(jFavorite.optLong("id"));
            favorite.setFavoriter(jFavorite.optLong("favoriter"));
            favorite.setContent(jFavorite.optString("content"));
            favorite.setContentUserId(jFavorite.optString("contentUserId"));
            favorite.setContentUserName(jFavorite.optString("contentUserName"));
            favorite.setTime(jFavorite.optString("time"));
            favoriteResult.mFavoriteList.add(favorite);
        }
        // The count equals the number of parsed elements; three entries give mCount 3 and an empty
        // array gives 0.
        favoriteResult.mCount = size;
        return favoriteResult;
    }

    public List<Favorite> getmFavoriteList() {
        return mFavoriteList;
    }

    public void setmFavoriteList(List<Favorite> mFavoriteList) {
        this.mFavoriteList = mFavoriteList;
    }

    public int getmCount() {
        return mCount;
    }

    public void setmCount(int mCount) {
        this.mCount = mCount;
    }
    
}
