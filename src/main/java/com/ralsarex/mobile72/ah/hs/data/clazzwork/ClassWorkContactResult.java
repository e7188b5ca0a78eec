/*
 * Holds one contact result parsed from a JSONObject. Scalar fields are read with opt getters, and
 * the nested list of contact groups is decoded by a shared Gson instance.
 */
package com.ralsarex.mobile72.ah.hs.data.clazzwork;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ralsarex.mobile72.ah.hs.data.BaseData;

import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassWorkContactResult extends BaseData {
    private static final long serialVersionUID = 4980503558799581800L;
    public long                      id;
    public long                      remoteId;
    public String                    name;
    public String                    type;
    /**
     * Filled from the lowercase "token" key.
     */
    public String Token;
    public List<ClazzWorkContactGroup> contactlist;
    public static Gson                       gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
                                                                      .create();

    /**
     * Missing numeric keys become 0 and missing strings become empty, so only a malformed contact
     * list can make parsing fail.
     */
    public static ClassWorkContactResult fromJsonObject(JSONObject json) throws JSONException {

    	ClassWorkContactResult result = new ClassWorkContactResult();
        result.id = json.optLong("id");
        result.remoteId = json.optLong("remoteId");
        result.name = json.optString("name");
        result.type = json.optString("type");
        result.Token = json.optString("token");

        // contactlist stays null when the key is absent or JSON null. Otherwise optString turns
        // the array back into text, and Gson maps it to ClazzWorkContactGroup objects.
        if (!json.isNull("contactlist")) {
            result.contactlist = gson.fromJson(json.optString("contactlist"),
                    new TypeToken<Collection<ClazzWorkContactGroup>>() {
                    }.getType());
        }

        return result;
    }
}
