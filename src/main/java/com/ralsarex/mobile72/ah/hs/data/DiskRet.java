/*
 * Parses one network-disk file entry from JSON and tests its name against a search key. The id,
 * name, URL and upload time are public fields; author and size have accessors.
 */
package com.ralsarex.mobile72.ah.hs.data;

import org.json.JSONException;
import org.json.JSONObject;

import com.ralsarex.mobile72.ah.hs.utils.StringUtil;

/**
 * 班级网盘里的一个文件。
 */
public class DiskRet extends BaseData {

    private static final long serialVersionUID = -4036445276705621522L;

    /** File id, also the paging cursor for the next page. */
    public long file_id;
    public String file_name;
    /** Download URL, URL-encoded. */
    public String file_url;
    public String upload_time;
    private String file_author;
    private String file_size;

    /**
     * One "networklist" entry of getnetworklist. "file_id" is required, the rest optional.
     */
    public static DiskRet fromJsonObject(JSONObject json) throws JSONException {
        DiskRet ret = new DiskRet();
        // getLong makes "file_id" required; a missing id throws and fails the entry, while the
        // other keys fall back to empty strings.
        ret.file_id = json.getLong("file_id");
        ret.file_name = json.optString("file_name");
        ret.file_url = json.optString("file_url");
        ret.upload_time = json.optString("upload_time");
        ret.file_author = json.optString("file_author");
        ret.file_size = json.optString("file_size");
        return ret;
    }

    /**
     * Whether the file name contains key. A null or empty key or name never matches.
     */
    public boolean isHavesKey(String key) {
        if (StringUtil.isNullOrEmpty(key) || StringUtil.isNullOrEmpty(file_name)) {
            return false;
        }
        // A case-sensitive substring test: the key "doc" matches "mydoc.txt" but not "MyDOC.txt".
        return file_name.indexOf(key) != -1;
    }

    public String getFile_author() {
        return file_author;
    }

    public void setFile_author(String file_author) {
        this.file_author = file_author;
    }

    /**
     * Size as the server words it, shown as is.
     */
    public String getFile_size() {
        return file_size;
    }

    public void setFile_size(String file_size) {
        this.file_size = file_size;
    }
}
