/*
 * Parses an article from a topic-list entry or from a detail reply. Both use the same keys, so the
 * detail parser delegates to the list parser.
 */
package com.ralsarex.mobile72.ah.hs.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题下的一篇文章。
 */
public class Article extends BaseData {

    private static final long serialVersionUID = 1865074679556741009L;

    private String id;
    private String info_title;
    private String time;
    private String info_content;
    private String info_image;

    /**
     * One "msglist" entry of gettopicinfolist. All keys are optional; the list usually carries no
     * content or image.
     */
    public static Article fromJsonObject(JSONObject json) throws JSONException {
        // optString turns every missing key into an empty string, not null, so getters return ""
        // for absent fields and callers should test for emptiness.
        Article article = new Article();
        article.id = json.optString("id");
        article.info_title = json.optString("info_title");
        article.time = json.optString("time");
        article.info_content = json.optString("info_content");
        article.info_image = json.optString("info_image");
        return article;
    }

    /**
     * The whole getinfodetail reply, with the same keys at top level.
     */
    public static Article fromToJsonObject(JSONObject json) throws JSONException {
        // Gives the same result as fromJsonObject on the same object. Neither method throws for
        // missing keys, despite the declared JSONException.
        return fromJsonObject(json);
    }

    /**
     * Article id, the id parameter of getinfodetail.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInfo_title() {
        return info_title;
    }

    public void setInfo_title(String info_title) {
        this.info_title = info_title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getInfo_content() {
        return info_content;
    }

    public void setInfo_content(String info_content) {
        this.info_content = info_content;
    }

    /**
     * Image URL, empty when the article has none.
     */
    public String getInfo_image() {
        return info_image;
    }

    public void setInfo_image(String info_image) {
        this.info_image = info_image;
    }
}
