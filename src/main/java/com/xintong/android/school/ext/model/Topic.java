/*
 * Gives the list entry type a numeric id setter that stores the number as its text form.
 */
package com.xintong.android.school.ext.model;

import com.ralsarex.mobile72.ah.hs.data.ListTopInfo;

/**
 * 专栏。与 ListTopInfo.TopInfo 是同一个东西：服务器列表的每一项就是一个 Topic（ListTopInfo 这样创建），
 * 所以 TopicListActivity 保存在缓存键 "topic" 下的列表，TopicActivity 按 List&lt;Topic&gt; 读出来不会出错。
 */
public class Topic extends ListTopInfo.TopInfo {
	private static final long serialVersionUID = 4315079871736522064L;

	/** 默认专栏（TopicConfig）的 topic_id 是数字，保存为同样的文字 id。 */
	public void setId(long id) {
		// For example, 42 is stored as the text "42".
		setId(String.valueOf(id));
	}
}
