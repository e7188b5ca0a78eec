/*
 * Generic outcome of a server call: an integer result code, a summary text, and an extras string
 * for call-specific values. Each factory reads a different key layout. isSucced treats only a code
 * of 1 as success.
 */
package com.ralsarex.mobile72.ah.hs.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Result extends BaseData {

	private static final long serialVersionUID = 6422018670261840967L;
	private int result;
	private String summary;
	// 每个方法的返回值不通用，需要用这个字段返回正确的值
	private String extras; 
	
	public static Result fromJsonObject(JSONObject json) throws JSONException {
		Result result = new Result();
		result.result = json.getInt("result");
		result.summary = json.getString("desc");
		return result;
	}

	public static Result fromFavoriteAddJsonObject(JSONObject json) throws JSONException {
		Result result = new Result();
		// The code arrives as a string. Integer.valueOf throws an unchecked NumberFormatException
		// if it is not a decimal integer, and the declared JSONException does not cover that.
		result.result = Integer.valueOf(json.getString("code"));
		result.summary = json.getString("value");
		return result;
	}
	
	/**
	 * extras takes the uploaded picture name from "picname". All three keys are required.
	 */
	public static Result fromUploadImageJsonObject(JSONObject json) throws JSONException {
		Result result = new Result();
		result.result = json.getInt("result");
		result.summary = json.getString("desc");
		result.extras = json.getString("picname");
		return result;
	}
	
	public static Result fromUploadImageJsonForXXTObject(JSONObject json) throws JSONException {
		Result result = new Result();
		result.result = json.getInt("result");
		result.summary = json.getString("desc");
		return result;
	}
	
	/**
	 * summary and extras stay null when this parser is used.
	 */
	public static Result fromSimpleJsonObject(JSONObject json) throws JSONException {
		Result result = new Result();
		result.result = json.getInt("result");
		return result;
	}
	
	
	public static Result fromVerifyCodeObject(JSONObject json) throws JSONException {
		Result result = new Result();
		result.result = Integer.valueOf(json.getString("code"));
		result.summary = json.getString("value");
		// If "id" is missing or unreadable, the exception is caught and extras is set to an empty
		// string. extras is therefore never null from this factory.
		try {
			result.extras = json.getString("id");
		} catch (Exception e) {
			result.extras = "";
		}
		return result;
	}
	
	public String getExtras(){
        return extras;
	}
	
	public void setExtras(String extras){
		this.extras = extras;
	}
	
	public boolean isSucced() {
		return result == 1 ? true : false;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
