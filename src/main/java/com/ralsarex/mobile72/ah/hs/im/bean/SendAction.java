/*
 * Builds the line that sends one message. put takes only strings, so every number goes out as a
 * string: to 42 becomes "42".
 */
package com.ralsarex.mobile72.ah.hs.im.bean;

public class SendAction extends Action{
	
	/**
	 * Builds a message to a contact (chatType 0) or to every member of a work group (chatType 1).
	 * msgId is the sender's id for the message: the server's answer and the receivers' copies
	 * carry it.
	 */
	public SendAction(String msgId, long to, int chatType, int msgType, String body){
		put(KEY_ACTION, VALUE_SEND);
		put("msg_id", msgId);
		put("to", String.valueOf(to));
		put("chat_type", String.valueOf(chatType));
		put("msg_type", String.valueOf(msgType));
		put("body", body);
	}
	
}
