/*
 * Part of the replacement for the school server, for runs and tests (not part of the app):
 * the main-API commands of the topics and articles (the portal's terminal.do, no login needed):
 * the topic list ("gettopiclist"), a topic's articles page by page ("gettopicinfolist") and one
 * article ("getinfodetail").
 *
 * State used: "topics" {id, title, desc} in list order; "articles" {id, topic, title, time,
 * content, image (a served path, optional)}, listed newest first. Every city gets the same
 * articles (the app always sends city_id 10).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static server.Data.str;
import static server.SchoolServer.obj;

public class TopicCommands {

    static void register(SchoolServer s) {
        s.commands.put("gettopiclist", r -> topics(s.data, r));
        s.commands.put("gettopicinfolist", r -> articles(s.data, r));
        s.commands.put("getinfodetail", r -> article(s.data, r));
    }

    /** Page "pages" (from 1) of "page_size" topics: id (as text), title, topic_desc. */
    static JsonObject topics(Data d, Request r) {
        JsonArray list = new JsonArray();
        for (JsonObject t : page(d.list("topics"), r.longParam("pages", 1), r.longParam("page_size", 25))) {
            list.add(obj("id", str(t, "id"), "title", str(t, "title"), "topic_desc", str(t, "desc")));
        }
        return obj("msglist", list);
    }

    /** Page "pages" of "pagesize" articles of topic "topicnum", newest first: id, info_title, time. */
    static JsonObject articles(Data d, Request r) {
        String topic = r.param("topicnum", "");
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (JsonElement e : d.list("articles")) {
            if (str(e.getAsJsonObject(), "topic").equals(topic)) {
                all.add(e.getAsJsonObject());
            }
        }
        all.sort((a, b) -> str(b, "time").compareTo(str(a, "time")));
        JsonArray list = new JsonArray();
        for (JsonObject a : page(all, r.longParam("pages", 1), r.longParam("pagesize", 25))) {
            list.add(obj("id", str(a, "id"), "info_title", str(a, "title"), "time", str(a, "time")));
        }
        return obj("msglist", list);
    }

    /** Article "id" at top level, with its text and its image's URL ("" when it has none). */
    static JsonObject article(Data d, Request r) {
        JsonObject a = d.find("articles", "id", r.param("id", ""));
        if (a == null) {
            throw new SchoolServer.Fail("文章不存在");
        }
        String image = str(a, "image");
        return obj("id", str(a, "id"), "info_title", str(a, "title"), "time", str(a, "time"),
                "info_content", str(a, "content"), "info_image", image.isEmpty() ? "" : r.origin + image);
    }

    private static List<JsonObject> page(Iterable<? extends JsonElement> all, long page, long size) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        long from = Math.max(0, page - 1) * size;
        long i = 0;
        for (JsonElement e : all) {
            if (i >= from && i < from + size) {
                out.add(e.getAsJsonObject());
            }
            i++;
        }
        return out;
    }
}
