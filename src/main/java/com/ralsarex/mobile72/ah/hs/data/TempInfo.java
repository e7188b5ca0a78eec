/*
 * Turns a JSON server reply into a CommonRet holding a list of TempInfo entries, each carrying a
 * template id and its content text; the static parsers fill the fields directly, and the chained
 * setters allow the same object to be built by hand.
 */
package com.ralsarex.mobile72.ah.hs.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TempInfo extends BaseData
{
    private static final long serialVersionUID = 6313796213726308854L;
    private String tempId;  // 模板ID
    private String content; // 内容
    
    /**
     * Missing "result" or "desc" keys make getInt/getString throw JSONException, but an absent or
     * JSON-null "msglist" is tolerated and yields an empty list, so ret.obj is never null here.
     */
    public static CommonRet<List<TempInfo>> fromJsonObjectList(JSONObject json)
        throws JSONException
    {
        CommonRet<List<TempInfo>> ret = new CommonRet<List<TempInfo>>();
        List<TempInfo> list = new ArrayList<TempInfo>();
        ret.result = json.getInt("result");
        ret.desc = json.getString("desc");
        if(json.has("msglist") && !json.isNull("msglist"))
        {
            JSONArray jsa = json.getJSONArray("msglist");
            for (int i = 0; i < jsa.length(); i++)
            {
                list.add(fromJsonObject(jsa.getJSONObject(i)));
            }
        }
        ret.obj = list;
        return ret;
    }
    
    /**
     * Both "tempid" and "content" are required; a missing key throws JSONException, which aborts
     * the whole list parse in fromJsonObjectList.
     */
    public static TempInfo fromJsonObject(JSONObject json) throws JSONException
    {
        TempInfo info = new TempInfo();
        info.tempId = json.getString("tempid");
        info.content = json.getString("content");
        return info;
    }
    
    public TempInfo setTempId(String tempId)
    {
        this.tempId = tempId;
        return this;
    }
    
    public TempInfo setContent(String content)
    {
        this.content = content;
        return this;
    }
    
    public String getTempId()
    {
        return tempId;
    }
    
    public String getContent()
    {
        return content;
    }
}
