/*
 * Holds the cache key for the topic list and parses JSON shaped as
 * {"msglist":[{"topic_id","topic_title","topic_desc"}, ...]} into Topic objects, keeping the array
 * order.
 */
package com.ralsarex.mobile72.ah.hs.topic;

import com.xintong.android.school.ext.model.Topic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicConfig {
		public static final String site_id = "1001120";
		
		public final static String CACHEKEY_TOPIC="topic";
	
		/** 从 JSON 字符串解析专栏列表，解析失败时返回 null */
		public static List<Topic> gettopicinfolist(String result){
			try {
				JSONObject json = new JSONObject(result);
				JSONArray array = json.getJSONArray("msglist");
				int count = array.length();
				List<Topic> list = new ArrayList<Topic>();
				for (int i = 0; i < count; i++) {
					// Missing fields take the opt defaults: 0 for topic_id, an empty string for
					// title and desc.
					json = array.optJSONObject(i);
					Topic t = new Topic();
					t.setId(json.optLong("topic_id"));
					t.setTitle(json.optString("topic_title"));
					t.setDesc(json.optString("topic_desc"));
					list.add(t);
				}
				return list;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		
}
