/*
 * Holds one saved message: its id, the saving user's numeric id, the content with its author's id
 * and name, and a time string, all as plain accessors.
 */
package com.ralsarex.mobile72.ah.hs.data;

/**
 * 收藏的一条消息（工作群服务器的 favorite/list）。FavoriteResult fills it.
 */
public class Favorite extends BaseData {

    private static final long serialVersionUID = 9125198602412502335L;

    private long id;
    /**
     * favoriter is a long but contentUserId is a String, so comparing the saver with the author
     * needs a conversion on one side.
     */
    private long favoriter;
    private String content;
    private String contentUserId;
    private String contentUserName;
    private String time;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Id of the user who saved it.
     */
    public long getFavoriter() {
        return favoriter;
    }

    public void setFavoriter(long favoriter) {
        this.favoriter = favoriter;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Id of the user who wrote the saved content.
     */
    public String getContentUserId() {
        return contentUserId;
    }

    public void setContentUserId(String contentUserId) {
        this.contentUserId = contentUserId;
    }

    public String getContentUserName() {
        return contentUserName;
    }

    public void setContentUserName(String contentUserName) {
        this.contentUserName = contentUserName;
    }

    /**
     * A raw string; nothing here parses or orders it.
     */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
