/*
 * Parses an advert list into Ad objects. Unlike most list parsers here, it never throws and always
 * returns an object whose list is non-null.
 */
package com.ralsarex.mobile72.ah.hs.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告列表
 * 
 */
public class ListAd extends BaseData {

	private List<Ad> adList;
	/**
	 * Not filled by fromJsonObject; only setLastTime assigns it.
	 */
	private String lastTime;
	
	public static ListAd fromJsonObject(JSONObject obj) {
		ListAd adlist = new ListAd();
		adlist.adList = new ArrayList<Ad>();
		// A missing or null advert_list leaves the list empty.
		if(obj.has("advert_list") && !obj.isNull("advert_list")){
			try {
				JSONArray jas = obj.getJSONArray("advert_list");
				for(int i = 0; i<jas.length();i++){
					JSONObject obj1 = jas.getJSONObject(i);
					Ad ad = new Ad();
					ad.setAd_id(obj1.optString("id"));
					ad.setAd_image(obj1.optString("thumbnail"));
					ad.setAd_name(obj1.optString("name"));
					ad.setAd_url(obj1.optString("url"));
					adlist.adList.add(ad);
				}
				return adlist;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return adlist;
	}

	public List<Ad> getAdList() {
		return adList;
	}

	public void setAdList(List<Ad> adList) {
		this.adList = adList;
	}

	

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}
}
