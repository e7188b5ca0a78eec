/*
 * Parses a notice JSON string into a message holding id, title, content, city code and a
 * reformatted timestamp. fromJson delegates to parseNotice, which reads each field with optString
 * and then formats the time.
 */
package com.ralsarex.mobile72.ah.hs.im.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知消息
 * 
 */
public class NoticeMessage extends MessageIn {
	private String msg_id;  // 消息ID
	private String msg_content;  // 正文
	private String title; //标题
	private String time;//时间
	private String cityNo; //城市代号

	public static MessageIn fromJson(String s) throws JSONException{
		return parseNotice(s);
	}
			
	public String getMsg_id() {
		return msg_id;
	}

	/**
	 * Malformed JSON throws from the JSONObject constructor before the try; any failure inside the
	 * try, such as a timestamp shorter than 12 characters, is swallowed, and the partly filled
	 * object is returned with time left null.
	 */
	public static NoticeMessage parseNotice(String str) throws JSONException{
			JSONObject jobj = new JSONObject(str);
            NoticeMessage nm = new NoticeMessage();
			try {

				nm.setType(jobj.optString("type"));
				nm.msg_id = jobj.optString("notice_id");
				nm.title=jobj.optString("title");
				nm.msg_content = jobj.optString("content");
				nm.cityNo=jobj.optString("cityno");
				//格式化时间
				nm.time=formatTime(jobj.optString("rosourcetime"));
			} catch (Exception e) {
			}
			return nm;
	}
	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}

	public String getMsg_content() {
		return msg_content;
	}

	public void setMsg_content(String msg_content) {
		this.msg_content = msg_content;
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

	public String getCityNo() {
		return cityNo;
	}

	public void setCityNo(String cityNo) {
		this.cityNo = cityNo;
	}

	/**
	 * 通知类的时间格式，如 20120813143419
	 */
	private static String formatTime(String time){
		// Splits a YYYYMMDDhhmmss string into YYYY-MM-DD hh:mm:ss; substring(12) takes the rest of
		// the string, so extra digits stay in the seconds part.
		StringBuffer bf=new StringBuffer();
		bf.append(time.substring(0,4)).append("-").append(time.substring(4,6)).append("-").append(time.substring(6,8));
		bf.append(" ");
		bf.append(time.substring(8,10)).append(":").append(time.substring(10,12)).append(":").append(time.substring(12));
		return bf.toString();
	}

}
