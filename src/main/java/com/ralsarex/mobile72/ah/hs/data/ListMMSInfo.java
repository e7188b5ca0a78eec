/*
 * Builds a ListMMSInfo from a JSON reply by converting each element of its "msglist" array with
 * MMSInfo.fromJsonObject, keeping the server's order.
 */
package com.ralsarex.mobile72.ah.hs.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListMMSInfo extends BaseData{

	private static final long serialVersionUID = 5079622243198267908L;
	private List<MMSInfo> mmslist;

	public static ListMMSInfo fromJsonObject(JSONObject json) throws JSONException {
		ListMMSInfo lmms = new ListMMSInfo();
		JSONObject obj;
		List<MMSInfo> mmslst = new ArrayList<MMSInfo>();
		// A missing or JSON-null "msglist" is tolerated. No element is parsed and the result still
		// holds an empty, non-null list, so callers need no null check.
		if(json.has("msglist") && !json.isNull("msglist")){
			JSONArray jsa = json.getJSONArray("msglist");
			for(int i = 0;i<jsa.length();i++){
				obj = jsa.getJSONObject(i);
				MMSInfo mi = MMSInfo.fromJsonObject(obj);
				mmslst.add(mi);
			}
		}
		lmms.setMmslist(mmslst);
		return lmms;
	}

	public List<MMSInfo> getMmslist() {
		return mmslist;
	}

	public void setMmslist(List<MMSInfo> mmslist) {
		this.mmslist = mmslist;
	}
}
