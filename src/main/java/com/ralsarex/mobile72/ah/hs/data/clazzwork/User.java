/*
 * User record parsed from JSON together with its list of classes. It also has helpers that render
 * users as a JSON-like text block and map a numeric user type to a label, plus a selection flag
 * kept only in memory.
 */
package com.ralsarex.mobile72.ah.hs.data.clazzwork;

import com.ralsarex.mobile72.ah.hs.data.BaseData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User extends BaseData {
    public static final int FmlNumTypeBase = 10;
    private static final long serialVersionUID = 6364978339561786945L;
    public long              id;
    public String            name;
    public int               type;
    public List<Clazz>       clazz;
    private boolean isSelected;
    @Override
	public String toString() {
		return "{\n  id:"+id+",\n  name:"+name+",\n  type:"+type
				+",\n}";
	}
	
	/**
	 * A null list gives an empty string, and an empty list gives "[\n\n]".
	 */
	public static String parserList(List<User> list){
		if(list!=null){
			StringBuffer sb = new StringBuffer( "[\n" );
			for(User d : list){
				// A comma goes before every entry except the first; the first is detected by the
				// buffer still holding only the opening "[\n".
				if(sb.length()>"[\n".length())sb.append(",");
				sb.append(d.toString());
			}
			sb.append("\n]");
			return sb.toString();
		}
		return "";
	}
    
    /**
     * 1 maps to the teacher label, 2 to the parent label and 3 to the self-registered user label;
     * any other value gives an empty string.
     */
    public static String getType(int type){
    	String result ="";
    	switch (type) {
		case 1:
			result = "老师";
			break;
		case 2:
			result = "家长";
			break;
		case 3:
			result = "自定义注册用户";
			break;
		default:
			break;
		}
    	return result;
    }
    
    public boolean isOrdered(){
    	return true;
    }

    public static User fromJsonObject(JSONObject json) throws JSONException {

        User shequUser = new User();
        shequUser.id = json.optLong("id");
        shequUser.name = json.optString("name");
        shequUser.type = json.optInt("type");

        // When "classes" is absent or null, clazz becomes an empty list, so it is never null after
        // parsing.
        if (!json.isNull("classes")) {
            JSONArray clazzJsonArr = json.optJSONArray("classes");
            int len = clazzJsonArr.length();
            List<Clazz> clazzs = new ArrayList<Clazz>(len);
            for (int i = 0; i < len; ++i) {
                // Each array element wraps its class under a "clazz" key, as in
                // {"clazz":{"id":3,"name":"..."}}, and only that inner object is parsed.
                JSONObject clazzJson = clazzJsonArr.optJSONObject(i).optJSONObject("clazz");
                clazzs.add(Clazz.fromJsonObject(clazzJson));
            }
            shequUser.clazz = clazzs;
        } else {
            shequUser.clazz = new ArrayList<Clazz>(0);
        }

        return shequUser;
    }
    public boolean isSelected() {
        return isSelected;
    }
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
