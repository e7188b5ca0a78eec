/*
 * Collects string key/value pairs in one JSON object. Subclasses such as SendAction fill it in
 * their constructors, and the chat connection writes toJson followed by a newline.
 */
package com.ralsarex.mobile72.ah.hs.im.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message sent to the chat server: string key/value pairs that go out as one JSON object on
 * one line.
 */
public class MessageOut {

	private final JSONObject mJson = new JSONObject();

	/**
	 * Sets a key; a later put with the same key replaces the value.
	 */
	public void put(String key, String value) {
		try {
			mJson.put(key, value);
		} catch (JSONException e) {
			// Only a null key fails here.
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * The message as sent, e.g. {"action":"login","token":"T1","from":"android"}.
	 */
	public String toJson() {
		return mJson.toString();
	}

	@Override
	public String toString() {
		return toJson();
	}
}
