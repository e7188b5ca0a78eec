/*
 * Holds one advertisement's id, name, image, link and last-time string as plain getters and
 * setters, with no parsing of its own.
 */
package com.ralsarex.mobile72.ah.hs.data;

/**
 * 广告。ListAd fills it from "advert_list" and SchoolDB from the ad table.
 */
public class Ad extends BaseData {

	/**
	 * Identifies the serialized form of Ad; changing it makes previously serialized Ad objects
	 * unreadable.
	 */
	private static final long serialVersionUID = 5766702842331749225L;

	private String ad_id;
	private String ad_image;
	private String ad_name;
	private String ad_url;
	private String ad_lasttime;

	public String getAd_id() {
		return ad_id;
	}

	public void setAd_id(String ad_id) {
		this.ad_id = ad_id;
	}

	/**
	 * Banner image URL.
	 */
	public String getAd_image() {
		return ad_image;
	}

	public void setAd_image(String ad_image) {
		this.ad_image = ad_image;
	}

	public String getAd_name() {
		return ad_name;
	}

	public void setAd_name(String ad_name) {
		this.ad_name = ad_name;
	}

	/**
	 * Page opened when the banner is tapped.
	 */
	public String getAd_url() {
		return ad_url;
	}

	public void setAd_url(String ad_url) {
		this.ad_url = ad_url;
	}

	/**
	 * Kept as the raw string that was supplied; nothing here parses or compares it.
	 */
	public String getAd_lasttime() {
		return ad_lasttime;
	}

	public void setAd_lasttime(String ad_lasttime) {
		this.ad_lasttime = ad_lasttime;
	}
}
