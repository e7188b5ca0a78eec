/*
 * Rewrites URLs that point at the app's own hosts to a server chosen at run time. map reads the
 * system property on every call, so setting or clearing it takes effect from the next URL on, with
 * no other state to reset.
 */
package com.ralsarex.mobile72.ah.hs.utils;

/**
 * 服务器地址映射。
 * When the system property {@code school.server} (for example http://127.0.0.1:18080) is set, a URL
 * on one of the app's own server hosts (any port) is sent to that origin instead, path and query
 * kept. Other URLs, and every URL when the property is unset, stay as they are.
 */
public class ServerUrl {

    public static final String PROPERTY_SERVER = "school.server";

    private static final String[] HOSTS = {
            "edu.school.example", "edu.school-portal.example", "school.example", "203.0.113.10"
    };

    public static String map(String url) {
        String server = System.getProperty(PROPERTY_SERVER);
        if (url == null || server == null || server.length() == 0) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        int authorityStart = schemeEnd + 3;
        int authorityEnd = url.length();
        // The authority ends at the first /, ? or #, or at the end of the string when none of
        // these follows.
        for (int i = authorityStart; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                authorityEnd = i;
                break;
            }
        }
        String host = url.substring(authorityStart, authorityEnd);
        // Drops the user info up to the last @ and the port after the first colon, leaving the
        // bare host for comparison.
        int at = host.lastIndexOf('@');
        if (at >= 0) {
            host = host.substring(at + 1);
        }
        int colon = host.indexOf(':');
        if (colon >= 0) {
            host = host.substring(0, colon);
        }
        for (String known : HOSTS) {
            if (known.equalsIgnoreCase(host)) {
                String origin = server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
                // The property's trailing slash is dropped because the remaining part of the URL
                // is empty or starts with /, ? or #, so joining the two never doubles the slash.
                return origin + url.substring(authorityEnd);
            }
        }
        return url;
    }
}
