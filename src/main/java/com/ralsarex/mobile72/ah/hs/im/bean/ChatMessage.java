/*
 * Holds one message forwarded by the chat server and parses it from its JSON line. ChatService
 * stores its fields as a received row and uses getBuddyId to choose the conversation.
 */
package com.ralsarex.mobile72.ah.hs.im.bean;

import com.ralsarex.mobile72.ah.hs.im.provider.Ws;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天消息（type "msg"）：服务器转来的一条消息
 * 
 */
public class ChatMessage extends MessageIn {

	public static final String TYPE = "msg";

	private String msg_id;
	private long from; // 发送人
	private long to; // 接收人或工作群
	private int chat_type; // 0 一对一，1 工作群
	private int msg_type; // 1 文字，2 语音，3 图片
	private String body; // 文字，或语音、图片的地址
	private int length; // 语音秒数
	private long time; // 发送时间（毫秒）

	public static ChatMessage fromJson(String s) throws JSONException {
		JSONObject jobj = new JSONObject(s);
		ChatMessage msg = new ChatMessage();
		msg.setType(jobj.optString("type"));
		msg.msg_id = jobj.optString("msg_id");
		// from and to are required: getLong throws JSONException when either is missing, and the
		// read loop then skips the line as bad. The other keys fall back to defaults, with
		// msg_type becoming 1 (text) and time the local clock.
		msg.from = jobj.getLong("from");
		msg.to = jobj.getLong("to");
		msg.chat_type = jobj.optInt("chat_type");
		msg.msg_type = jobj.optInt("msg_type", 1);
		msg.body = jobj.optString("body");
		msg.length = jobj.optInt("length");
		msg.time = jobj.optLong("time", System.currentTimeMillis());
		return msg;
	}

	/**
	 * The conversation the message belongs to for its receiver: the sender in a one-to-one chat,
	 * the work group in a group chat.
	 */
	public long getBuddyId() {
		return chat_type == Ws.CHAT_TYPE_SINGLE ? from : to;
	}

	public String getMsg_id() {
		return msg_id;
	}

	public long getFrom() {
		return from;
	}

	public int getChat_type() {
		return chat_type;
	}

	public int getMsg_type() {
		return msg_type;
	}

	public String getBody() {
		return body;
	}

	public int getLength() {
		return length;
	}

	public long getTime() {
		return time;
	}
}
