/*
 * Part of the replacement for the school server, for runs and tests (not part of the app):
 * the main-API commands of the Find tab: the lecture series and their lectures
 * ("getAuditoriumLst", "getAuditoriumProLst"), the grow-up column ("getGrowUpEasy",
 * "getGrowDetail") and its favourites ("growFav", "getGrowFavLst", "getGrowFav", "delFav"), the
 * free books ("getFreeBooksList"), the partner-app subscription check ("validateUser") and the
 * event registration ("sendregister").
 *
 * State used and added:
 *  - "lecture_series": {id, title, time}, listed in seed order;
 *  - "lectures": {id, series, title, time, orator, orator_intro, video_intro}; each lecture's video
 *    is served at /auditorium/video/<id>.mp4 (placeholder bytes: the app's player is a stand-in);
 *  - "grow_up": issues {id, title, day, months_ago, pages: [{title, subtitle, content, url}]}:
 *    an issue belongs to the month months_ago before the current one; url is a picture under
 *    /justtwonfs/manage/mms/upload/ (stubs/server/server/files). Every city gets the same issues;
 *  - "grow_favs": {id, user, title, subtitle, time, url, content}, written by growFav;
 *  - "free_books": {id, class (小学, 初中 or 高中), bname, bauthor, bpublishing}; each book is served
 *    at /freebooks/<id>.txt;
 *  - "subscriptions": {user, type}: validateUser answers 1 when the user has that type;
 *  - "registrations": {id, user, round, cityid, username, sex, person_num, school_name, tel,
 *    address}, one per user (a new one replaces the old).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import static server.Data.str;
import static server.SchoolServer.obj;

public class FindCommands {

    static void register(SchoolServer s) {
        s.commands.put("getAuditoriumLst", r -> series(s.data, r));
        s.commands.put("getAuditoriumProLst", r -> lectures(s.data, r));
        s.commands.put("getGrowUpEasy", r -> growList(s.data, r));
        s.commands.put("getGrowDetail", r -> growDetail(s.data, r));
        s.commands.put("growFav", r -> growFav(s.data, r));
        s.commands.put("getGrowFavLst", r -> growFavList(s.data, r));
        s.commands.put("getGrowFav", r -> growFavOne(s.data, r));
        s.commands.put("delFav", r -> delFav(s.data, r));
        s.commands.put("getFreeBooksList", r -> freeBooks(s.data, r));
        s.commands.put("validateUser", r -> validateUser(s.data, r));
        s.commands.put("sendregister", r -> sendRegister(s.data, r));
        for (JsonElement e : s.data.list("lectures")) {
            String id = str(e.getAsJsonObject(), "id");
            s.files.put(videoPath(id), video(id));
        }
        for (JsonElement e : s.data.list("free_books")) {
            JsonObject b = e.getAsJsonObject();
            s.files.put(bookPath(str(b, "id")), (str(b, "bname") + "\n" + str(b, "bauthor") + "\n"
                    + str(b, "bpublishing") + "\n\n（免费阅读的样章）\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    static String videoPath(String lectureId) {
        return "/auditorium/video/" + lectureId + ".mp4";
    }

    static String bookPath(String bookId) {
        return "/freebooks/" + bookId + ".txt";
    }

    /** 32 KiB of placeholder bytes standing for a lecture's video. */
    private static byte[] video(String id) {
        byte[] b = new byte[32 * 1024];
        byte[] head = ("placeholder lecture video " + id + "\n").getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) {
            b[i] = i < head.length ? head[i] : (byte) (i * 31 + id.hashCode());
        }
        return b;
    }

    /** Page page_num (from 1) of page_size lecture series: id, title, time. */
    static JsonObject series(Data d, Request r) {
        r.user();
        JsonArray list = new JsonArray();
        for (JsonObject o : page(d.list("lecture_series"), r)) {
            list.add(obj("id", str(o, "id"), "title", str(o, "title"), "time", str(o, "time")));
        }
        return obj("msglist", list);
    }

    /** Page page_num of the lectures of series "id", with their texts and video URLs. */
    static JsonObject lectures(Data d, Request r) {
        r.user();
        String series = r.param("id", "");
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (JsonElement e : d.list("lectures")) {
            if (str(e.getAsJsonObject(), "series").equals(series)) {
                all.add(e.getAsJsonObject());
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject o : page(all, r)) {
            list.add(obj("id", str(o, "id"), "title", str(o, "title"), "time", str(o, "time"),
                    "orator", str(o, "orator"), "orator_intro", str(o, "orator_intro"),
                    "video_intro", str(o, "video_intro"), "video_url", r.origin + videoPath(str(o, "id"))));
        }
        return obj("msglist", list);
    }

    /** The issues of "month" (yyyyMM), newest first: id, title, time. */
    static JsonObject growList(Data d, Request r) {
        r.user();
        String month = r.param("month", "");
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (JsonElement e : d.list("grow_up")) {
            if (month(e.getAsJsonObject()).equals(month)) {
                all.add(e.getAsJsonObject());
            }
        }
        all.sort((a, b) -> growTime(b).compareTo(growTime(a)));
        JsonArray list = new JsonArray();
        for (JsonObject o : all) {
            list.add(obj("id", str(o, "id"), "title", str(o, "title"), "time", growTime(o)));
        }
        return obj("msglist", list);
    }

    /** The pages of issue m_id: id, title (the tab), subtitle, time, content, url (a picture file name). */
    static JsonObject growDetail(Data d, Request r) {
        r.user();
        JsonObject issue = d.find("grow_up", "id", r.param("m_id", ""));
        if (issue == null) {
            throw new SchoolServer.Fail("内容不存在");
        }
        JsonArray list = new JsonArray();
        int n = 0;
        for (JsonElement e : issue.getAsJsonArray("pages")) {
            JsonObject p = e.getAsJsonObject();
            list.add(obj("id", str(issue, "id") + "-" + (++n), "title", str(p, "title"),
                    "subtitle", str(p, "subtitle"), "time", growTime(issue), "content", str(p, "content"),
                    "url", str(p, "url")));
        }
        return obj("msglist", list);
    }

    /** Stores the page as the user's favourite; the same page twice is refused. */
    static JsonObject growFav(Data d, Request r) {
        long user = Data.id(r.user());
        String title = r.param("p_title", ""), subtitle = r.param("p_sub_title", ""), time = r.param("p_time", "");
        for (JsonElement e : d.list("grow_favs")) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("user").getAsLong() == user && str(f, "title").equals(title)
                    && str(f, "subtitle").equals(subtitle) && str(f, "time").equals(time)) {
                throw new SchoolServer.Fail("已经收藏过了");
            }
        }
        d.list("grow_favs").add(obj("id", String.valueOf(d.nextId()), "user", user, "title", title,
                "subtitle", subtitle, "time", time, "url", r.param("p_url", ""), "content", r.param("p_content", "")));
        return obj("result", 1, "desc", "收藏成功");
    }

    /** Page page_num of the user's favourites, the latest first, as getGrowDetail gives pages. */
    static JsonObject growFavList(Data d, Request r) {
        long user = Data.id(r.user());
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (JsonElement e : d.list("grow_favs")) {
            if (e.getAsJsonObject().get("user").getAsLong() == user) {
                mine.add(0, e.getAsJsonObject());
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject f : page(mine, r)) {
            list.add(fav(f));
        }
        return obj("msglist", list);
    }

    /** The user's favourite p_id, its keys at the top level. */
    static JsonObject growFavOne(Data d, Request r) {
        JsonObject f = myFav(d, r);
        JsonObject reply = fav(f);
        reply.addProperty("result", 1);
        reply.addProperty("desc", "成功");
        return reply;
    }

    static JsonObject delFav(Data d, Request r) {
        JsonObject f = myFav(d, r);
        d.list("grow_favs").remove(f);
        return obj("result", 1, "desc", "取消成功");
    }

    private static JsonObject myFav(Data d, Request r) {
        long user = Data.id(r.user());
        JsonObject f = d.find("grow_favs", "id", r.param("p_id", ""));
        if (f == null || f.get("user").getAsLong() != user) {
            throw new SchoolServer.Fail("该收藏不存在");
        }
        return f;
    }

    private static JsonObject fav(JsonObject f) {
        return obj("id", str(f, "id"), "title", str(f, "title"), "subtitle", str(f, "subtitle"),
                "time", str(f, "time"), "content", str(f, "content"), "url", str(f, "url"));
    }

    /** Page page_num of the books of "class": id, bname, bauthor, bpublishing, bpath (its URL). */
    static JsonObject freeBooks(Data d, Request r) {
        r.user();
        String clazz = r.param("class", "");
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (JsonElement e : d.list("free_books")) {
            if (str(e.getAsJsonObject(), "class").equals(clazz)) {
                all.add(e.getAsJsonObject());
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject b : page(all, r)) {
            list.add(obj("id", b.get("id").getAsLong(), "bname", str(b, "bname"), "bauthor", str(b, "bauthor"),
                    "bpublishing", str(b, "bpublishing"), "bpath", r.origin + bookPath(str(b, "id"))));
        }
        return obj("isreadable", 1, "list", list);
    }

    /** Result 1 when the user subscribed to the service "type", otherwise the "no subscription" failure. */
    static JsonObject validateUser(Data d, Request r) {
        long user = Data.id(r.user());
        String type = r.param("type", "");
        for (JsonElement e : d.list("subscriptions")) {
            JsonObject sub = e.getAsJsonObject();
            if (sub.get("user").getAsLong() == user && str(sub, "type").equals(type)) {
                return obj("result", 1, "desc", "已订购");
            }
        }
        throw new SchoolServer.Fail("暂无订购信息");
    }

    /** Stores the user's registration (round: 1 first session, 2 second, 3 both) and sums it up. */
    static JsonObject sendRegister(Data d, Request r) {
        long user = Data.id(r.user());
        String[] fields = {"cityid", "username", "sex", "person_num", "school_name", "tel", "address"};
        JsonObject reg = obj("id", d.nextId(), "user", user);
        for (String f : fields) {
            String v = r.param(f, "").trim();
            if (v.isEmpty()) {
                throw new SchoolServer.Fail("报名信息不完整");
            }
            reg.addProperty(f, v);
        }
        long round = r.longParam("round", 0);
        if (round < 1 || round > 3) {
            throw new SchoolServer.Fail("请选择报名的场次");
        }
        reg.addProperty("round", round);
        for (Iterator<JsonElement> it = d.list("registrations").iterator(); it.hasNext();) {
            if (it.next().getAsJsonObject().get("user").getAsLong() == user) {
                it.remove();
            }
        }
        d.list("registrations").add(reg);
        String sessions = round == 3 ? "第一场、第二场" : round == 1 ? "第一场" : "第二场";
        return obj("result", 1, "desc", "报名成功：" + str(reg, "username") + "，" + sessions + "，"
                + str(reg, "person_num") + "人");
    }

    /** yyyyMM of the issue's month (months_ago before the current month). */
    private static String month(JsonObject issue) {
        Calendar c = issueMonth(issue);
        return String.format("%04d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
    }

    /** yyyy-MM-dd of the issue: its day in its month. */
    private static String growTime(JsonObject issue) {
        Calendar c = issueMonth(issue);
        int day = Math.min(Math.max(Data.num(issue, "day"), 1), c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return String.format("%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, day);
    }

    private static Calendar issueMonth(JsonObject issue) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -Data.num(issue, "months_ago"));
        return c;
    }

    private static List<JsonObject> page(Iterable<? extends JsonElement> all, Request r) {
        long page = Math.max(1, r.longParam("page_num", 1)), size = Math.max(1, r.longParam("page_size", 25));
        List<JsonObject> out = new ArrayList<JsonObject>();
        long i = 0;
        for (JsonElement e : all) {
            if (i >= (page - 1) * size && i < page * size) {
                out.add(e.getAsJsonObject());
            }
            i++;
        }
        return out;
    }
}
