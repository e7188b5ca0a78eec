/*
 * Builds an album from a server JSON entry, or by deserializing the whole object from a database
 * BLOB. The table therefore keeps the entire Album as one value rather than one column per field.
 */
package com.ralsarex.mobile72.ah.hs.data;

import org.json.JSONException;
import org.json.JSONObject;

import android.database.Cursor;

import com.ralsarex.mobile72.ah.hs.utils.SerializableUtils;

/**
 * 班级相册。
 */
public class Album extends BaseData {

    /**
     * Must stay unchanged for rows already stored as serialized Albums to deserialize; after a
     * change, fromCursor returns null for those rows.
     */
    private static final long serialVersionUID = -6987719887517133407L;

    private long aid;
    private String name;
    private String url;

    /**
     * One "msglist" entry of getalbums. "aid" is required, the rest optional.
     */
    public static Album fromJsonObject(JSONObject json) throws JSONException {
        Album album = new Album();
        // getLong throws JSONException when "aid" is absent, so the entry fails instead of getting
        // an id of 0.
        album.aid = json.getLong("aid");
        album.name = json.optString("name");
        album.url = json.optString("url");
        return album;
    }

    /**
     * A row of the album table, whose album column holds the Java-serialized Album. Returns null
     * when the BLOB cannot be read.
     */
    public static Album fromCursor(Cursor cursor) {
        try {
            // Any exception, from the column lookup or from a corrupt BLOB, is caught so one bad
            // row gives null instead of stopping the load; callers must skip null results.
            return SerializableUtils.formBytes(cursor.getBlob(cursor.getColumnIndex("album")));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Album id, also the paging cursor for the next page.
     */
    public long getAid() {
        return aid;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Cover image URL.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
