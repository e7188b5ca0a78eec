/*
 * Parses a book list response into the isreadable flag plus a list of Book objects taken from the
 * list array.
 */
package com.ralsarex.mobile72.ah.hs.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图书列表
 * 
 */
public class ListBook extends BaseData {

	private int isReadable;
	private static final long serialVersionUID = 1823479292114274596L;

	/**
	 * Initialized at declaration, so the list exists even when the list key is absent, unless
	 * setbList later passes null.
	 */
	private List<Book> bList = new ArrayList<Book>();

	public static ListBook fromJsonObject(JSONObject obj) {
		ListBook listBook = new ListBook();
		// optInt gives 0 when isreadable is missing.
		listBook.setIsReadable(obj.optInt("isreadable"));
		// An absent or null list leaves the book list empty. A malformed entry is swallowed by the
		// empty catch, and the books added before it are kept.
		if (obj.has("list")) {
			if (!obj.isNull("list")) {
				try {
					JSONArray jsa = obj.getJSONArray("list");
					for (int i = 0; i < jsa.length(); i++) {
						JSONObject obj1 = jsa.getJSONObject(i);
						Book b = Book.fromJsonObject(obj1);
						listBook.bList.add(b);
					}
				} catch (JSONException e) {
				}
			}
		}

		return listBook;

	}

	public int getIsReadable() {
		return isReadable;
	}

	public void setIsReadable(int isReadable) {
		this.isReadable = isReadable;
	}

	public List<Book> getbList() {
		return bList;
	}

	public void setbList(List<Book> bList) {
		this.bList = bList;
	}

	public String toString() {

		// For example, one readable flag and three books print "isReadable=1  size=3".
		return "isReadable=" + isReadable + "  size=" + bList.size();
	}

}
