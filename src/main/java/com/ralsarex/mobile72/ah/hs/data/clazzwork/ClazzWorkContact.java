/*
 * Contact record that fromCursorHelper builds from one database row. Its selection flag lives only
 * in memory and is never read from the row.
 */
package com.ralsarex.mobile72.ah.hs.data.clazzwork;

import com.ralsarex.mobile72.ah.hs.data.BaseData;
import com.ralsarex.mobile72.ah.hs.data.utils.CursorHelper;

public class ClazzWorkContact extends BaseData {

    private static final long serialVersionUID = -5139694244929280830L;
    public long               id;
    public long               remoteId;
    public String             name;
    public int                type;
    public String             dn;
    public long               classid;
    public long               userid;
    public String			  avatar_url;
    public String			  short_dn;
    public int                is_public;
    public int                role;
    private boolean isSelected;
    public String getname() {
        return name;
    }

    /**
     * Reads the id, remote_id, name, type, dn, classid, avatar_url, short_dn and is_public
     * columns. userid and role are not read here and keep 0.
     */
    public static ClazzWorkContact fromCursorHelper(CursorHelper all) {
        ClazzWorkContact cw = new ClazzWorkContact();

        cw.id = all.getLong("id");
        cw.remoteId = all.getLong("remote_id");
        cw.name = all.getString("name");
        cw.type = all.getInt("type");
        cw.dn = all.getString("dn");
        cw.classid = all.getLong("classid");

        cw.avatar_url = all.getString("avatar_url");
        cw.short_dn = all.getString("short_dn");
        cw.is_public = all.getInt("is_public");

        return cw;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

}
