/*
 * Stand-in answers of the main API for news topics and look-around groups: a topic's sections of
 * news (act=newstopic); sign-ups for a group's route, by the signed-in user (signuproutes) or by
 * name and mobile (mobilesignuproutes), kept and counted in the route list (kftlist); the user's
 * new contact (updateuser); the routes a user signed up for (myroute, signuproutesdel); and the
 * houses a user asked to see (houseteamlist, houseteamdel), from the user's "houseteams" in the
 * data set; and the services around the houses of a route (aroundhouseandequips), from each
 * house's "equips" list. Sign-ups and changes answer status 100, as the screens expect.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class NewsGroupsApi {

    private final StubData data;

    /** Route rid -> who signed up: "u" + uin, or "m" + mobile. */
    public final Map<String, Set<String>> signups = new ConcurrentHashMap<>();
    /** uin -> the mobile the user last gave (updateuser). */
    private final Map<String, String> mobiles = new ConcurrentHashMap<>();
    /** uin -> house ids taken off the user's house team (houseteamdel). */
    private final Map<String, Set<String>> removedTeams = new ConcurrentHashMap<>();

    public NewsGroupsApi(StubData data) {
        this.data = data;
    }

    JsonObject api(String act, JsonObject user, Map<String, String> p) {
        if ("newstopic".equals(act)) {
            return topic(String.valueOf(p.get("newsid")));
        }
        if ("aroundhouseandequips".equals(act)) {
            return around(String.valueOf(p.get("hid")));
        }
        if (user == null && !"mobilesignuproutes".equals(act)) {
            return MainApiHandler.notLoggedIn();
        }
        String uin = user == null ? "" : user.get("uin").getAsString();
        String rid = String.valueOf(p.get("houseid"));
        switch (act) {
            case "signuproutes":
                return signUp(rid, p.get("cityid"), "u" + uin);
            case "mobilesignuproutes": {
                String mobile = p.getOrDefault("mobile", "");
                if (p.getOrDefault("name", "").trim().isEmpty() || !mobile.matches("\\d{11}")) {
                    return MainApiHandler.error(-1, "name and mobile needed");
                }
                return signUp(rid, p.get("cityid"), "m" + mobile);
            }
            case "updateuser": {
                if (!p.getOrDefault("mobile", "").matches("\\d{11}")) {
                    return MainApiHandler.error(-1, "bad mobile");
                }
                mobiles.put(uin, p.get("mobile"));
                user.addProperty("mobile", p.get("mobile"));
                user.addProperty("name", p.getOrDefault("name", ""));
                return MainApiHandler.done(MainApiHandler.ok("data", user));
            }
            case "myroute": {
                JsonArray routes = new JsonArray();
                for (JsonObject g : data.where("groups", "cityid", String.valueOf(p.get("cityid")))) {
                    if (signedBy(g.get("rid").getAsString(), user)) {
                        routes.add(route(g, user));
                    }
                }
                return MainApiHandler.ok("data", routes);
            }
            case "signuproutesdel": {
                Set<String> who = signups.getOrDefault(rid, ConcurrentHashMap.newKeySet());
                boolean removed = who.remove("u" + uin) | who.remove("m" + mobile(user));
                return removed ? MainApiHandler.done(MainApiHandler.ok()) : MainApiHandler.error(-1, "not signed up");
            }
            case "houseteamlist": {
                JsonArray houses = new JsonArray();
                for (String hid : houseTeam(user)) {
                    JsonObject h = data.byId("houses", "id", hid);
                    if (h != null && h.get("cityid").getAsString().equals(p.get("cityid"))) {
                        houses.add(MainApiHandler.listedHouse("t" + hid, h));
                    }
                }
                return MainApiHandler.ok("data", houses);
            }
            case "houseteamdel": {
                String hid = String.valueOf(p.get("houseid"));
                if (!houseTeam(user).contains(hid) || !("t" + hid).equals(p.get("houseteamid"))) {
                    return MainApiHandler.error(-1, "no such request");
                }
                removedTeams.computeIfAbsent(uin, u -> ConcurrentHashMap.newKeySet()).add(hid);
                return MainApiHandler.done(MainApiHandler.ok());
            }
            default:
                return MainApiHandler.error(-1, "unknown act " + act);
        }
    }

    /** A group of the route list as the user sees it: its houses, its sign-up count, and whether the user is in it. */
    JsonObject route(JsonObject g, JsonObject user) {
        JsonArray houses = new JsonArray();
        for (JsonElement id : g.remove("houseids").getAsJsonArray()) {
            JsonObject h = data.byId("houses", "id", id.getAsString());
            if (h != null) {
                houses.add(MainApiHandler.groupHouse(h));
            }
        }
        g.add("houses", houses);
        String rid = g.get("rid").getAsString();
        g.addProperty("signednum", String.valueOf(g.get("signednum").getAsInt()
                + signups.getOrDefault(rid, ConcurrentHashMap.newKeySet()).size()));
        if (signedBy(rid, user)) {
            g.addProperty("signupstatus", 1);
        }
        return g;
    }

    private JsonObject signUp(String rid, String cityId, String who) {
        JsonObject g = data.byId("groups", "rid", rid);
        if (g == null || !g.get("cityid").getAsString().equals(cityId)) {
            return MainApiHandler.error(-1, "no route " + rid);
        }
        boolean added = signups.computeIfAbsent(rid, r -> ConcurrentHashMap.newKeySet()).add(who);
        // 21: signed up before
        return MainApiHandler.done(added ? MainApiHandler.ok() : MainApiHandler.error(21, "already signed up"));
    }

    boolean signedBy(String rid, JsonObject user) {
        Set<String> who = signups.get(rid);
        return user != null && who != null
                && (who.contains("u" + user.get("uin").getAsString()) || who.contains("m" + mobile(user)));
    }

    private String mobile(JsonObject user) {
        String uin = user.get("uin").getAsString();
        return mobiles.getOrDefault(uin, user.has("mobile") ? user.get("mobile").getAsString() : "");
    }

    private Set<String> houseTeam(JsonObject user) {
        Set<String> hids = new LinkedHashSet<>();
        if (user.has("houseteams")) {
            for (JsonElement hid : user.getAsJsonArray("houseteams")) {
                hids.add(hid.getAsString());
            }
        }
        hids.removeAll(removedTeams.getOrDefault(user.get("uin").getAsString(), ConcurrentHashMap.newKeySet()));
        return hids;
    }

    /** The services around each house of the route whose rid is given, by house id. */
    private JsonObject around(String rid) {
        JsonObject g = data.byId("groups", "rid", rid);
        if (g == null) {
            return MainApiHandler.error(-1, "no route " + rid);
        }
        JsonObject houses = new JsonObject();
        for (JsonElement id : g.getAsJsonArray("houseids")) {
            JsonObject h = data.byId("houses", "id", id.getAsString());
            if (h != null && h.has("equips")) {
                JsonObject services = new JsonObject();
                services.add("aroundservices", h.get("equips"));
                houses.add(id.getAsString(), services);
            }
        }
        return MainApiHandler.ok("aHouses", houses);
    }

    /** The topic's summary and picture, and its sections, each with the news it names. */
    private JsonObject topic(String newsId) {
        JsonObject n = data.byId("news", "id", newsId);
        if (n == null || !n.has("sections")) {
            return MainApiHandler.error(-1, "no topic " + newsId);
        }
        JsonArray idlist = new JsonArray();
        for (JsonElement s : n.getAsJsonArray("sections")) {
            JsonArray news = new JsonArray();
            for (JsonElement id : s.getAsJsonObject().getAsJsonArray("newsids")) {
                JsonObject item = data.byId("news", "id", id.getAsString());
                if (item != null) {
                    news.add(item);
                }
            }
            JsonObject section = new JsonObject();
            section.add("section", s.getAsJsonObject().get("section"));
            section.add("newslist", news);
            idlist.add(section);
        }
        JsonObject picture = new JsonObject();
        picture.add("url", n.get("thumbnail"));
        JsonObject d = new JsonObject();
        d.add("intro_name", n.get("intro_name"));
        d.add("intro", n.get("intro"));
        d.add("thumbnails", picture);
        d.add("idlist", idlist);
        return MainApiHandler.ok("data", d);
    }
}
