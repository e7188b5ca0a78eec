/*
 * Serializable record of a school with public fields and no behaviour; callers read and write the
 * fields directly.
 */
package com.ralsarex.mobile72.ah.hs.data;

import java.io.Serializable;

public class School implements Serializable {
	public long id;
	public String name;
	public String city_name;
	public String province_add;
	public String school_path;
	public long remote_id;
	public int type;
}
