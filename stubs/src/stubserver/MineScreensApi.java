/*
 * Stand-in answers of the main API for the Mine screens and the house lists they lead to: a
 * signed-in user's favourites (act=collecthouseadd, collecthousestatus, collecthouselist,
 * collecthousemod), kept per user; the Q-coin withdrawal (act=applyQB takes coins off the user's
 * available ones, checking the SMS code SignupApi sent); and, for any user, the houses around
 * a house or near its price (act=surroundhouse, samepricehouse) and the names that match what is
 * typed in a city's search box (act=smartbox).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class MineScreensApi {

    /** Per user id: the favourites (fid, hid), newest first. */
    public final Map<String, List<JsonObject>> favourites = new ConcurrentHashMap<>();

    /** Per user id: the Q coins taken out so far. */
    public final Map<String, Integer> withdrawn = new ConcurrentHashMap<>();

    private final AtomicInteger nextFid = new AtomicInteger(1);
    private final StubData data;

    public MineScreensApi(StubData data) {
        this.data = data;
    }

    /** The acts that need the signed-in user. */
    JsonObject api(String act, JsonObject user, Map<String, String> p) {
        String uin = user.get("uin").getAsString();
        List<JsonObject> mine = favourites.computeIfAbsent(uin, u -> new ArrayList<JsonObject>());
        String houseId = p.getOrDefault("houseid", "");
        synchronized (mine) {
            switch (act) {
                case "collecthouseadd": {
                    if (data.byId("houses", "id", houseId) == null) {
                        return MainApiHandler.error(-1, "no house " + houseId);
                    }
                    JsonObject f = favourite(mine, houseId);
                    if (f == null) {
                        f = new JsonObject();
                        f.addProperty("fid", String.valueOf(nextFid.getAndIncrement()));
                        f.addProperty("hid", houseId);
                        mine.add(0, f);
                    }
                    return MainApiHandler.ok("data", status(f));
                }
                case "collecthousestatus":
                    return MainApiHandler.ok("data", status(favourite(mine, houseId)));
                case "collecthouselist": {
                    JsonArray list = new JsonArray();
                    for (JsonObject f : mine) {
                        JsonObject h = data.byId("houses", "id", f.get("hid").getAsString());
                        if (h != null && h.get("cityid").getAsString().equals(p.get("cityid"))) {
                            list.add(MainApiHandler.listedHouse(f.get("fid").getAsString(), h));
                        }
                    }
                    return MainApiHandler.ok("data", list);
                }
                case "collecthousemod": {
                    // the app sends the favourite's fid under "houseid"
                    for (JsonObject f : mine) {
                        if (f.get("fid").getAsString().equals(houseId)) {
                            mine.remove(f);
                            return MainApiHandler.done(MainApiHandler.ok());
                        }
                    }
                    return MainApiHandler.error(-1, "no favourite " + houseId);
                }
                case "applyQB":
                    return applyQB(user, p);
                default:
                    return MainApiHandler.error(-1, "unknown act " + act);
            }
        }
    }

    /** The acts open to anyone. */
    JsonObject api(String act, Map<String, String> p) {
        switch (act) {
            case "surroundhouse":
            case "samepricehouse":
                return nearHouses(act, String.valueOf(p.get("hid")));
            case "smartbox": {
                JsonObject city = data.byId("cities", "cityalias", String.valueOf(p.get("city")));
                String query = p.getOrDefault("query", "");
                JsonArray words = new JsonArray();
                for (JsonObject h : city == null ? new ArrayList<JsonObject>()
                        : data.where("houses", "cityid", city.get("cityid").getAsString())) {
                    if (!query.isEmpty() && h.get("name").getAsString().contains(query)) {
                        JsonObject k = new JsonObject();
                        k.add("houseId", h.get("id"));
                        k.add("houseName", h.get("name"));
                        k.addProperty("houseType", "新房");
                        words.add(k);
                    }
                }
                JsonObject d = new JsonObject();
                d.add("smartbox", words);
                return MainApiHandler.ok("data", d);
            }
            default:
                return MainApiHandler.error(-1, "unknown act " + act);
        }
    }

    /** The user's Q coins less those taken out. */
    void applyWithdrawals(JsonObject user) {
        int out = withdrawn.getOrDefault(user.get("uin").getAsString(), 0);
        for (String key : new String[]{"totalqcoin", "avaliable"}) {
            user.addProperty(key, String.valueOf(MainApiHandler.parseInt(user.get(key).getAsString()) - out));
        }
    }

    /**
     * Takes out the coins asked for (sent under "cityid") when they are a multiple of 5 within the
     * available ones, else retcode 111. A user with no bound phone gives the code sent to "mobile".
     */
    private JsonObject applyQB(JsonObject user, Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", "");
        if (user.get("bindmobile").getAsString().isEmpty()
                && !p.getOrDefault("smscode", "").equals(SignupApi.inbox.get(mobile))) {
            return MainApiHandler.error(-1, "验证码不正确");
        }
        applyWithdrawals(user);
        int amount = MainApiHandler.parseInt(p.get("cityid"));
        if (amount <= 0 || amount % 5 != 0 || amount > MainApiHandler.parseInt(user.get("avaliable").getAsString())) {
            return MainApiHandler.error(111, "不能提取 " + amount);
        }
        withdrawn.merge(user.get("uin").getAsString(), amount, Integer::sum);
        JsonObject d = new JsonObject();
        for (String key : new String[]{"totalqcoin", "avaliable"}) {
            d.addProperty(key, String.valueOf(MainApiHandler.parseInt(user.get(key).getAsString()) - amount));
        }
        d.addProperty("bindmobile", user.get("bindmobile").getAsString().isEmpty() ? mobile : user.get("bindmobile").getAsString());
        return MainApiHandler.ok("data", d);
    }

    /**
     * The other houses of the house's city, nearest first (surroundhouse) or nearest in price; the
     * house detail carries the same lists.
     */
    JsonObject nearHouses(String act, String hid) {
        final JsonObject house = data.byId("houses", "id", hid);
        if (house == null) {
            return MainApiHandler.error(-1, "no house " + hid);
        }
        List<JsonObject> others = new ArrayList<>();
        for (JsonObject h : data.where("houses", "cityid", house.get("cityid").getAsString())) {
            if (!h.get("id").getAsString().equals(hid)) {
                others.add(h);
            }
        }
        final boolean surround = "surroundhouse".equals(act);
        others.sort(Comparator.comparingDouble(h -> surround
                ? Math.hypot(num(h, "lat") - num(house, "lat"), num(h, "lng") - num(house, "lng"))
                : Math.abs(num(h, "price_value") - num(house, "price_value"))));
        JsonArray list = new JsonArray();
        for (JsonObject h : others) {
            JsonObject s = MainApiHandler.searchHouse(h);
            JsonArray tags = new JsonArray();
            for (JsonElement b : h.getAsJsonArray("bookmark")) {
                tags.add(b.getAsJsonObject().get("tag"));
            }
            s.add("bookmark", tags);
            list.add(s);
        }
        JsonObject d = new JsonObject();
        d.addProperty("total", String.valueOf(list.size()));
        d.add("list", list);
        return MainApiHandler.ok("data", d);
    }

    private static double num(JsonObject h, String key) {
        return Double.parseDouble(h.get(key).getAsString());
    }

    private static JsonObject favourite(List<JsonObject> mine, String houseId) {
        for (JsonObject f : mine) {
            if (f.get("hid").getAsString().equals(houseId)) {
                return f;
            }
        }
        return null;
    }

    private static JsonObject status(JsonObject f) {
        JsonObject s = new JsonObject();
        s.addProperty("fid", f == null ? "" : f.get("fid").getAsString());
        s.addProperty("iscollect", f == null ? 0 : 1);
        return s;
    }
}
