package com.ralsarex.mobile72.ah.hs.task.clazzwork;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.hs.data.clazzwork.ClazzWorkContact;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.GroupMemberList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupMemberListTask extends
		BaseClazzWorkRequestTask<GroupMemberList> {

	public GroupMemberListTask(Bundle params) {
		super(params, RequestMethod.POST);
	}

	@Override
	protected String getRequestPath() {
		return "group/groupmember";
	}

	@Override
	protected GroupMemberList onHandleResponse(String str) throws Exception {

		GroupMemberList ret = new GroupMemberList();
		final JSONObject json = new JSONObject(str);
		ret.code = Integer.parseInt(json.optString("code"));
		ret.value = json.optString("value");
		final JSONArray grouplist = json.getJSONArray("list");
		final int size = grouplist.length();
		List<ClazzWorkContact> list = new ArrayList<ClazzWorkContact>();
		for (int i = 0; i < size; i++) {
			final ClazzWorkContact contact = new ClazzWorkContact();
			final JSONObject obj = grouplist.getJSONObject(i);
			contact.id = obj.getLong("userid");
			contact.userid = contact.id;
			contact.name = obj.getString("name");
			contact.type = obj.getInt("type");
			contact.role = obj.getInt("role");
			contact.remoteId = obj.getLong("remoteid");
			contact.dn = obj.getString("dn");
			contact.classid = obj.getLong("classid");
			list.add(contact);
		}
		ret.list = list;
		return ret;
	}

}
