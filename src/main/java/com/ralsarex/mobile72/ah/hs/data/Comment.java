/*
 * Builds a comment from a JSON list entry, keeping the commenter's avatar, name, text, time and an
 * id. Photo comments and discuss comments share one parser because their entries use the same
 * keys.
 */
package com.ralsarex.mobile72.ah.hs.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论：相册照片的评论和说说的评论共用这个类。
 */
public class Comment extends BaseData {

    private static final long serialVersionUID = -7660459833816592777L;

    private long id;
    private String userImage;
    private String userName;
    private String content;
    private String createdAt;

    /**
     * One "msglist" entry of getalbumcomment. All keys are optional.
     */
    public static Comment fromJsonObject(JSONObject json) throws JSONException {
        Comment comment = new Comment();
        // optLong gives 0 for a missing or non-numeric id instead of failing, unlike Album and
        // Discuss, which require theirs.
        comment.id = json.optLong("id");
        // The JSON keys differ from the field names, for example "user_image" into userImage, so a
        // renamed server key needs changing only here.
        comment.userImage = json.optString("user_image");
        comment.userName = json.optString("user_name");
        comment.content = json.optString("content");
        comment.createdAt = json.optString("created_at");
        return comment;
    }

    /**
     * One "msglist" entry of getdiscusscommentlistnew. It has the same keys as a photo comment.
     */
    public static Comment fromDiscussCommentJsonObject(JSONObject json) throws JSONException {
        // Delegates unchanged; if the discuss-comment format ever diverges, the mapping belongs
        // here.
        return fromJsonObject(json);
    }

    /**
     * The id is the paging cursor for the next page of comments.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Absolute URL of the commenter's avatar.
     */
    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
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
