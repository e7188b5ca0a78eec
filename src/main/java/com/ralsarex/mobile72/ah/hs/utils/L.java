/*
 * Logging front end over android.util.Log: d, i and w print nothing while DEBUG is false, but both
 * e methods always log. Every method turns its tag object into a text tag through tag() and passes
 * the message through String.valueOf, so null is never handed to Log as the message.
 */
package com.ralsarex.mobile72.ah.hs.utils;

import android.util.Log;

/**
 * 日志工具。
 * The tag is either a String or any object (an activity, a task, ...), whose simple class name is
 * then used. Anonymous classes have no simple name, so their full class name is used instead.
 */
public class L {

    /** 是否输出日志 */
    public static boolean DEBUG = true;

    private static String tag(Object tag) {
        if (tag instanceof String) {
            String s = (String) tag;
            // An empty string tag falls back to "school", as a null tag does below.
            return s.length() == 0 ? "school" : s;
        }
        if (tag == null) {
            return "school";
        }
        Class<?> cls = tag.getClass();
        String name = cls.getSimpleName();
        return name.length() == 0 ? cls.getName() : name;
    }

    public static void d(Object tag, String msg) {
        if (DEBUG) {
            Log.d(tag(tag), String.valueOf(msg));
        }
    }

    public static void i(Object tag, String msg) {
        if (DEBUG) {
            Log.i(tag(tag), String.valueOf(msg));
        }
    }

    public static void w(Object tag, String msg) {
        if (DEBUG) {
            Log.w(tag(tag), String.valueOf(msg));
        }
    }

    public static void e(Object tag, String msg) {
        Log.e(tag(tag), String.valueOf(msg));
    }

    public static void e(Object tag, Throwable e) {
        Log.e(tag(tag), String.valueOf(e), e);
    }
}
