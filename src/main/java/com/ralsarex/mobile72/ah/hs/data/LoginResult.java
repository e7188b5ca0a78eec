/*
 * Holds the signed-in user's state parsed from the login reply. This covers the access token and
 * its lifetime, user id, name, type, class, grade, and a list of ParentClass entries. Required
 * keys are read with get accessors, which throw JSONException when a key is absent. Optional keys
 * are read with opt accessors, which fall back to 0 or an empty string. Every field has a setter,
 * so callers can replace the token or other values after login.
 */
package com.ralsarex.mobile72.ah.hs.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginResult extends BaseData {
	private static final long serialVersionUID = 8742746456674094170L;
	private String accessToken;
	/**
	 * Copied unchanged from "expires_in". No unit conversion is done and no absolute expiry time
	 * is computed here.
	 */
	private long tokenLifeTime;
	private long id;
	private String name;
	private String sign;// 个性签名
	private int type;// 用户类型
	private String className;// 班级名称
	private long classId;// 班级标识
	private List<ParentClass> parentClassList;
	private int grade;
	private int has_shortDn;
	private int is_public;//是否是公众号

	public int getIs_public() {
		return is_public;
	}

	public void setIs_public(int is_public) {
		this.is_public = is_public;
	}

	public static LoginResult fromJsonObject(JSONObject json) throws JSONException {
		LoginResult result = new LoginResult();
		result.accessToken = json.getString("access_token");
		result.tokenLifeTime = json.getLong("expires_in");
		result.id = json.getLong("id");
		result.name = json.getString("name");
		// "sign", "is_public", "grade" and "has_shortdn" are optional and default to an empty
		// string or 0. The remaining scalar keys are required, and a missing one aborts the whole
		// parse.
		result.sign = json.optString("sign");
		result.type = json.getInt("type");
		result.is_public = json.optInt("is_public");
		result.className = json.getString("clazzname");
		result.classId =json.getLong("classid");
		result.grade = json.optInt("grade");
		result.has_shortDn = json.optInt("has_shortdn");
		// "parentclazz" must be present as an array. Each element becomes a ParentClass in server
		// order, and an empty array gives an empty list.
		JSONArray jsonArray = json.getJSONArray("parentclazz");
		if (null != jsonArray) {
		int size = jsonArray.length();
		List<ParentClass> classList = new ArrayList<ParentClass>(size);
		for (int i = 0; i < size; i++) {
			classList.add(ParentClass.fromJsonObject(jsonArray
					.getJSONObject(i)));
		}
		result.parentClassList = classList;
		}
		return result;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public void setAccessToken(String token) {
		this.accessToken = token;
	}

	public long getTokenLifeTime() {
		return tokenLifeTime;
	}

	public void setTokenLifeTime(long tokenLifeTime) {
		this.tokenLifeTime = tokenLifeTime;
	}

	

	public int getHas_shortDn() {
		return has_shortDn;
	}

	public void setHas_shortDn(int has_shortDn) {
		this.has_shortDn = has_shortDn;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public long getClassId() {
		return classId;
	}

	public void setClassId(long classId) {
		this.classId = classId;
	}

	public List<ParentClass> getParentClassList() {
		return parentClassList;
	}

	public void setParentClassList(List<ParentClass> parentClassList) {
		this.parentClassList = parentClassList;
	}

}
