/*
 * General helpers for requests and display: an MD5 hex digest, the device model, OS release and
 * device id, a current-time stamp, the client's JSON description for version checks, and a
 * relative-time label for a Date. That label follows the same rules as DateUtils.getRelativeDate
 * but decides today and yesterday by calendar day rather than by milliseconds from midnight.
 */
package com.ralsarex.mobile72.ah.hs.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 通用工具
 */
public class Utilities {

    private static final String DEFAULT_TIME_FORMAT = "yyyyMMddHHmmss";

    /**
     * md5，32 位小写十六进制
     */
    public static String md5(String s) {
        // null is hashed as the empty string rather than rejected.
        if (s == null) {
            s = "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : bytes) {
                // & 0xff turns the signed byte into the range 0-255 so that %02x gives exactly two
                // digits; for example, byte -1 becomes "ff" and 10 becomes "0a".
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are both required on every Java platform, so a failure here is
            // rethrown unchecked rather than returned to the caller.
            throw new IllegalStateException(e);
        }
    }

    /** 手机型号 */
    public static String model() {
        return Build.MODEL;
    }

    /** 系统版本 */
    public static String sdk() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 设备号：IMEI，拿不到时用 ANDROID_ID，再拿不到为空串
     */
    public static String getIMEI(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // getDeviceId can throw SecurityException without the phone-state permission; the
                // catch below then leaves id null, and ANDROID_ID is used.
                id = tm.getDeviceId();
            }
        } catch (Exception e) {
            L.w("Utilities", "getIMEI: " + e);
        }
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }

    /**
     * 当前时间；pattern 为 null 时用 yyyyMMddHHmmss
     */
    public static String formatNow(String pattern) {
        // An empty pattern selects the default format, just as null does.
        String p = TextUtils.isEmpty(pattern) ? DEFAULT_TIME_FORMAT : pattern;
        return new SimpleDateFormat(p, Locale.CHINA).format(new Date());
    }

    /**
     * 客户端信息（版本检查 uploadversion 的 clientinfo）：JSON 文本，键 platform、version_name、
     * version_code、phone_model、phone_system。
     */
    public static String getClientInfo(Context context) {
        JSONObject json = new JSONObject();
        try {
            String versionName = "";
            int versionCode = 0;
            // This inner catch keeps the device fields in the JSON even when package info cannot
            // be read; version_name and version_code then stay "" and 0.
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = info.versionName;
                versionCode = info.versionCode;
            } catch (Exception e) {
                L.w("Utilities", "getClientInfo: " + e);
            }
            json.put("platform", "android");
            json.put("version_name", versionName == null ? "" : versionName);
            json.put("version_code", versionCode);
            json.put("phone_model", model());
            json.put("phone_system", sdk());
        } catch (Exception e) {
            L.e("Utilities", e);
        }
        return json.toString();
    }

    /**
     * 相对时间：刚刚、x分钟前、x小时前（当天）、昨天 HH:mm、MM-dd HH:mm（当年）、yyyy-MM-dd。
     */
    public static String getRelativeDate(Context context, Date date) {
        if (date == null) {
            return "";
        }
        long now = System.currentTimeMillis();
        long diff = now - date.getTime();
        Calendar today = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        boolean sameYear = today.get(Calendar.YEAR) == then.get(Calendar.YEAR);
        // The same day also needs the same year, since DAY_OF_YEAR alone would match the same date
        // a year apart.
        boolean sameDay = sameYear && today.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
        Calendar yesterday = Calendar.getInstance();
        // Calendar.add rolls back into the previous year on 1 January, so 31 December still counts
        // as yesterday.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        boolean isYesterday = yesterday.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
        if (diff >= 0 && diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff >= 0 && diff < 60 * 60 * 1000L) {
            return (diff / (60 * 1000L)) + "分钟前";
        }
        if (diff >= 0 && sameDay) {
            return (diff / (60 * 60 * 1000L)) + "小时前";
        }
        // Example: a date at 23:30 yesterday read at 00:10 today is 40 minutes old, so the minute
        // case answers first and 40分钟前 is shown rather than 昨天.
        if (isYesterday) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        }
        if (sameYear) {
            return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }
}
