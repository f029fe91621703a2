/*
 * Stand-in answers of the main API for the house page's own screens: the parts of a house's detail
 * that its record names (consultants, chat group, latest news, surroundings, picture albums, alias
 * and features, basic info, floor plans, discount with its sign-up count, offer, the look-around
 * route that visits it, and its comments' score), the
 * house's consultants page by page (act=agentlist), the pictures of one album (act=getpicsbyalbumtype)
 * and the places around the house (act=housearound).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HouseDetailApi {

    private final StubData data;
    private final SignupApi signup;
    private final NewsGroupsApi groups;
    private final CommentHandler comments;

    public HouseDetailApi(StubData data, SignupApi signup, NewsGroupsApi groups, CommentHandler comments) {
        this.data = data;
        this.signup = signup;
        this.groups = groups;
        this.comments = comments;
    }

    JsonObject api(String act, Map<String, String> p) {
        JsonObject h = data.byId("houses", "id", String.valueOf("getpicsbyalbumtype".equals(act) ? p.get("albumid") : p.get("hid")));
        if (h == null) {
            return MainApiHandler.error(-1, "no house");
        }
        switch (act) {
            case "agentlist": {
                // one page (1-based "page", "reqnum" items) of the house's consultants
                List<JsonObject> agents = agents(h);
                int reqnum = MainApiHandler.parseInt(p.get("reqnum"));
                int from = Math.min(agents.size(), (Math.max(1, MainApiHandler.parseInt(p.get("page"))) - 1) * reqnum);
                JsonArray list = new JsonArray();
                for (JsonObject a : agents.subList(from, Math.min(agents.size(), from + reqnum))) {
                    list.add(a);
                }
                JsonObject r = MainApiHandler.ok("data", list);
                r.addProperty("reqnum", reqnum);
                r.addProperty("retnum", list.size());
                return r;
            }
            case "getpicsbyalbumtype":
                for (JsonObject album : albums(h)) {
                    if (album.get("type").getAsString().equals(p.get("type"))) {
                        return MainApiHandler.ok("data", album.get("pics"));
                    }
                }
                return MainApiHandler.ok("data", new JsonArray());
            case "housearound": {
                // each category, then each kind of place in it, as the numbered maps the app reads
                JsonObject sections = new JsonObject();
                if (h.has("surround")) {
                    for (Map.Entry<String, JsonElement> category : h.getAsJsonObject("surround").entrySet()) {
                        JsonObject kinds = new JsonObject();
                        for (Map.Entry<String, JsonElement> kind : category.getValue().getAsJsonObject().entrySet()) {
                            JsonObject places = new JsonObject();
                            places.addProperty("name", kind.getKey());
                            places.add("list", kind.getValue());
                            kinds.add(String.valueOf(kinds.size() + 1), places);
                        }
                        JsonObject section = new JsonObject();
                        section.addProperty("category", category.getKey());
                        section.add("list", kinds);
                        sections.add(String.valueOf(sections.size() + 1), section);
                    }
                }
                return MainApiHandler.ok("data", sections);
            }
            default:
                return MainApiHandler.error(-1, "unknown act " + act);
        }
    }

    /** Adds to the detail r what the house h names: consultants, chat group, news, surroundings, albums. */
    void detail(JsonObject h, JsonObject r) {
        r.add("commentId", h.get("id"));
        List<JsonObject> agents = agents(h);
        JsonObject agent = new JsonObject();
        agent.addProperty("total", agents.size());
        agent.add("list", StubData.array(agents));
        r.add("agent", agent);
        for (JsonElement g : data.file("im").getAsJsonObject().getAsJsonArray("groups")) {
            JsonObject group = g.getAsJsonObject();
            if (group.get("groupId").getAsString().equals(h.has("imgroup") ? h.get("imgroup").getAsString() : "")) {
                JsonObject imgroup = new JsonObject();
                imgroup.add("groupId", group.get("groupId"));
                imgroup.add("title", group.get("title"));
                List<String> members = data.groupMembers.get(group.get("groupId").getAsString());
                imgroup.addProperty("count", String.valueOf(members != null ? members.size() : group.getAsJsonArray("members").size()));
                r.add("imgroup", imgroup);
            }
        }
        JsonObject n = h.has("newsid") ? data.byId("news", "id", h.get("newsid").getAsString()) : null;
        if (n != null) {
            JsonObject news = new JsonObject();
            news.add("title", n.get("title"));
            news.add("summary", n.get("summary"));
            news.add("url", n.get("pageurl"));
            r.add("news", news);
        }
        if (h.has("around")) {
            r.add("around", h.get("around"));
        }
        if (h.has("albums")) {
            JsonArray pic = new JsonArray();
            for (JsonObject album : albums(h)) {
                JsonObject type = new JsonObject();
                type.add("type", album.get("type"));
                type.add("name", album.get("name"));
                type.add("cover", album.getAsJsonArray("pics").get(0).getAsJsonObject().get("pic"));
                type.addProperty("num", album.getAsJsonArray("pics").size());
                pic.add(type);
            }
            r.add("pic", pic);
        }
        if (h.has("alias")) {
            r.add("alias", h.get("alias"));
        }
        List<String> tags = new ArrayList<>();
        for (JsonElement tag : h.getAsJsonArray("bookmark")) {
            tags.add(tag.getAsJsonObject().get("tag").getAsString());
        }
        r.addProperty("features", String.join(",", tags));
        // basic info as "name:value" lines: the property type, then the record's "info"
        JsonArray baseinfo = new JsonArray();
        if (h.has("housetype")) {
            baseinfo.add("物业类型:" + h.get("housetype").getAsString());
        }
        for (Map.Entry<String, JsonElement> e : h.has("info") ? h.getAsJsonObject("info").entrySet() : new JsonObject().entrySet()) {
            baseinfo.add(e.getKey() + ":" + e.getValue().getAsString());
        }
        r.add("baseinfo", baseinfo);
        // the floor plans: the pictures of album type "1", each at its place in that album
        JsonArray units = new JsonArray();
        for (JsonObject album : albums(h)) {
            JsonArray pics = album.getAsJsonArray("pics");
            for (int i = 0; "1".equals(album.get("type").getAsString()) && i < pics.size(); i++) {
                JsonObject unit = new JsonObject();
                unit.add("name", pics.get(i).getAsJsonObject().get("picDesc"));
                unit.add("url", pics.get(i).getAsJsonObject().get("pic"));
                unit.addProperty("position", i);
                units.add(unit);
            }
        }
        r.add("houseUnit", units);
        // the discount, and how many signed up for the house: the record's count and those kept since
        JsonObject discount = new JsonObject();
        if (h.has("discount")) {
            discount.add("shortdiscount", h.get("discount"));
            discount.add("endtime", h.get("discountendtime"));
        }
        discount.addProperty("signupnum", String.valueOf((h.has("signupnum") ? h.get("signupnum").getAsInt() : 0)
                + signup.count(h.get("id").getAsString())));
        r.add("discount", discount);
        if (h.has("favor")) {
            JsonObject favor = h.getAsJsonObject("favor");
            JsonObject wii = new JsonObject();
            wii.add("type", favor.get("type"));
            wii.add("title", favor.get("description"));
            wii.add("url", favor.get("url"));
            wii.add("apply_count", favor.get("apply_count"));
            wii.add("extraInfo", favor.has("extraInfo") ? favor.get("extraInfo") : new JsonObject());
            r.add("wii", wii);
        }
        // the first route of the city that visits the house, with its sign-ups
        for (JsonObject g : data.where("groups", "cityid", h.get("cityid").getAsString())) {
            if (!r.has("kft") && g.getAsJsonArray("houseids").contains(h.get("id"))) {
                JsonObject route = groups.route(g, null);
                JsonObject kft = new JsonObject();
                kft.add("kftId", route.get("kftid"));
                kft.add("kftRouteId", route.get("rid"));
                kft.add("title", route.get("name"));
                kft.add("signUpNum", route.get("signednum"));
                r.add("kft", kft);
            }
        }
        r.add("commentInfo", comments.houseCommentInfo(h.get("id").getAsString()));
    }

    /** The house's consultants: the agents of the IM data that it names, each as name, slogan, phone and IM user. */
    private List<JsonObject> agents(JsonObject h) {
        List<JsonObject> out = new ArrayList<>();
        if (!h.has("agents")) {
            return out;
        }
        for (JsonElement id : h.getAsJsonArray("agents")) {
            for (JsonElement a : data.file("im").getAsJsonObject().getAsJsonArray("agents")) {
                JsonObject user = a.getAsJsonObject().deepCopy();
                if (user.get("userId").getAsString().equals(id.getAsString())) {
                    user.add("secret", ImHandler.imUser(id.getAsString(), "").get("secret"));
                    JsonObject agent = new JsonObject();
                    agent.add("name", user.get("nickName"));
                    agent.add("avatar", user.get("avatar"));
                    agent.add("slogan", user.get("slogan"));
                    agent.add("tel", user.get("tel"));
                    agent.add("isOnline", user.get("isOnline"));
                    agent.add("iMUserNet", user);
                    out.add(agent);
                }
            }
        }
        return out;
    }

    private List<JsonObject> albums(JsonObject h) {
        List<JsonObject> out = new ArrayList<>();
        if (h.has("albums")) {
            for (JsonElement album : h.getAsJsonArray("albums")) {
                out.add(album.getAsJsonObject());
            }
        }
        return out;
    }
}
