/*
 * Builds a ListMMS from a JSON reply by converting each element of its "msglist" array with
 * MMS.fromJsonObject, keeping the server's order.
 */
package com.ralsarex.mobile72.ah.hs.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListMMS extends BaseData {

	private static final long serialVersionUID = 5079622243198267918L;
	private List<MMS> mmslist;

	public static ListMMS fromJsonObject(JSONObject json) throws JSONException {
		ListMMS lmms = new ListMMS();
		JSONObject obj;
		List<MMS> mmslst = new ArrayList<MMS>();
		// A missing or JSON-null "msglist" is not treated as an error. The loop is skipped and the
		// result holds an empty, non-null list.
		if(json.has("msglist") && !json.isNull("msglist")){
			JSONArray jsa = json.getJSONArray("msglist");
			for(int i = 0;i<jsa.length();i++){
				obj = jsa.getJSONObject(i);
				MMS mi = MMS.fromJsonObject(obj);
				mmslst.add(mi);
			}
		}
		lmms.setMmslist(mmslst);
		return lmms;
	}

	public List<MMS> getMmslist() {
		return mmslist;
	}

	public void setMmslist(List<MMS> mmslist) {
		this.mmslist = mmslist;
	}
	
	
}
