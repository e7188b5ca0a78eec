package com.ralsarex.mobile72.ah.hs.utils;

/** A simple helper class to match a contraint against source data */
public class Match {
    public static boolean match(String key, String... matchings) {
        boolean isMatched = false;
        if (matchings == null || key == null)
            return isMatched;
        
        boolean matchByChineseOrNumeric = false;
        if (StringUtil.hasChinese(key) || StringUtil.isNumeric(key)) {
            matchByChineseOrNumeric = true;
        }
        
        for (String matching : matchings) {
            if (matchByChineseOrNumeric) {
                if (!StringUtil.isNullOrEmpty(matching) && matching.contains(key)) {
                    isMatched = true;
                }
            } else {
                isMatched =  nameMatch(matching, key);
            }
            
            if (isMatched) {
                return isMatched;
            } else if (!StringUtil.isNullOrEmpty(matching) && matching.contains(key)) {
                return true;
            }
        }

        return isMatched;
    }

    public static boolean nameMatch(String srcData, String contraint) {
        return contraint == null || contraint.length() == 0 || srcData != null
                && srcData.toUpperCase().contains(contraint.toUpperCase());
    }

}
