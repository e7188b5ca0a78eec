/*
 * Generic response wrapper that pairs an integer result code and a description with a payload of
 * any type T.
 */
package com.ralsarex.mobile72.ah.hs.data;

public class CommonRet<T> extends BaseData {

	private static final long serialVersionUID = 1L;
	public int result;
	public String desc;
	public T obj;

	public T getObj() {
		return obj;
	}

	public void setObj(T obj) {
		this.obj = obj;
	}

}
