/*
 * Generic response wrapper holding a status code, a payload of type T and a string value.
 */
package com.ralsarex.mobile72.ah.hs.data.clazzwork;

import com.ralsarex.mobile72.ah.hs.data.BaseData;

public class CommonRet<T> extends BaseData{
	private static final long serialVersionUID = 1L;
	public int code;
	public T list;
	public String value;
}
