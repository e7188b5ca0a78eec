/*
 * Converts a server reply's "msglist" array into a list of Image objects, one per element, through
 * Image.fromJsonObject. It also records how many elements were parsed.
 */
package com.ralsarex.mobile72.ah.hs.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListImageResult extends BaseData {

	private static final long serialVersionUID = -2551181564265276030L;
	private List<Image> mImages;
	/**
	 * Set to the array length at parse time. It matches mImages.size() as long as no caller
	 * changes the returned list.
	 */
	private int mCount;
	
	public static ListImageResult fromJsonObject(JSONObject json) throws JSONException {
		JSONArray jsonArray = json.getJSONArray("msglist");
		int size = jsonArray.length();
		ListImageResult result = new ListImageResult();
		List<Image> images = new ArrayList<Image>(size);
		for (int i = 0; i < size; i++) {
			images.add(Image.fromJsonObject(jsonArray.getJSONObject(i)));
		}
		result.mImages = images;
		result.mCount = size;
		return result;
	}
	
	public int getCount() {
		return mCount;
	}
	
	public List<Image> getImages() {
		return mImages;
	}
}
