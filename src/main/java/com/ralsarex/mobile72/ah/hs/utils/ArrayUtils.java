package com.ralsarex.mobile72.ah.hs.utils;

import java.util.List;

public class ArrayUtils {
	public static <T> T first(List<T> array) {
		if (array != null && array.size() != 0) {
			return array.get(0);
		}
		return null;
	}
}
