package com.ralsarex.mobile72.ah.hs.utils;

public interface EmptyInstance {
	public static final String[] EMPTY_STRINGS = new String[0];
	public static final Object[] EMPTY_ARRAY = new Object[0];
}
