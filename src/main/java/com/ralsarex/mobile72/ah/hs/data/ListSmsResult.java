/*
 * Turns the "msglist" array of a message reply into Sms objects and records how many were parsed.
 * Each field is read with an opt accessor, so a missing key gives 0 or an empty string instead of
 * failing. Only "msglist" itself is required.
 */
package com.ralsarex.mobile72.ah.hs.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListSmsResult extends BaseData {
	private static final long serialVersionUID = -2308985913986126134L;
	
	private List<Sms> mSmsList;

	private int mCount;
	
	public static ListSmsResult fromJsonObject(JSONObject obj) throws JSONException {
		JSONArray jsonArray = obj.getJSONArray("msglist");
		int size = jsonArray.length();
		ListSmsResult lss = new ListSmsResult();
		List<Sms> items = new ArrayList<Sms>(size);
		for (int i = 0; i < size; i++) {
			JSONObject item = jsonArray.getJSONObject(i);
			Sms sms = new Sms();
			sms.setId(item.optLong("msgid"));
			sms.setSenderId(item.optLong("senderid"));
			sms.setSender(item.optString("sendername"));
			sms.setType(item.optInt("type"));
			sms.setContent(item.optString("content"));
			sms.setTimestamp(item.optString("timestamp"));
			sms.setReceiver(item.optString("recivername"));
			sms.setQuery_type(item.optInt("msg_type"));
			sms.setReceiverId(item.optLong("reciverid"));
			sms.setRecodeTime(item.optInt("recodetime"));
			// Must run after both ids are set, because the session id is built from the sender and
			// receiver ids just stored on this object.
			sms.setSeesionId(sms.getSenderId(), sms.getReceiverId());
			items.add(sms);
		}
		lss.setSmsList(items);
		lss.mCount = size;
		return lss;
	}

	public int getCount(){
		return mCount;
	}
	
	
	public List<Sms> getSmsList() {
		return mSmsList;
	}

	public void setSmsList(List<Sms> smsList) {
		this.mSmsList = smsList;
	}
}
