/*
 * Class record with an id, remote id, name, school and grade name; fromJsonObject fills only the
 * first three.
 */
package com.ralsarex.mobile72.ah.hs.data.clazzwork;

import com.ralsarex.mobile72.ah.hs.data.BaseData;

import org.json.JSONException;
import org.json.JSONObject;

public class Clazz extends BaseData {
	/**
	 * Missing keys yield 0 or an empty name, and school and gradeName stay null.
	 */
	public static Clazz fromJsonObject(JSONObject clazzJson) throws JSONException {
		Clazz c = new Clazz();
		c.id = clazzJson.optLong("id");
		c.remoteId = clazzJson.optLong("remoteId");
        c.name = clazzJson.optString("name");
        return c;
    }
	private static final long serialVersionUID = -280837177776838431L;
	public long id;
	public long remoteId;
	public String name;
	public School school;
	public String gradeName;
}
