/*
 * Builds, on first use, one shared map from topic id string to icon and display title. It pairs
 * the i-th entries of the topicid and topicname1 string arrays with the i-th drawable in iconids.
 * Topic ids with no entry get null from getTopicIcon, and callers fall back to a generic icon.
 */
package com.ralsarex.mobile72.ah.hs.topic;

import android.content.Context;

import com.ralsarex.mobile72.ah.hs.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 按专栏 id 提供对应的图标和标题
 */
public class TopicIconUtil {

	/**
	 * Ordered to match R.array.topicid; the constructor indexes it with the same i, so topicid may
	 * have at most these 21 entries.
	 */
	public static int[] iconids = { 
		R.drawable.home_icon_jzdg, R.drawable.home_icon_zcfg,
									R.drawable.home_icon_wmyq, R.drawable.home_icon_tsjy, R.drawable.home_icon_yexd, R.drawable.home_icon_xxt,
									R.drawable.home_icon_yezj, R.drawable.home_icon_xqjy, R.drawable.home_icon_xxjy, R.drawable.home_icon_czjy,
									R.drawable.home_icon_gzjy, R.drawable.home_icon_wsbj, R.drawable.home_icon_shcs, R.drawable.home_icon_zthd,
									R.drawable.home_icon_mrmy, R.drawable.home_icon_mzdj, R.drawable.home_icon_jjys, R.drawable.home_icon_qzly,
									R.drawable.home_icon_cyzn, R.drawable.home_icon_mzfq, R.drawable.home_icon_gddt };

	private static TopicIconUtil instance;
	private Map<String, TopicIcon> topiciconMap;

	public class TopicIcon {
		public int iconid;
		public String title;
	}

	/**
	 * Only the first caller's context is used to build the map; later ctx arguments are ignored.
	 */
	public static TopicIconUtil getinstance(Context ctx) {
		if (instance == null) {
			instance = new TopicIconUtil(ctx);
		}
		return instance;
	}

	private TopicIconUtil(Context ctx) {
		topiciconMap = new HashMap<String, TopicIcon>();
		String[] ids = ctx.getResources().getStringArray(R.array.topicid);
		String[] names = ctx.getResources().getStringArray(R.array.topicname1);
		for (int i = 0; i < ids.length; i++) {
			TopicIcon sticon = new TopicIcon();
			sticon.iconid = iconids[i];
			sticon.title = names[i];
			topiciconMap.put(ids[i], sticon);
		}
	}

	/**
	 * The key is the topic id as a decimal string, e.g. String.valueOf(getId()).
	 */
	public TopicIcon getTopicIcon(String tag) {
		return topiciconMap.get(tag);
	}
}
