/*
 * Shared constants: the result codes that tie a task to the screen receiving its reply, the
 * reminder-rate values, and a table that turns a city name into the number the server expects.
 */
package com.ralsarex.mobile72.ah.hs;

/**
 * 常量
 */
public class Consts {

    /**
     * Result codes TaskManager posts through onUpdate(code, data, succeeded).
     */
    public interface DATA_TYPE {
        /**
         * Screens compare the what argument of onUpdate against these values, so each must stay
         * distinct; gaps in the numbering are harmless.
         */
        int LOGIN = 1;
        int GET_TEACHER_CLASS = 2;
        int SEND_SMS = 10;
        int GET_SMS_CONTACT = 11;
        int GET_VCODE = 12;
        int RESET_PASSWORD = 13;
        int UPDATE_PASSWORD = 14;
        int GET_DISCUSSES = 29;
        int QUERY_MSG_HISTORY = 30;
        int GET_SMS_LIST = 31;
        int SEND_VOICE_OR_PIC = 32;
        int GET_DISCUSSES_MORE = 33;
        int GET_ALBUMS = 34;
        int GET_ALBUMS_MORE = 35;
        int GET_ALBUM_IMAGES = 36;
        int GET_ALBUM_IMAGES_MORE = 37;
        int GET_IMAGE_COMMENTS = 38;
        int GET_IMAGE_COMMENTS_MORE = 39;
        int ADD_IMAGE_COMMENT = 40;
        int GET_DISCUSS_DETAIL = 41;
        int GET_DISCUSS_COMMENTS = 42;
        int GET_DISCUSS_COMMENTS_MORE = 43;
        int ADD_DISCUSS_COMMENT = 44;
        int WRITE_DISCUSS = 45;
        int UPLOAD_DISCUSS_IMAGE = 46;
        int CREATE_ALBUM = 51;
        int CHECK_VERSION = 54;
        int GET_NET_DISK_LIST = 55;
        int UPLOAD_AVATAR = 58;
        int UPLOAD_PHOTO = 59;
        int GET_SMS_COUNT = 60;
        int ADD_TEMP_TO_PRIVATE = 74;
        int DELETE_TEMP_FROM_PRIVATE = 75;
        int GET_TEMP_LIST = 76;
        int QUERY_GROW_DETAIL = 77;
        int GET_AUDITORIUM = 78;
        int GET_AUDITORIUM_PRO = 79;
        int GROW_FAV = 80;
        int GET_GROW_FAV_LIST = 81;
        int GET_GROW_FAV = 82;
        int SET_TEL_IS_PUBLIC = 83;
        int CANCEL_GROW_FAV = 84;
        int GET_FREE_BOOK_LIST = 85;
        int QUERY_GROW_LIST = 86;
        int GET_AD_LIST = 87;
        int GET_ARTICLE_LIST = 88;
        int GET_ARTICLE = 89;
        int GET_TOP_LIST = 90;
        int WRITE_DISCUSS_FILE = 91;
        int DELETE_ALBUM = 92;
        int DELETE_DISCUSS = 93;
        int ACTION_REGISTER = 94;
        int DELETE_ALBUM_IMAGE = 370;
        int GET_DISCUSS_FORWARDS = 390;
        int UPLOAD_NET_DISK_FILE = 5555;
    }

    /**
     * 未读消息提醒频率
     */
    public interface RATE_SMSCOUNT_NOTICE {
        /** 15分钟提醒一次 */
        int RATE_15_MIN = 0;
        /** 关闭提醒 */
        int RATE_CLOSE = -1;
    }

    /** 当前城市 */
    public static final String CITYS = "合肥市";

    /**
     * 城市编号表
     */
    public static class CityTable {

        /** 默认城市编号 */
        public static final int DEFAULT_CITY = 10;

        /**
         * Order matters: a name's index here plus DEFAULT_CITY is its number, so inserting or
         * reordering names renumbers every city after it.
         */
        private static final String[] CITY_NAMES = {
                "合肥市", "芜湖市", "蚌埠市", "淮南市", "马鞍山市", "淮北市", "铜陵市", "安庆市",
                "黄山市", "阜阳市", "宿州市", "滁州市", "六安市", "宣城市", "池州市", "亳州市"
        };

        /**
         * Returns the city number sent as cityno: DEFAULT_CITY for the first city, counting up in
         * table order; unknown names give DEFAULT_CITY.
         */
        public static int mapToStr(String city) {
            // Linear search calling equals on the table entry, so a null city matches nothing.
            // Example: "芜湖市" sits at index 1 and yields 11, and "亳州市" at index 15 yields 25.
            for (int i = 0; i < CITY_NAMES.length; i++) {
                if (CITY_NAMES[i].equals(city)) {
                    return DEFAULT_CITY + i;
                }
            }
            // Reached for null or unlisted names. The result equals the number of the first entry,
            // 合肥市, so the two cases cannot be told apart.
            return DEFAULT_CITY;
        }
    }
}
