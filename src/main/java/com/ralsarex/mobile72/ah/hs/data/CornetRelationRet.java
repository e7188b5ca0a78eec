/*
 * Reads one relation row through CursorHelper, copying the short_dn, name, type and class_name
 * columns into fields that have plain accessors.
 */
package com.ralsarex.mobile72.ah.hs.data;

import com.ralsarex.mobile72.ah.hs.data.utils.CursorHelper;

/**
 * 短号对应关系：一个短号属于哪个联系人、哪个班级。
 */
public class CornetRelationRet extends BaseData {

	private static final long serialVersionUID = 1067840235105506164L;

	private String short_dn;
	private String name;
	private int type;
	private String class_name;

	/**
	 * A row of the cornerelational table.
	 */
	public static CornetRelationRet fromCursorHelper(CursorHelper helper) {
		CornetRelationRet ret = new CornetRelationRet();
		ret.short_dn = helper.getString("short_dn");
		ret.name = helper.getString("name");
		// type stays a raw int; this class gives its values no meaning.
		ret.type = helper.getInt("type");
		ret.class_name = helper.getString("class_name");
		return ret;
	}

	public String getShort_dn() {
		return short_dn;
	}

	public void setShort_dn(String short_dn) {
		this.short_dn = short_dn;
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

	public String getClass_name() {
		return class_name;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}
}
