/*
 * School record parsed from a JSONObject, with each field read by an opt getter so that absent
 * keys never throw.
 */
package com.ralsarex.mobile72.ah.hs.data.clazzwork;

import com.ralsarex.mobile72.ah.hs.data.BaseData;

import org.json.JSONException;
import org.json.JSONObject;

public class School extends BaseData {
	private static final long serialVersionUID = -5349995900705508786L;
	public long id;
	public long remoteId;
	public String name;
	public String province;
	public String city;
	public String country;
	public int type;


	/**
	 * Absent keys give defaults. For example, {"name":"A"} yields id 0, remoteId 0, type 0, name
	 * "A" and empty province, city and country.
	 */
	public static School fromJsonObject(JSONObject schoolJson) throws JSONException {
		School s = new School();
		s.id = schoolJson.optLong("id");
		s.remoteId = schoolJson.optLong("remoteId");
        s.name = schoolJson.optString("name");
        s.province = schoolJson.optString("province");
        s.city = schoolJson.optString("city");
        s.country = schoolJson.optString("country");
        s.type = schoolJson.optInt("type");
        return s;
    }
}
