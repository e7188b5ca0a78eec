/*
 * Small checks on form text: blankness, presence of Chinese characters and all-digit strings. null
 * counts as empty but as neither Chinese nor numeric.
 */
package com.ralsarex.mobile72.ah.hs.utils;

import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * Covers only the CJK range U+4E00 to U+9FA5, so characters from the extension blocks and
	 * Chinese punctuation are not counted.
	 */
	private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");

	private static final Pattern NUMERIC = Pattern.compile("[0-9]+");

	/**
	 * null, "" and text of blanks only all count as empty, so a form field holding only spaces is
	 * treated as not filled in.
	 */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** True when at least one character is a common Chinese character (汉字). */
	public static boolean hasChinese(String str) {
		return str != null && CHINESE.matcher(str).find();
	}

	/** True only for a non-empty run of the digits 0-9, such as a phone number or short number. */
	public static boolean isNumeric(String str) {
		return str != null && NUMERIC.matcher(str).matches();
	}
}
