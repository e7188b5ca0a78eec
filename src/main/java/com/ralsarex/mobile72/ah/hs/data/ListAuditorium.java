/*
 * Parses a lecture-list reply into Auditorium objects, filling each one through its setters.
 */
package com.ralsarex.mobile72.ah.hs.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListAuditorium extends BaseData {

	private static final long serialVersionUID = -4978563592255580863L;
	/**
	 * Created with the object, so getAuditoriumList returns a list unless a caller passes null to
	 * setAuditoriumList.
	 */
	private List<Auditorium> auditoriumList = new ArrayList<Auditorium>();

	/**
	 * Reply of getAuditoriumLst and getAuditoriumProLst. A missing or null "msglist" gives an
	 * empty list, so the list is never null. Entry keys are optional and become empty strings,
	 * which SchoolDB can bind.
	 */
	public static ListAuditorium fromToJson(JSONObject json) throws JSONException {
		ListAuditorium result = new ListAuditorium();
		JSONArray jsa = json.optJSONArray("msglist");
		if (jsa != null) {
			for (int i = 0; i < jsa.length(); i++) {
				// getJSONObject throws when an element is not an object, which aborts the whole
				// list instead of skipping that entry.
				JSONObject obj = jsa.getJSONObject(i);
				Auditorium au = new Auditorium();
				au.setId(obj.optString("id"));
				au.setTitle(obj.optString("title"));
				au.setTime(obj.optString("time"));
				au.setOrator(obj.optString("orator"));
				au.setOrator_intro(obj.optString("orator_intro"));
				au.setVideo_intro(obj.optString("video_intro"));
				au.setVideo_url(obj.optString("video_url"));
				result.auditoriumList.add(au);
			}
		}
		return result;
	}

	public List<Auditorium> getAuditoriumList() {
		// Returns the internal list itself, so adding or removing entries through it changes this
		// object.
		return auditoriumList;
	}

	public void setAuditoriumList(List<Auditorium> auditoriumList) {
		this.auditoriumList = auditoriumList;
	}
}
