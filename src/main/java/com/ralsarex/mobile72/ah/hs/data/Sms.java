/*
 * Plain serializable holder for one message's parties, text, timing and kind. Its only logic is
 * the two-argument setSeesionId, which builds an order-independent key for the pair of parties.
 * The getters and setters otherwise store values unchanged. toString prints the ids, names, type,
 * box, timestamp and session id for logging. It leaves out content, studentId and recodeTime.
 */
package com.ralsarex.mobile72.ah.hs.data;

/**
 * 一条短信或通知。ListSmsResult fills it from "msglist", LocalSmsMeta from the sms tables.
 */
public class Sms extends BaseData {

	/**
	 * Fixed serialization tag; changing it makes instances serialized under the old value
	 * unreadable.
	 */
	private static final long serialVersionUID = -8510167482759938144L;

	private long id;
	private long senderId;
	private long receiverId;
	private long studentId;
	private String sender;
	private String receiver;
	private String content;
	private String timestamp;
	private int type;
	private int query_type;
	private int recodeTime;
	/**
	 * Filled either verbatim through setSeesionId(String) or derived through setSeesionId(long,
	 * long); nothing here keeps the two in step with senderId and receiverId.
	 */
	private String seesionId;

	@Override
	public String toString() {
		// Leaves out content, studentId and recodeTime, so a log line does not carry the message
		// text.
		StringBuilder sb = new StringBuilder();
		sb.append("id:").append(id).append(" ");
		sb.append("type:").append(type).append(" ");
		sb.append("query_type:").append(query_type).append(" ");
		sb.append("sender:").append(sender).append("(").append(senderId).append(") ");
		sb.append("receiver:").append(receiver).append("(").append(receiverId).append(") ");
		sb.append("timestamp:").append(timestamp).append(" ");
		sb.append("seesionId:").append(seesionId);
		return sb.toString();
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getSenderId() {
		return senderId;
	}

	public void setSenderId(long senderId) {
		this.senderId = senderId;
	}

	public long getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(long receiverId) {
		this.receiverId = receiverId;
	}

	public long getStudentId() {
		return studentId;
	}

	public void setStudentId(long studentId) {
		this.studentId = studentId;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * 1 text, 2 picture, 3 voice.
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * The box the message belongs to, as the month lists request it; 4 is 平安短信.
	 */
	public int getQuery_type() {
		return query_type;
	}

	public void setQuery_type(int query_type) {
		this.query_type = query_type;
	}

	/**
	 * Length of a voice message.
	 */
	public int getRecodeTime() {
		return recodeTime;
	}

	public void setRecodeTime(int recodeTime) {
		this.recodeTime = recodeTime;
	}

	public String getSeesionId() {
		return seesionId;
	}

	public void setSeesionId(String seesionId) {
		// Stores the key as given, with no check that it matches the min_max form the overload
		// builds.
		this.seesionId = seesionId;
	}

	/**
	 * Builds the conversation id from the two party ids, smaller id first, so both directions of
	 * one conversation share it. For example 1001 and 2001 give "1001_2001" either way round.
	 */
	public void setSeesionId(long senderId, long receiverId) {
		// Equal ids still give a key, for example 5 and 5 give "5_5". Because the ids are compared
		// numerically, -3 and 2 give "-3_2".
		this.seesionId = Math.min(senderId, receiverId) + "_" + Math.max(senderId, receiverId);
	}
}
