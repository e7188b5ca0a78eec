/*
 * Maps a name to its one-letter section key from its first non-blank character. A Latin letter
 * maps directly; any other character is encoded as GB2312 and its two-byte code is looked up in a
 * table of ranges.
 */
package com.ralsarex.mobile72.ah.hs.activity.utils;

import java.io.UnsupportedEncodingException;

/**
 * 汉字转拼音首字母，用于通讯录的A-Z分组。
 * The first character of a name gives the section key: a Latin letter gives itself in upper case,
 * a Chinese character of the GB2312 first level (the 3755 common characters, which GB2312 orders
 * by pinyin) gives the upper-case initial of its pinyin, e.g. "张三" gives "Z". Anything else
 * (digits, signs, the rarer second-level characters, an empty name) gives "#", which sorts before
 * "A". QuickAlphabeticBar shows exactly these keys.
 */
public class GB2Alpha {

	/** The key of names with no letter. */
	public static final String OTHER = "#";

	/** The GB2312 code of the first character of each initial, in pinyin order; the last is the end of level 1. */
	private static final int[] BOUNDS = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1,
			0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6,
			0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA };

	/** No pinyin starts with I, U or V. */
	private static final char[] INITIALS = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L',
			'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z' };

	public String String2Alpha(String name) {
		if (name == null || name.trim().length() == 0) {
			return OTHER;
		}
		char c = name.trim().charAt(0);
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return String.valueOf(Character.toUpperCase(c));
		}
		byte[] gb;
		try {
			gb = String.valueOf(c).getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return OTHER;
		}
		// Only a two-byte code can fall inside the table, so a single-byte character such as a
		// digit stops here as "#".
		if (gb.length != 2) {
			return OTHER;
		}
		// Masking with 0xff undoes Java's signed bytes, so bytes 0xB0 and 0xA1 give 0xB0A1 instead
		// of a negative number.
		int code = ((gb[0] & 0xff) << 8) | (gb[1] & 0xff);
		// BOUNDS has one more entry than INITIALS, so range i runs from BOUNDS[i] inclusive to
		// BOUNDS[i + 1] exclusive. 0xB0A1 lands in range 0 and gives 'A'; codes at or past the
		// last bound fall through to "#".
		for (int i = 0; i < INITIALS.length; i++) {
			if (code >= BOUNDS[i] && code < BOUNDS[i + 1]) {
				return String.valueOf(INITIALS[i]);
			}
		}
		return OTHER;
	}
}
