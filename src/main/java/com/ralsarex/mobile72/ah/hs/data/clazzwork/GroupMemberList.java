/*
 * Response wrapper whose payload is a list of contacts, alongside a status code and a string
 * value.
 */
package com.ralsarex.mobile72.ah.hs.data.clazzwork;

import com.ralsarex.mobile72.ah.hs.data.BaseData;

import java.util.List;

public class GroupMemberList extends BaseData{

	public static final int FmlNumTypeBase = 10;
	private static final long serialVersionUID = 4826306409986743178L;
	public int code;
	public List<ClazzWorkContact> list;
	public String value;
}
