package com.ralsarex.mobile72.ah.hs.task.clazzwork;

import android.os.Bundle;
import android.text.TextUtils;

import com.ralsarex.mobile72.ah.hs.data.clazzwork.ClazzWorkContact;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.ClazzWorkContactGroup;
import com.ralsarex.mobile72.ah.hs.data.clazzwork.CommonRet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetGroupTask extends
		BaseClazzWorkRequestTask<CommonRet<List<ClazzWorkContactGroup>>> {

	public GetGroupTask() {
		this(new Bundle());
	}

	public GetGroupTask(Bundle params) {
		super(params, RequestMethod.POST);
	}

	@Override
	protected String getRequestPath() {
		return "group/grouplist";
	}

	@Override
	protected CommonRet<List<ClazzWorkContactGroup>> onHandleResponse(String str)
			throws Exception {

		CommonRet<List<ClazzWorkContactGroup>> ret = new CommonRet<List<ClazzWorkContactGroup>>();
		final JSONObject json = new JSONObject(str);
		ret.code = Integer.parseInt(json.optString("code"));
		ret.value = json.optString("value");
		final JSONArray grouplist = json.getJSONArray("list");
		final int size = grouplist.length();
		List<ClazzWorkContactGroup> mGroups = new ArrayList<ClazzWorkContactGroup>(
				size);
		for (int i = 0; i < size; i++) {
			final ClazzWorkContactGroup groupItem = new ClazzWorkContactGroup();
			final JSONObject item = grouplist.getJSONObject(i);
			groupItem.group_id = item.getLong("id");
			groupItem.group_name = item.getString("name");
			groupItem.group_members_count = item.getInt("count");
			groupItem.desc = item.getString("desc");
			groupItem.role = item.getInt("role");
			groupItem.classid = item.getInt("classid");
			groupItem.type = item.getInt("type");
			groupItem.tab = item.getInt("tab_flag");
			final JSONArray memberlist = item.getJSONArray("memberlist");
			final int membersize = memberlist.length();
			for (int j = 0; j < membersize; j++) {
				final JSONObject obj = memberlist.getJSONObject(j);
				final ClazzWorkContact memberItem = new ClazzWorkContact();
				memberItem.id = obj.getLong("userid");
				memberItem.name = obj.getString("name");
				memberItem.type = obj.getInt("type");
				memberItem.role = obj.getInt("role");
				memberItem.remoteId = obj.getLong("remoteid");
				memberItem.short_dn = obj.optString("short_dn");
				memberItem.is_public = obj.getInt("is_public");
				try {
					if(obj.getString("dn")!=null){
						memberItem.dn = TextUtils.isEmpty(obj.getString("dn")) ? ""
									: obj.getString("dn");
					}else{
						memberItem.dn = "";
					}
					if(obj.getString("short_dn")!=null){
						memberItem.short_dn = TextUtils.isEmpty(obj.getString("short_dn")) ? ""
									: obj.getString("short_dn");
					}else{
						memberItem.short_dn = "";
					}
				} catch (Exception e) {
					memberItem.dn = "";
					memberItem.short_dn = obj.optString("short_dn");
				}
				memberItem.classid = obj.getLong("classid");

				try {
					if(obj.getString("mid")!=null){
						memberItem.avatar_url = TextUtils.isEmpty(obj.getString("mid")) ? ""
								: obj.getString("mid");
					}else{
						memberItem.avatar_url = "";
					}
					
				} catch (Exception e) {
					memberItem.avatar_url = "";
				}

				groupItem.group_members.add(memberItem);
			}
			mGroups.add(groupItem);
		}
		ret.list = mGroups;
		return ret;
	}

}
