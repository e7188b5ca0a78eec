/*
 * Models a class post that may embed the post it forwards. It can be read from a JSON list entry,
 * a JSON detail reply, or a database row holding two serialized objects. The list parser fills
 * only the post's own fields; the detail parser also sets the forwarded post, never null, with id
 * 0 meaning no forward. fromCursor leaves forwardedDiscuss as deserialized when the second BLOB
 * yields nothing, so readers must allow both a null forward and an id-0 forward.
 */
package com.ralsarex.mobile72.ah.hs.data;

import org.json.JSONException;
import org.json.JSONObject;

import android.database.Cursor;

import com.ralsarex.mobile72.ah.hs.utils.SerializableUtils;

/**
 * 班级说说。一条说说可以转发另一条，被转发的原文放在 forwardedDiscuss 里，id 为 0 表示没有转发。
 */
public class Discuss extends BaseData {

    /**
     * Both BLOB columns hold serialized Discuss objects, so changing this value makes every stored
     * row unreadable and fromCursor returns null for it.
     */
    private static final long serialVersionUID = -804423502225987973L;

    private long id;
    private long userId;
    private String userName;
    private String content;
    private String createdAt;
    private String imageUrl;
    private String video;
    private String source;
    private int forwardCount;
    private int commentCount;
    /**
     * Serialized together with the outer post, so a stored Discuss already carries its forward.
     * fromCursor replaces that copy only when the separate column yields an object.
     */
    private Discuss forwardedDiscuss;

    /**
     * One "msglist" entry of getdiscusslistnew. "id" is required; the other keys are optional and
     * default to 0 or an empty string. The forwarded original is not read here.
     */
    public static Discuss fromJsonObject(JSONObject json) throws JSONException {
        Discuss discuss = new Discuss();
        // A missing "id" throws JSONException. The same applies to a present "forward" object,
        // because it is parsed by this method too.
        discuss.id = json.getLong("id");
        discuss.userId = json.optLong("user_id");
        discuss.userName = json.optString("user_name");
        discuss.content = json.optString("content");
        discuss.createdAt = json.optString("created_at");
        discuss.imageUrl = json.optString("image_url");
        discuss.video = json.optString("video");
        discuss.source = json.optString("source");
        discuss.forwardCount = json.optInt("forward_count");
        discuss.commentCount = json.optInt("comment_count");
        return discuss;
    }

    /**
     * Reads the forwarded original from the "forward" object of the same entry. Never returns
     * null: without a forward the result is an empty Discuss whose id is 0.
     */
    public static Discuss fromForForwardJsonObject(JSONObject json) throws JSONException {
        JSONObject forward = json.optJSONObject("forward");
        if (forward == null) {
            // A new Discuss has id 0, null strings and zero counts, since none of the optString
            // defaults are applied on this path.
            return new Discuss();
        }
        // The forwarded post's own "forward" key is never read, so forwarding is kept only one
        // level deep.
        return fromJsonObject(forward);
    }

    /**
     * The whole getdiscussdetail reply: the discuss keys at top level plus an optional "forward"
     * object, so the forwarded discuss is always set.
     */
    public static Discuss fromDetailJsonObject(JSONObject json) throws JSONException {
        Discuss discuss = fromJsonObject(json);
        discuss.setForwardedDiscuss(fromForForwardJsonObject(json));
        return discuss;
    }

    /**
     * A row of the discuss table: both BLOB columns hold Java-serialized Discuss objects. Returns
     * null when the discuss BLOB cannot be read.
     */
    public static Discuss fromCursor(Cursor cursor) {
        try {
            // When the discuss column yields null, the row gives null and the forwarded column is
            // never read.
            Discuss discuss = SerializableUtils.formBytes(cursor.getBlob(cursor.getColumnIndex("discuss")));
            if (discuss == null) {
                return null;
            }
            Discuss forwarded = SerializableUtils.formBytes(cursor.getBlob(cursor
                    .getColumnIndex("forwarded_discuss")));
            // Only a non-null result replaces the forward already held inside the deserialized
            // post.
            if (forwarded != null) {
                discuss.setForwardedDiscuss(forwarded);
            }
            return discuss;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * URL of the .spx voice clip, empty when the post has none.
     */
    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getForwardCount() {
        return forwardCount;
    }

    public void setForwardCount(int forwardCount) {
        this.forwardCount = forwardCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public Discuss getForwardedDiscuss() {
        return forwardedDiscuss;
    }

    public void setForwardedDiscuss(Discuss forwardedDiscuss) {
        this.forwardedDiscuss = forwardedDiscuss;
    }
}
