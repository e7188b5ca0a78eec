/*
 * Plain serializable record of a class with public fields, including its school and ordering
 * value. It has no methods and declares no serialVersionUID.
 */
package com.ralsarex.mobile72.ah.hs.data;

import java.io.Serializable;

public class Clazz implements Serializable {

	public long id;
	public long remote_id;
	public String name;
	public int template_id;
	public int type;
	public String clildren;
	public int display_order; // 排序值
	public School school;
	public int available_space;
	
}
