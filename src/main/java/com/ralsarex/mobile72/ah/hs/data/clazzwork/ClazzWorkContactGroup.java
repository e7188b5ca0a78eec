/*
 * Contact group with a member list, built one of two ways. fromJsonObject reads the group id, name
 * and count and decodes members with Gson. fromCursorHelper reads group metadata from a database
 * row but loads no members. A selection flag is kept only in memory.
 */
package com.ralsarex.mobile72.ah.hs.data.clazzwork;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ralsarex.mobile72.ah.hs.data.BaseData;
import com.ralsarex.mobile72.ah.hs.data.utils.CursorHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClazzWorkContactGroup extends BaseData {
	private static final long serialVersionUID = 447950432504783651L;
	public int tab;
    public int classid;
    public int role;
    public String desc;
	public long group_id;
	public String group_name;
	public int type;
	public int group_members_count;
	/**
	 * Starts as an empty list, so groups built from a cursor, or from JSON without members, still
	 * have a non-null list.
	 */
	public List<ClazzWorkContact> group_members =new ArrayList<ClazzWorkContact>();
	public static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss") .create();
	private boolean isSelected;

	/**
	 * Only group_id, group_members_count, group_name and group_members are read; tab, classid,
	 * role, desc and type keep their defaults.
	 */
	public static  ClazzWorkContactGroup fromJsonObject(JSONObject json) throws JSONException {
		ClazzWorkContactGroup search= new ClazzWorkContactGroup();
	
		search.group_id = json.optLong("group_id");
		search.group_members_count= json.optInt("group_members_count");
		search.group_name = json.optString("group_name");

		// The members array is turned back into text and decoded by Gson into ClazzWorkContact
		// objects. When the key is absent or null, the empty default list is kept.
		if (!json.isNull("group_members")) {
			search.group_members=  gson.fromJson(json.optString("group_members"),new TypeToken<Collection<ClazzWorkContact>>() {}.getType());
		}
  
		return search;
	}
	
    /**
     * The "id" column maps to group_id and "member_count" to group_members_count. Members are not
     * loaded, so group_members stays empty even when the count is nonzero.
     */
    public static ClazzWorkContactGroup fromCursorHelper(CursorHelper all) {
    	ClazzWorkContactGroup cw = new ClazzWorkContactGroup();
        
        cw.group_id = all.getLong("id");
     
        cw.role= all.getInt("role");
       
        cw.desc= all.getString("desc");
      
        cw.group_name= all.getString("name");
        cw.tab= all.getInt("tab");
        cw.group_members_count= all.getInt("member_count");
      
        cw.type= all.getInt("type");
        return cw;
    }
	
    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
