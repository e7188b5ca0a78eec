/*
 * Parses one photo entry into a photo id, album id, thumbnail and full-size URLs, and a caption.
 */
package com.ralsarex.mobile72.ah.hs.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相册里的一张照片。
 */
public class Image extends BaseData {

	private static final long serialVersionUID = 7564463701958716261L;

	private long pid;
	private long aid;
	private String url_tiny;
	private String url;
	private String caption;

	/**
	 * One "msglist" entry of getalbumsdetail. "pid" is required, the rest optional.
	 */
	public static Image fromJsonObject(JSONObject json) throws JSONException {
		Image image = new Image();
		// getLong makes "pid" required, but optLong lets "aid" fall back to 0, so a photo without
		// an album id still parses.
		image.pid = json.getLong("pid");
		image.aid = json.optLong("aid");
		image.url_tiny = json.optString("url_tiny");
		image.url = json.optString("url");
		image.caption = json.optString("caption");
		return image;
	}

	/**
	 * Photo id, also the paging cursor for the next page.
	 */
	public long getPid() {
		return pid;
	}

	public void setPid(long pid) {
		this.pid = pid;
	}

	/**
	 * Id of the album the photo is in (the photo pager deletes and comments by it).
	 */
	public long getAid() {
		// There is no setter, so aid is only ever set by fromJsonObject.
		return aid;
	}

	/**
	 * Thumbnail URL.
	 */
	public String getUrl_tiny() {
		return url_tiny;
	}

	public void setUrl_tiny(String url_tiny) {
		this.url_tiny = url_tiny;
	}

	/**
	 * Full-size image URL.
	 */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}
}
