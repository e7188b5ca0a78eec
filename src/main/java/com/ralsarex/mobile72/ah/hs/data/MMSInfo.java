/*
 * Parses one page or favourite into an id, title, subtitle, time, content and image file name. One
 * parser serves both list entries and a single-item reply.
 */
package com.ralsarex.mobile72.ah.hs.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成长无忧彩信的一页，也是一条收藏。
 */
public class MMSInfo extends BaseData {

	private static final long serialVersionUID = -8079292964208547601L;

	private String id;
	private String title;
	private String subtitle;
	private String time;
	private String content;
	private String url;

	/**
	 * One "msglist" entry of getGrowDetail and getGrowFavLst, or the whole getGrowFav reply. All
	 * keys are optional.
	 */
	public static MMSInfo fromJsonObject(JSONObject json) throws JSONException {
		MMSInfo info = new MMSInfo();
		// Every key is read with optString, so a missing id becomes "" instead of throwing, unlike
		// MMS, which requires its id.
		info.id = json.optString("id");
		info.title = json.optString("title");
		info.subtitle = json.optString("subtitle");
		info.time = json.optString("time");
		info.content = json.optString("content");
		info.url = json.optString("url");
		return info;
	}

	/**
	 * For a favourite, the p_id parameter of getGrowFav and delFav.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * Shown as it is received; nothing here formats or checks the text.
	 */
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Image file name, relative to the MMS upload folder; empty when the page has no image.
	 */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
