/*
 * Part of the replacement for the school server, for runs and tests (not part of the app):
 * the main-API command of the home tab's banner: the advertisements ("getadvertisements").
 *
 * State used: "ads" {id, name, image (a served path), url (a served path or a full URL)} in
 * banner order.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static server.Data.str;
import static server.SchoolServer.obj;

public class HomeCommands {

    static void register(SchoolServer s) {
        s.commands.put("getadvertisements", r -> ads(s.data, r));
    }

    /** The ads for a logged-in user: id, name, thumbnail and url (served paths made absolute). */
    static JsonObject ads(Data d, Request r) {
        r.user();
        JsonArray list = new JsonArray();
        for (JsonElement e : d.list("ads")) {
            JsonObject a = e.getAsJsonObject();
            list.add(obj("id", str(a, "id"), "name", str(a, "name"),
                    "thumbnail", absolute(r, str(a, "image")), "url", absolute(r, str(a, "url"))));
        }
        return obj("result", 1, "desc", "", "advert_list", list);
    }

    static String absolute(Request r, String path) {
        return path.startsWith("/") ? r.origin + path : path;
    }
}
