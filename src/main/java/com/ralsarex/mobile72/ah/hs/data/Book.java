/*
 * Holds one book's id, name, author, publisher and path, built from a single JSON object by
 * fromJsonObject.
 */
package com.ralsarex.mobile72.ah.hs.data;

import org.json.JSONObject;

public class Book extends BaseData {

	private static final long serialVersionUID = 4486564767791210317L;

	private int id;
	private String bName;
	private String bAuthor; // 作者
	private String bPulishing; // 出版社
	private String bPath; // 图书地址

	/**
	 * The lookups use optInt and optString, so a missing key gives id 0 or an empty string instead
	 * of throwing. The keys are lowercase; for example, bpublishing fills bPulishing.
	 */
	public static Book fromJsonObject(JSONObject obj) {
		Book b = new Book();
		b.id = obj.optInt("id");
		b.bName = obj.optString("bname");
		b.bAuthor = obj.optString("bauthor");
		b.bPulishing = obj.optString("bpublishing");
		b.bPath = obj.optString("bpath");

		return b;

	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getbName() {
		return bName;
	}

	public void setbName(String bName) {
		this.bName = bName;
	}

	public String getbAuthor() {
		return bAuthor;
	}

	public void setbAuthor(String bAuthor) {
		this.bAuthor = bAuthor;
	}

	public String getbPulishing() {
		return bPulishing;
	}

	public void setbPulishing(String bPulishing) {
		this.bPulishing = bPulishing;
	}

	public String getbPath() {
		return bPath;
	}

	public void setbPath(String bPath) {
		this.bPath = bPath;
	}

}
