/*
 * Rebuilds an Sms, plus a read flag, from a local database row through CursorHelper, which looks
 * up columns by name. Unlike the server parse in ListSmsResult, the session id is taken as the
 * stored string rather than recomputed from the sender and receiver ids.
 */
package com.ralsarex.mobile72.ah.hs.data;

import com.ralsarex.mobile72.ah.hs.data.utils.CursorHelper;
import com.ralsarex.mobile72.ah.hs.utils.L;

public class LocalSmsMeta extends Sms {
	/**
	 * Holds the raw integer from the "sms_flag_read" column; its values are not interpreted in
	 * this class.
	 */
	private int readFlag;

	public static LocalSmsMeta fromCursorHelper(CursorHelper helper) {
		LocalSmsMeta item = new LocalSmsMeta();
		item.readFlag = helper.getInt("sms_flag_read");
		item.setId(helper.getLong("sms_id"));
		item.setContent(helper.getString("sms_content"));
		item.setReceiver(helper.getString("sms_receiver_name"));
		item.setReceiverId(helper.getLong("sms_receiver_id"));
		item.setSender(helper.getString("sms_sender_name"));
		item.setSenderId(helper.getLong("sms_sender_id"));
		item.setTimestamp(helper.getString("sms_timestamp"));
		item.setType(helper.getInt("sms_type"));
		item.setQuery_type(helper.getInt("sms_query_type"));
		item.setRecodeTime(helper.getInt("sms_recode_time"));
		item.setSeesionId(helper.getString("sms_session_id"));
		return item;
	}
        /*
         * Like fromCursorHelper, but without the recode time; logs the item.
         */
        
	public static LocalSmsMeta fromHistoryCursorHelper(CursorHelper helper) {
		LocalSmsMeta item = new LocalSmsMeta();
		item.readFlag = helper.getInt("sms_flag_read");
		item.setId(helper.getLong("sms_id"));
		item.setContent(helper.getString("sms_content"));
		item.setReceiver(helper.getString("sms_receiver_name"));
		item.setReceiverId(helper.getLong("sms_receiver_id"));
		item.setSender(helper.getString("sms_sender_name"));
		item.setSenderId(helper.getLong("sms_sender_id"));
		item.setTimestamp(helper.getString("sms_timestamp"));
		item.setType(helper.getInt("sms_type"));
		item.setQuery_type(helper.getInt("sms_query_type"));
		// The "sms_recode_time" column is never read here, so the recode time is left unset on
		// items built this way.
		item.setSeesionId(helper.getString("sms_session_id"));
		L.d("item",item.toString());
		
		return item;
	}

	public int getReadFlag() {
		return readFlag;
	}

	public void setReadFlag(int readFlag) {
		this.readFlag = readFlag;
	}
}
