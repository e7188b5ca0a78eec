/*
 * Builds pinyin initials character by character. ASCII letters and digits are copied in lower
 * case, and every other character is encoded as GB2312 and placed by its two-byte code into one of
 * the LETTER_STARTS ranges, where the i-th range gives LETTERS[i].
 */
package com.ralsarex.mobile72.ah.hs.utils;

import java.io.UnsupportedEncodingException;

/**
 * Hanzi to pinyin initials (名字简拼), e.g. "张三" gives "zs".
 */
public class HanYuPinYinUtility {

	/**
	 * GB2312 codes (high byte * 256 + low byte) where the first-level hanzi of each initial start;
	 * those hanzi are sorted by pinyin. The last entry ends the first level.
	 */
	private static final int[] LETTER_STARTS = { 45217, 45253, 45761, 46318, 46826, 47010,
			47297, 47614, 48119, 49062, 49324, 49896, 50371, 50614, 50622, 50906, 51387, 51446,
			52218, 52698, 52980, 53689, 54481, 55290 };

	/**
	 * One letter per range, so it has one entry fewer than LETTER_STARTS; i, u and v are absent
	 * because no pinyin syllable begins with them.
	 */
	private static final char[] LETTERS = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l',
			'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };

	/**
	 * Each hanzi becomes the lower-case initial of its pinyin; letters and digits are kept (letters
	 * in lower case); anything else, including rarer hanzi with no known initial, is dropped. null
	 * gives "".
	 */
	public static String hanziToPinyin(String hanzi) {
		if (hanzi == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < hanzi.length(); i++) {
			char c = hanzi.charAt(i);
			if (c < 128) {
				if (Character.isLetterOrDigit(c))
					sb.append(Character.toLowerCase(c));
			} else {
				char initial = initialOf(c);
				if (initial != 0)
					sb.append(initial);
			}
		}
		return sb.toString();
	}

	private static char initialOf(char c) {
		byte[] bytes;
		try {
			bytes = String.valueOf(c).getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return 0;
		}
		// A character GB2312 cannot encode becomes a single replacement byte, so anything that is
		// not two bytes long has no initial.
		if (bytes.length != 2)
			return 0;
		int code = (bytes[0] & 0xff) * 256 + (bytes[1] & 0xff);
		for (int i = 0; i < LETTERS.length; i++) {
			// The loop runs only up to LETTERS.length, one short of the start table, so i + 1
			// always stays inside LETTER_STARTS.
			if (code >= LETTER_STARTS[i] && code < LETTER_STARTS[i + 1])
				return LETTERS[i];
		}
		return 0;
	}
}
