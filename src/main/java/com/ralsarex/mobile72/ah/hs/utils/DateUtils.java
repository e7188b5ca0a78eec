/*
 * Formats dates for the server and the screens: fixed patterns for the current time and for month
 * keys and labels, plus getRelativeDate, which parses a server timestamp and picks its label by
 * elapsed milliseconds and by whether it falls today, yesterday or this year. Every
 * SimpleDateFormat is created per call in the Chinese locale, so no formatter instance is shared
 * between threads.
 */
package com.ralsarex.mobile72.ah.hs.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/** Time sent with a feedback (sendfeedbook "time"), the server's own timestamp format. */
	public static final String FORMAT_FEED = "yyyy-MM-dd HH:mm:ss";

	/** The server's timestamps, e.g. "2015-05-01 08:00:00". */
	private static final String FORMAT_SERVER = "yyyy-MM-dd HH:mm:ss";

	private static final long MINUTE = 60 * 1000L;

	private static final long HOUR = 60 * MINUTE;

	public static String nowToString(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}

	/**
	 * The month as the server and the local caches key it, e.g. "201401" (request param "month",
	 * column sms_month, SmsCountUtils cache keys).
	 */
	public static String getSmsMonthRequestFormat(Calendar c) {
		return new SimpleDateFormat("yyyyMM", Locale.CHINA).format(c.getTime());
	}

	/** The month label shown above the lists, e.g. "2014年01月". */
	public static String getSmsMonthShowFormat(Calendar c) {
		return new SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(c.getTime());
	}

	/**
	 * Turns a server timestamp into a short label: "刚刚" under a minute, "5分钟前" under an hour,
	 * "3小时前" earlier the same day, "昨天 08:00", "05-01 08:00" within the year, otherwise
	 * "2014-05-01". Text that is not a timestamp (or null, as "") is returned unchanged.
	 */
	public static String getRelativeDate(String createdAt) {
		if (StringUtil.isNullOrEmpty(createdAt))
			return "";
		Date date;
		try {
			// Trimmed so that leading blanks in the server text do not make parsing fail.
			date = new SimpleDateFormat(FORMAT_SERVER, Locale.CHINA).parse(createdAt.trim());
		} catch (ParseException e) {
			return createdAt;
		}

		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		long diff = now.getTimeInMillis() - then.getTimeInMillis();

		Calendar today = (Calendar) now.clone();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		// Start of yesterday: midnight today minus 24 hours, which bounds the 昨天 case below.
		long yesterday = today.getTimeInMillis() - 24 * HOUR;

		if (diff >= 0 && diff < MINUTE)
			return "刚刚";
		if (diff >= 0 && diff < HOUR)
			return (diff / MINUTE) + "分钟前";
		// Example: a stamp from 09:10 read at 14:00 the same day gives a diff of 4h50m, and the
		// integer division turns it into 4小时前.
		if (diff >= 0 && !then.before(today))
			return (diff / HOUR) + "小时前";
		// A future timestamp has a negative diff, so it skips the first three cases and falls
		// through to the date formats.
		if (then.getTimeInMillis() >= yesterday && then.before(today))
			return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR))
			return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}
}
