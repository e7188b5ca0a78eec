/*
 * Parses only the "type" key of a server line, so the receiver can dispatch before parsing the
 * rest. ChatService.onLine uses it to choose between login, ack, msg and heartbeat.
 */
package com.ralsarex.mobile72.ah.hs.im.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message received from the chat server. Every message carries a "type"; subclasses such as
 * NoticeMessage read the rest of the keys.
 */
public class MessageIn {

	private String type;

	/**
	 * Reads only the type, so the receiver can pick the subclass that parses the whole message.
	 * Malformed JSON throws JSONException; a missing type becomes an empty string.
	 */
	public static MessageIn fromJson(String s) throws JSONException {
		JSONObject jobj = new JSONObject(s);
		MessageIn msg = new MessageIn();
		msg.setType(jobj.optString("type"));
		return msg;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
