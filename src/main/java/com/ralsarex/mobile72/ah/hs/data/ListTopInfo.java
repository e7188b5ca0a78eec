/*
 * Parses the "msglist" array of a topic reply into TopInfo entries holding an id, a title and a
 * description, read from "id", "title" and "topic_desc". Entries are created as Topic instances,
 * and the assignment requires Topic to be a subtype of TopInfo.
 */
package com.ralsarex.mobile72.ah.hs.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.xintong.android.school.ext.model.Topic;

public class ListTopInfo extends BaseData {
	private static final long serialVersionUID = -5079190150267770233L;
	private List<TopInfo> topList;

	public static ListTopInfo fromJsonObject(JSONObject json) throws JSONException {
		JSONObject obj;
		JSONArray jsa = json.getJSONArray("msglist");
		int size = jsa.length();
		ListTopInfo list = new ListTopInfo();
		List<TopInfo> tols = new ArrayList<TopInfo>(size);
		for (int i = 0; i < size; i++) {
			obj = jsa.getJSONObject(i);
			// Each entry is a Topic, the type TopicActivity reads back from the "topic" cache.
			TopInfo top = new Topic();
			// The outer class can write TopInfo's private fields directly because TopInfo is
			// nested inside it. All three keys are required and throw JSONException when absent.
			top.id = obj.getString("id");
			top.title = obj.getString("title");
			top.desc = obj.getString("topic_desc");
			tols.add(top);
		}
		list.setTopList(tols);
		return list;
	}

	public List<TopInfo> getTopList() {
		return topList;
	}

	public void setTopList(List<TopInfo> topList) {
		this.topList = topList;
	}

	/**
	 * Serializable holder for one topic; its id is kept as a string, not a number.
	 */
	public static class TopInfo implements Serializable {
		private String id;
		private String title;
		private String desc;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

	}
}
