/*
 * Parses one forward record from JSON into an id and the forwarder's avatar, name, text and time.
 */
package com.ralsarex.mobile72.ah.hs.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说说的一条转发记录。
 */
public class Forward extends BaseData {

    private static final long serialVersionUID = -3072882121314671695L;

    private long id;
    private String imageUrl;
    private String userName;
    private String content;
    private String createdAt;

    /**
     * One "msglist" entry of getdiscussreforwardlistnew. All keys are optional.
     */
    public static Forward fromJsonObject(JSONObject json) throws JSONException {
        Forward forward = new Forward();
        // optLong gives 0 for a missing id instead of throwing, so every entry parses even without
        // one.
        forward.id = json.optLong("id");
        // The key and the field name differ: imageUrl is filled from "user_image", the avatar key
        // Comment uses, not from the "image_url" key Discuss reads.
        forward.imageUrl = json.optString("user_image");
        forward.userName = json.optString("user_name");
        forward.content = json.optString("content");
        forward.createdAt = json.optString("created_at");
        return forward;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Absolute URL of the forwarder's avatar, not of a posted image.
     */
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
