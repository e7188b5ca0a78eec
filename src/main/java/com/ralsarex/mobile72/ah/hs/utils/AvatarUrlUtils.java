package com.ralsarex.mobile72.ah.hs.utils;

public class AvatarUrlUtils {
	public static final String OPTION_SMALL = "small";
	public static final String OPTION_MIDDLE = "middle";
	public static final String OPTION_LARGE = "big";

	public static String getSmallAvatarUrl(String url) {
		return getAvatarUrl(url, OPTION_SMALL);
	}

	public static String getMiddleAvatarUrl(String url) {
		return getAvatarUrl(url, OPTION_MIDDLE);
	}

	public static String getLargeAvatarUrl(String url) {
		return getAvatarUrl(url, OPTION_LARGE);
	}

	public static String getAvatarUrl(String url, String option) {
		String prefix = url.substring(0, url.lastIndexOf("/") + 1);
		return prefix + option;
	}

	public static String smallAvatarUrl(String url) {
		return url + "/" + OPTION_SMALL;
	}
	
    /** 得到个人中心小头像URL  */
    public static String getSmallAvatarUrl(long userid) {
        return "http://edu.school.example:8100/classSpace/upload/header/" + OPTION_SMALL + "/" + userid + "_small.jpg";
    }
    
    /** 得到个人中心中头像URL  */
    public static String getMiddleAvatarUrl(long userid) {
        return "http://edu.school.example:8100/classSpace/upload/header/mid/" + userid + "_mid.jpg";
    }
    
    /** 得到个人中心大头像URL  */
    public static String getLargeAvatarUrl(long userid) {
        return "http://edu.school.example:8100/classSpace/upload/header/big/" + userid + "_big.jpg";
    }
}
