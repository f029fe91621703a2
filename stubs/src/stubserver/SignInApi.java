/*
 * Stand-in answers of the main API for the daily sign-in and the signed-in user's histories:
 * act=signin keeps one sign-in a user and day (10 points each), act=scorelist lists those points
 * newest first over the user's starting total, act=prizelist lists the prizes the user got
 * (stubs/data/prizes.json), act=getQBHistory lists the Q coins the user got (stubs/data/qcoins.json),
 * newest first, act=activitybulletin tells whether the user signed in today, act=reporthousenum keeps
 * the house counts reported. Pages are 1-based ("page", "reqnum"; "pagesize" for the Q coins).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SignInApi {

    static final int SIGN_IN_SCORES = 10;

    /** Per user id: the days signed in, newest first. */
    public final Map<String, List<String>> signIns = new ConcurrentHashMap<>();

    /** Per user id: the house counts reported, in order. */
    public final Map<String, List<String>> houseNums = new ConcurrentHashMap<>();

    private final StubData data;

    public SignInApi(StubData data) {
        this.data = data;
    }

    JsonObject api(String act, JsonObject user, Map<String, String> p) {
        String uin = user.get("uin").getAsString();
        List<String> days = signIns.computeIfAbsent(uin, u -> new ArrayList<String>());
        switch (act) {
            case "signin": {
                String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                JsonObject d = new JsonObject();
                synchronized (days) {
                    boolean again = !days.isEmpty() && days.get(0).equals(today);
                    if (!again) {
                        days.add(0, today);
                    }
                    d.addProperty("status", again ? 1 : 0);
                }
                d.addProperty("code", 0);
                return MainApiHandler.ok("data", d);
            }
            case "scorelist": {
                List<JsonObject> items = new ArrayList<>();
                for (String day : days) {
                    JsonObject s = new JsonObject();
                    s.addProperty("type", "签到");
                    s.addProperty("date", day);
                    s.addProperty("scores", String.valueOf(SIGN_IN_SCORES));
                    items.add(s);
                }
                JsonObject d = page(items, p);
                d.addProperty("totalscores", String.valueOf(
                        MainApiHandler.parseInt(user.get("totalscores").getAsString()) + SIGN_IN_SCORES * days.size()));
                return MainApiHandler.ok("data", d);
            }
            case "getQBHistory": {
                List<JsonObject> coins = data.where("qcoins", "uin", uin);
                int size = Math.max(1, MainApiHandler.parseInt(p.getOrDefault("pagesize", "10")));
                int page = Math.max(1, MainApiHandler.parseInt(p.getOrDefault("page", "1")));
                int from = Math.min(coins.size(), (page - 1) * size);
                JsonArray list = new JsonArray();
                for (JsonObject c : coins.subList(from, Math.min(coins.size(), from + size))) {
                    c.remove("uin");
                    list.add(c);
                }
                JsonObject r = MainApiHandler.ok("data", list);
                r.addProperty("total", String.valueOf(coins.size()));
                r.addProperty("page", String.valueOf(page));
                r.addProperty("reqnum", String.valueOf(size));
                r.addProperty("retnum", String.valueOf(list.size()));
                return r;
            }
            case "activitybulletin": {
                JsonObject d = new JsonObject();
                String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                d.addProperty("signinstatus", !days.isEmpty() && days.get(0).equals(today) ? 1 : 0);
                return MainApiHandler.ok("data", d);
            }
            case "reporthousenum":
                houseNums.computeIfAbsent(uin, u -> new ArrayList<String>()).add(p.get("housenum"));
                return MainApiHandler.ok();
            case "prizelist":
                return MainApiHandler.ok("data", page(data.where("prizes", "uin", uin), p));
            default:
                return MainApiHandler.error(-1, "unknown act " + act);
        }
    }

    private static JsonObject page(List<JsonObject> items, Map<String, String> p) {
        int reqnum = Math.max(1, MainApiHandler.parseInt(p.getOrDefault("reqnum", "20")));
        int from = Math.min(items.size(), Math.max(0, MainApiHandler.parseInt(p.getOrDefault("page", "1")) - 1) * reqnum);
        JsonObject d = new JsonObject();
        d.addProperty("total", items.size());
        d.add("list", StubData.array(items.subList(from, Math.min(items.size(), from + reqnum))));
        return d;
    }
}
