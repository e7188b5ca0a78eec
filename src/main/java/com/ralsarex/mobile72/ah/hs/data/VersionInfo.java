/*
 * Holds the result of a version check. It is built by fromJsonObject, which turns numeric flags
 * into booleans and copies the texts.
 */
package com.ralsarex.mobile72.ah.hs.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本检查的结果。
 */
public class VersionInfo extends BaseData {

	private static final long serialVersionUID = -589587630917143389L;

	private boolean update;
	private boolean force;
	private String description;
	private String url;

	/**
	 * The uploadversion reply. All keys are optional: "update" and "force" are 1 for yes, anything
	 * else (or missing) for no.
	 */
	public static VersionInfo fromJsonObject(JSONObject json) throws JSONException {
		VersionInfo info = new VersionInfo();
		// optInt yields 0 for a missing or non-numeric value, which reads as false here; the same
		// holds for "force" below.
		info.update = json.optInt("update") == 1;
		info.force = json.optInt("force") == 1;
		// optString yields an empty string, not null, when the key is missing, so description and
		// url are never null after parsing.
		info.description = json.optString("description");
		info.url = json.optString("url");
		return info;
	}

	/**
	 * Whether a newer version is available.
	 */
	public boolean isUpdate() {
		return update;
	}

	public void setUpdate(boolean update) {
		this.update = update;
	}

	/**
	 * Whether the update is required: the app then cannot go on without it.
	 */
	public boolean isForce() {
		return force;
	}

	public void setForce(boolean force) {
		this.force = force;
	}

	/**
	 * What the new version brings, shown in the update dialog.
	 */
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Download URL of the new package, URL-encoded.
	 */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
