/*
 * Maps one element of the login reply's "parentclazz" array into an entry with a child id and
 * name, a class id and name, and a "short_dn" value. Every key is read with an opt accessor, so
 * fromJsonObject does not throw on missing keys. Missing numbers become 0 and missing strings
 * become empty.
 */
package com.ralsarex.mobile72.ah.hs.data;

import org.json.JSONObject;

public class ParentClass {
	
	private long childId;
	private String childName;
	private long classId;
	private String className;
	private String short_dn;
	
	
	
	
	public static ParentClass fromJsonObject(JSONObject json) {
		ParentClass pc = new ParentClass();
		// The child id and name are read from the keys "parentid" and "parentname".
		pc.childId=json.optLong("parentid");
		pc.childName=json.optString("parentname");
		pc.classId=json.optLong("classid");
		pc.className=json.optString("clazzname");
		pc.short_dn=json.optString("short_dn");
		
		return pc;
	}
	
	
	@Override
	public String toString() {
		StringBuilder sb=new StringBuilder();
		// Each label and its value are joined with no separator. For example, a child id of 42
		// prints as "id42" followed by a CRLF.
		sb.append("id").append(childId).append("\r\n");
		sb.append("name").append(childName).append("\r\n");
		sb.append("classId").append(classId).append("\r\n");
		sb.append("className").append(className).append("\r\n");
		sb.append("short_dn").append(short_dn).append("\r\n");
		return sb.toString();
	}
	public long getChildId() {
		return childId;
	}
	public void setChildId(long childId) {
		this.childId = childId;
	}
	public String getChildName() {
		return childName;
	}
	public void setChildName(String childName) {
		this.childName = childName;
	}
	public String getShort_dn() {
		return short_dn;
	}
	public void setShort_dn(String short_dn) {
		this.short_dn = short_dn;
	}
	public long getClassId() {
		return classId;
	}
	public void setClassId(long classId) {
		this.classId = classId;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	
	
	
}
