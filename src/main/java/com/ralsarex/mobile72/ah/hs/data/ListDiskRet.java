/*
 * Parses the networklist array of a response into DiskRet objects, kept in array order.
 */
package com.ralsarex.mobile72.ah.hs.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListDiskRet extends BaseData {

    private static final long serialVersionUID = 1517034065830079203L;
    private List<DiskRet> retList;

    /**
     * A missing networklist or a non-object entry throws JSONException. No count field is kept, so
     * the list size serves as the count.
     */
    public static ListDiskRet fromJsonObject(JSONObject json) throws JSONException {
        ListDiskRet lstRet = new ListDiskRet();
        JSONArray jsa = json.getJSONArray("networklist");
        final int size = jsa.length();
        lstRet.retList = new ArrayList<DiskRet>(size);
        for (int i = 0; i < size; i++) {
            DiskRet art = DiskRet.fromJsonObject(jsa.getJSONObject(i));
            lstRet.retList.add(art);
        }
        return lstRet;
    }

    public List<DiskRet> getRetList() {
        return retList;
    }

}
