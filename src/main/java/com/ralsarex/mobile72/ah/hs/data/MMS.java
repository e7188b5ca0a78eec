/*
 * Parses one issue entry of the grow-up list into an id, a title and a time string.
 */
package com.ralsarex.mobile72.ah.hs.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成长无忧的一期彩信，列表项。Its pages are MMSInfo objects.
 */
public class MMS extends BaseData {

	private static final long serialVersionUID = 3390040278492586199L;

	private String id;
	private String title;
	private String time;

	/**
	 * One "msglist" entry of getGrowUpEasy. "id" is required, the rest optional.
	 */
	public static MMS fromJsonObject(JSONObject json) throws JSONException {
		MMS mms = new MMS();
		// getString throws when "id" is missing, failing the entry; title and time fall back to
		// empty strings.
		mms.id = json.getString("id");
		mms.title = json.optString("title");
		mms.time = json.optString("time");
		return mms;
	}

	/**
	 * The m_id parameter of getGrowDetail.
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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
