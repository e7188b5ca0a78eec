/*
 * Part of the replacement for the school server, for runs and tests (not part of the app):
 * one parsed HTTP request. Fields come from the query string and from the body, which is either
 * application/x-www-form-urlencoded or multipart/form-data (parsed here; file parts go to files).
 */
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Request {

    /** A file part of a multipart body. */
    public static class Upload {
        public String filename;
        public String contentType;
        public byte[] bytes;
    }

    public final String method;
    public final String path;
    /** "http://host:port" as the client addressed the server: the origin for URLs in replies. */
    public final String origin;
    /** Every value of each field, in arrival order. */
    public final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
    public final Map<String, Upload> files = new LinkedHashMap<String, Upload>();
    /** The user of the request's token, or null when none was sent. */
    public JsonObject user;

    Request(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod();
        path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        origin = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
        form(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            multipart(body, attr(type, "boundary"));
        } else if (body.length > 0 && (type == null || type.toLowerCase().contains("urlencoded"))) {
            form(new String(body, StandardCharsets.ISO_8859_1));
        }
    }

    /** The first value of a field, or null. */
    public String param(String name) {
        List<String> v = params.get(name);
        return v == null ? null : v.get(0);
    }

    public String param(String name, String def) {
        String v = param(name);
        return v == null ? def : v;
    }

    public long longParam(String name, long def) {
        try {
            return Long.parseLong(param(name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** The token's user; throws Expired (the "expired_token" reply) when there is none. */
    public JsonObject user() {
        if (user == null) {
            throw new SchoolServer.Expired();
        }
        return user;
    }

    private void add(String name, String value) {
        List<String> v = params.get(name);
        if (v == null) {
            params.put(name, v = new ArrayList<String>());
        }
        v.add(value);
    }

    private void form(String s) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            add(decode(k), decode(v));
        }
    }

    private static String decode(String s) throws UnsupportedEncodingException {
        // raw (unencoded) UTF-8 bytes arrive as ISO-8859-1 chars: take them back to bytes first
        String utf8 = new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        try {
            return URLDecoder.decode(utf8, "UTF-8");
        } catch (IllegalArgumentException e) {
            return utf8;
        }
    }

    private void multipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2; // the CRLF (or "--" at the end) after the delimiter
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name");
            String filename = attr(head, "filename");
            String partType = header(head, "Content-Type");
            if (filename != null) {
                Upload u = new Upload();
                u.filename = filename;
                u.contentType = partType;
                u.bytes = content;
                files.put(name, u);
            } else {
                String cs = partType == null ? null : attr(partType, "charset");
                add(name, new String(content, cs == null ? StandardCharsets.UTF_8 : Charset.forName(cs)));
            }
            pos = next;
        }
    }

    private static String attr(String header, String key) {
        Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=(\"([^\"]*)\"|[^;\\s]+)").matcher(header);
        if (!m.find()) {
            return null;
        }
        return m.group(2) != null ? m.group(2) : m.group(1);
    }

    private static String header(String head, String name) {
        for (String line : head.split("\r\n")) {
            if (line.toLowerCase().startsWith(name.toLowerCase() + ":")) {
                return line.substring(name.length() + 1).trim();
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
