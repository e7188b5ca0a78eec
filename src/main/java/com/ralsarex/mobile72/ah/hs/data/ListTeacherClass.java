/*
 * Reads the "groupList" array into TeacherClass objects that carry only "group_id" and
 * "group_name". Any other fields in an entry are ignored.
 */
package com.ralsarex.mobile72.ah.hs.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListTeacherClass extends BaseData {

	private static final long serialVersionUID = -1833604680065524931L;
	private List<TeacherClass> teacherClass;

	public static ListTeacherClass fromJsonObject(JSONObject json) throws JSONException {
		
		final JSONArray jsonArray = json.getJSONArray("groupList");
		int size = jsonArray.length();
		ListTeacherClass list = new ListTeacherClass();
		List<TeacherClass> classes = new ArrayList<TeacherClass>(size);
		for (int i = 0; i < size; i++) {
			JSONObject item = jsonArray.getJSONObject(i);
			TeacherClass tc = new TeacherClass();
			// getLong and getString throw JSONException when a key is absent or has the wrong
			// type. One bad entry therefore discards the whole list.
			tc.setId(item.getLong("group_id"));
			tc.setName(item.getString("group_name"));
			classes.add(tc);
		}
		list.setTeacherClass(classes);
		return list;
	}

	public List<TeacherClass> getTeacherClass() {
		return teacherClass;
	}

	public void setTeacherClass(List<TeacherClass> teacherClass) {
		this.teacherClass = teacherClass;
	}
}
