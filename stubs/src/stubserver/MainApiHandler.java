/*
 * Stand-in for the app's main API, index.php?mod=...&act=...: answers from the data set in
 * StubData, per city, with the field names of the app's response classes (model.pojo), and the web
 * pages the app opens from the same address (discover, coins, intro, articles, house info).
 * Relative addresses in the data ("/static/...", "/index.php?...") are given out under this
 * server's own root.
 */
package stubserver;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MainApiHandler implements HttpHandler {

    private final StubData data;

    public final LegacyScreensApi legacy;
    private final CommentHandler comments;

    public final SignInApi signIn;
    public final SignupApi signup;

    /** The IM pushes acknowledged (act=pushreport), as "groupid/messageid". */
    public static final List<String> pushReports = new java.util.concurrent.CopyOnWriteArrayList<>();

    public final MineScreensApi mine;

    public final NewsGroupsApi newsGroups;

    private final HouseDetailApi houseDetail;

    public MainApiHandler(StubData data, CommentHandler comments) {
        this.data = data;
        this.legacy = new LegacyScreensApi(data);
        this.comments = comments;
        this.signIn = new SignInApi(data);
        this.mine = new MineScreensApi(data);
        this.newsGroups = new NewsGroupsApi(data);
        this.signup = new SignupApi(data, newsGroups);
        this.houseDetail = new HouseDetailApi(data, signup, newsGroups, comments);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = params(exchange);
        String root = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String act = p.getOrDefault("act", "");
        String page = page(p, act);
        if (page != null) {
            send(exchange, "text/html; charset=utf-8", absolute(page, root));
            return;
        }
        JsonObject reply;
        try {
            reply = api(act, p);
        } catch (RuntimeException e) {
            reply = error(-1, e.toString());
        }
        send(exchange, "application/json; charset=utf-8", absolute(reply.toString(), root));
    }

    JsonObject api(String act, Map<String, String> p) {
        String cityId = p.get("cityid");
        switch (act) {
            case "huid": {
                String device = p.getOrDefault("devid", "");
                String huid = data.huids.computeIfAbsent(device, d -> UUID.randomUUID().toString().replace("-", ""));
                JsonObject d = new JsonObject();
                d.addProperty("huid", huid);
                d.add("imInfo", ImHandler.imUser("v" + huid, "访客"));
                return ok("data", d);
            }
            case "kftcitylistnew":
                return cityList();
            case "devicereport": {
                Map<String, String> report = new HashMap<>(p);
                data.deviceReports.put(p.getOrDefault("deviceid", ""), report);
                return ok();
            }
            case "reportdevinfo": {
                // the device report the app posts (FeedbackPrefs.getReportParams), kept by huid
                data.deviceReports.put("info_" + p.getOrDefault("h_uid", ""), new HashMap<>(p));
                return ok();
            }
            case "kftconfig": {
                JsonObject config = data.file("config").getAsJsonObject().getAsJsonObject("kftconfig").deepCopy();
                String gts = "";
                for (JsonObject ad : data.list("splash")) {
                    String v = ad.get("gts").getAsString();
                    gts = v.compareTo(gts) > 0 ? v : gts;
                }
                config.addProperty("splash_gts", gts);
                config.addProperty("retcode", 0);
                return config;
            }
            case "citysplash": {
                JsonObject d = new JsonObject();
                d.addProperty("cityid", parseInt(cityId));
                d.add("list", StubData.array(data.where("splash", "cityid", String.valueOf(cityId))));
                return ok("data", d);
            }
            case "apprecommend":
                return ok("data", data.file("apps"));
            case "kftlist": {
                JsonArray routes = new JsonArray();
                for (JsonObject g : data.where("groups", "cityid", String.valueOf(cityId))) {
                    routes.add(newsGroups.route(g, user(p)));
                }
                return ok("routes", routes);
            }
            case "homepage": {
                JsonObject r = ok("data", StubData.array(data.where("homepage", "cityid", String.valueOf(cityId))));
                r.addProperty("ehouse_timestamp", 0);
                return r;
            }
            case "homeIconSetting":
                return ok("data", data.file("icons"));
            case "newslist":
                return newsList(p);
            case "bigdatasuggest": {
                JsonArray houses = new JsonArray();
                for (JsonObject h : data.where("houses", "cityid", String.valueOf(cityId))) {
                    houses.add(searchHouse(h));
                }
                JsonObject r = ok("data", houses);
                r.addProperty("total", String.valueOf(houses.size()));
                return r;
            }
            case "getuserinfo": {
                JsonObject user = user(p);
                if (user == null) {
                    return notLoggedIn();
                }
                user.add("imInfo", ImHandler.imUser(ImHandler.userId(p), user.get("username").getAsString()));
                mine.applyWithdrawals(user);
                return done(ok("data", user));
            }
            case "getmessagelist": {
                JsonObject user = user(p);
                if (user == null) {
                    return notLoggedIn();
                }
                // with page: the house messages (kind 2) as HouseMessage; else the messages of
                // kind isgroup ("1" routes) as MessageSwitchList
                boolean house = p.containsKey("page");
                String kind = house ? "2" : p.getOrDefault("isgroup", "0");
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject m : data.where("messages", "uin", user.get("uin").getAsString())) {
                    if (m.get("kind").getAsString().equals(kind) && String.valueOf(cityId).equals(m.get("cityid").getAsString())) {
                        list.add(house ? houseMessage(m) : routeMessage(m));
                    }
                }
                if (house) {
                    JsonObject d = new JsonObject();
                    d.addProperty("page", parseInt(p.get("page")));
                    d.addProperty("total", list.size());
                    d.add("list", StubData.array(list));
                    return ok("data", d);
                }
                JsonObject r = ok("data", StubData.array(list));
                r.addProperty("hasmore", 0);
                r.addProperty("rn", list.size());
                return r;
            }
            case "setmsgread": {
                JsonObject user = user(p);
                if (user == null) {
                    return notLoggedIn();
                }
                String msgId = p.get("msgid");
                if (msgId != null) {
                    data.readMessages.add(msgId);
                } else {
                    for (JsonObject m : data.where("messages", "uin", user.get("uin").getAsString())) {
                        if (m.get("kind").getAsString().equals(p.get("isgroup"))) {
                            data.readMessages.add(m.get("id").getAsString());
                        }
                    }
                }
                JsonObject d = new JsonObject();
                d.addProperty("status", "0");
                return ok("data", d);
            }
            case "unreadnum": {
                JsonObject user = user(p);
                if (user == null) {
                    return notLoggedIn();
                }
                JsonObject counts = new JsonObject();
                for (String kind : new String[]{"1", "2"}) {
                    int unread = 0;
                    for (JsonObject m : data.where("messages", "uin", user.get("uin").getAsString())) {
                        if (m.get("kind").getAsString().equals(kind) && String.valueOf(cityId).equals(m.get("cityid").getAsString())
                                && unread(m)) {
                            unread++;
                        }
                    }
                    counts.addProperty(kind, String.valueOf(unread));
                }
                return ok("data", counts);
            }
            case "newscomment":
                return comments.newsCommentList(p);
            case "logout":
                return ok();
            case "ktsflist":
            case "ktsfdetail":
            case "submitsuggest":
                return legacy.api(act, p);
            case "signin":
            case "scorelist":
            case "prizelist":
            case "getQBHistory":
            case "activitybulletin":
            case "reporthousenum": {
                JsonObject user = user(p);
                return user == null ? notLoggedIn() : signIn.api(act, user, p);
            }
            case "collecthouseadd":
            case "collecthousestatus":
            case "collecthouselist":
            case "collecthousemod":
            case "applyQB": {
                JsonObject user = user(p);
                return user == null ? notLoggedIn() : mine.api(act, user, p);
            }
            case "surroundhouse":
            case "samepricehouse":
            case "smartbox":
                return mine.api(act, p);
            case "newstopic":
            case "signuproutes":
            case "mobilesignuproutes":
            case "updateuser":
            case "myroute":
            case "signuproutesdel":
            case "houseteamlist":
            case "houseteamdel":
            case "aroundhouseandequips":
                return newsGroups.api(act, user(p), p);
            case "housewiilist":
                return favorList(p);
            case "searchsetting":
                return new HouseSearchApi(data).searchSetting(String.valueOf(cityId));
            case "discountslist":
                return discountList(p);
            case "livelist":
                return liveList(p);
            case "liveconfig":
            case "livehostmsg":
                return new LiveApi(data, comments).api(act, p);
            case "searchhouse":
                return new HouseSearchApi(data).searchHouses(p);
            case "sendsms":
            case "checksms":
            case "signuphouse":
            case "mobilesignuphouse":
            case "housesignupstatus":
                return signup.api(act, user(p), p);
            case "pushreport":
                pushReports.add(p.get("groupid") + "/" + p.get("messageid"));
                return ok();
            case "searchbycircle":
                return searchByCircle(p);
            case "houselist":
                return housesByIds(String.valueOf(p.get("houseids")));
            case "regionnumber":
                return regionNumber(String.valueOf(cityId));
            case "newsdetail":
                return newsDetail(String.valueOf(p.get("newsid")));
            case "houseinfo":
                return houseInfo(String.valueOf(p.get("hid")));
            case "agentlist":
            case "getpicsbyalbumtype":
            case "housearound":
                return houseDetail.api(act, p);
            case "versionupgrade": {
                // the configured version when it is newer than the app's "versionname" (compared
                // number by number), else the app's own version as the newest
                JsonObject version = data.file("config").getAsJsonObject().getAsJsonObject("version").deepCopy();
                String[] offered = version.get("versionname").getAsString().split("\\.");
                String[] running = p.getOrDefault("versionname", "").split("\\.");
                int newer = 0;
                for (int i = 0; newer == 0 && i < Math.max(offered.length, running.length); i++) {
                    newer = Integer.compare(i < offered.length ? parseInt(offered[i]) : 0, i < running.length ? parseInt(running[i]) : 0);
                }
                if (newer <= 0) {
                    version = new JsonObject();
                    version.addProperty("versionname", p.get("versionname"));
                }
                return ok("data", version);
            }
            default:
                return error(-1, "unknown act " + act);
        }
    }

    /**
     * The city's houses with a discount, of the region asked for if any, page by page (1-based
     * "page", "pagesize" items); with the city's other houses as suggestions when none has one.
     */
    private JsonObject discountList(Map<String, String> p) {
        String region = p.getOrDefault("region", "");
        List<JsonObject> houses = new ArrayList<>();
        JsonArray suggest = new JsonArray();
        for (JsonObject h : data.where("houses", "cityid", String.valueOf(p.get("cityid")))) {
            if (h.has("discount") && (region.isEmpty() || region.equals(h.get("region").getAsString()))) {
                houses.add(h);
            } else {
                suggest.add(searchHouse(h));
            }
        }
        int size = Math.max(1, parseInt(p.getOrDefault("pagesize", "10")));
        int from = Math.max(0, parseInt(p.getOrDefault("page", "1")) - 1) * size;
        JsonArray list = new JsonArray();
        for (JsonObject h : houses.subList(Math.min(from, houses.size()), Math.min(from + size, houses.size()))) {
            JsonObject d = new JsonObject();
            d.addProperty("hid", parseInt(h.get("id").getAsString()));
            for (String key : new String[]{"name", "address", "cover", "tel", "discount", "discountendtime",
                    "price_pre", "price_value", "price_unit"}) {
                if (h.has(key)) {
                    d.add(key, h.get(key));
                }
            }
            list.add(d);
        }
        JsonObject r = ok("data", list);
        r.addProperty("total", houses.size());
        r.addProperty("reqnum", String.valueOf(size));
        r.addProperty("retnum", String.valueOf(list.size()));
        r.add("bigdatasuggest", houses.isEmpty() ? suggest : new JsonArray());
        return r;
    }

    /**
     * The city's live news by state (liveinfo.livetype 2 on air, 1 coming, 3 played back). Only
     * the played-back list is paged: "from" items after the one whose roseid is "roseid" ("0" for
     * the first page, which also carries the other two lists).
     */
    private JsonObject liveList(Map<String, String> p) {
        JsonArray current = new JsonArray();
        JsonArray coming = new JsonArray();
        List<JsonObject> history = new ArrayList<>();
        for (JsonObject n : data.where("news", "cityid", String.valueOf(p.get("cityid")))) {
            if (!n.has("liveinfo")) {
                continue;
            }
            n.remove("live");
            int type = n.getAsJsonObject("liveinfo").get("livetype").getAsInt();
            if (type == 2) {
                current.add(n);
            } else if (type == 1) {
                coming.add(n);
            } else {
                history.add(n);
            }
        }
        String roseId = p.getOrDefault("roseid", "0");
        boolean first = "0".equals(roseId);
        int from = first ? 0 : history.size();
        for (int i = 0; !first && i < history.size(); i++) {
            if (history.get(i).getAsJsonObject("liveinfo").get("roseid").getAsString().equals(roseId)) {
                from = i + 1;
            }
        }
        int count = Math.max(1, parseInt(p.getOrDefault("from", "20")));
        JsonObject d = new JsonObject();
        d.add("live_current", first ? current : new JsonArray());
        d.add("live_comming", first ? coming : new JsonArray());
        d.add("live_history", StubData.array(history.subList(Math.min(from, history.size()), Math.min(from + count, history.size()))));
        return ok("data", d);
    }

    /** A page (1-based) of the houses found, each with its street-view position, and their total. */
    static JsonObject housePage(List<JsonObject> houses, int page, int size) {
        int from = Math.min(houses.size(), (page - 1) * size);
        JsonArray list = new JsonArray();
        for (JsonObject h : houses.subList(from, Math.min(houses.size(), from + size))) {
            JsonObject s = searchHouse(h);
            for (String key : new String[]{"panoid", "heading", "pitch"}) {
                if (h.has(key)) {
                    s.addProperty(key, h.get(key).getAsString());
                }
            }
            list.add(s);
        }
        JsonObject r = ok("data", list);
        r.addProperty("total", String.valueOf(houses.size()));
        r.addProperty("page", page);
        r.addProperty("rn", list.size());
        return r;
    }

    /** The city's regions with their house count, each placed at the middle of its houses, and the city's total. */
    private JsonObject regionNumber(String cityId) {
        Map<String, List<JsonObject>> regions = new LinkedHashMap<>();
        List<JsonObject> houses = data.where("houses", "cityid", cityId);
        for (JsonObject h : houses) {
            regions.computeIfAbsent(h.get("region").getAsString(), r -> new ArrayList<>()).add(h);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> e : regions.entrySet()) {
            double lat = 0;
            double lng = 0;
            for (JsonObject h : e.getValue()) {
                lat += h.get("lat").getAsDouble() / e.getValue().size();
                lng += h.get("lng").getAsDouble() / e.getValue().size();
            }
            JsonObject region = new JsonObject();
            region.addProperty("fname", e.getKey());
            region.addProperty("housecnt", String.valueOf(e.getValue().size()));
            region.addProperty("flatitude", String.format(java.util.Locale.ROOT, "%.6f", lat));
            region.addProperty("flongitude", String.format(java.util.Locale.ROOT, "%.6f", lng));
            list.add(region);
        }
        JsonObject r = ok("data", list);
        r.addProperty("total", houses.size());
        return r;
    }

    /**
     * One news item by id: its title, source and time, and as content its body: each paragraph
     * followed by the next of its pictures and that picture's caption (the pictures left over last).
     */
    private JsonObject newsDetail(String newsId) {
        JsonObject n = data.byId("news", "id", newsId);
        if (n == null) {
            return error(-1, "no news " + newsId);
        }
        JsonObject r = ok();
        r.add("title", n.get("title"));
        r.add("source", n.get("source"));
        r.add("time", n.get("updateTime"));
        r.add("surl", n.get("surl"));
        JsonArray body = n.has("body") ? n.getAsJsonArray("body") : new JsonArray();
        JsonArray pictures = n.has("pictures") ? n.getAsJsonArray("pictures") : new JsonArray();
        JsonArray content = new JsonArray();
        for (int i = 0; i < Math.max(body.size(), pictures.size()); i++) {
            if (i < body.size()) {
                content.add(newsContent("1", body.get(i)));
            }
            if (i < pictures.size()) {
                JsonObject picture = pictures.get(i).getAsJsonObject();
                content.add(newsContent("2", picture.get("url")));
                if (picture.has("caption")) {
                    content.add(newsContent("1", picture.get("caption")));
                }
            }
        }
        r.add("content", content);
        return r;
    }

    /** A content block of a news detail: type 1 text, type 2 a picture. */
    private static JsonObject newsContent(String type, JsonElement value) {
        JsonObject c = new JsonObject();
        c.addProperty("type", type);
        c.add("value", value);
        return c;
    }

    /** One house by id, with its price, cover picture and street-view position ("map"). */
    private JsonObject houseInfo(String hid) {
        JsonObject h = data.byId("houses", "id", hid);
        if (h == null) {
            return error(-1, "no house " + hid);
        }
        JsonObject r = ok();
        for (String key : new String[]{"id", "name", "address", "region", "opendate", "tel"}) {
            if (h.has(key)) {
                r.add(key, h.get(key));
            }
        }
        // the detail takes the sale state as its code, 1 to 4
        r.addProperty("sellstatus", String.valueOf(1 + java.util.Arrays.asList("在售", "待售", "售罄", "在组")
                .indexOf(h.get("sellstatus").getAsString())));
        JsonObject price = new JsonObject();
        for (String key : new String[]{"price_pre", "price_value", "price_unit"}) {
            price.add(key, h.get(key));
        }
        r.add("price", price);
        JsonObject map = new JsonObject();
        map.add("lon", h.get("lng"));
        map.add("lat", h.get("lat"));
        for (String key : new String[]{"heading", "pitch", "panoid"}) {
            if (h.has(key)) {
                map.add(key, h.get(key));
            }
        }
        r.add("map", map);
        JsonObject picture = new JsonObject();
        picture.add("cover", h.get("cover"));
        picture.addProperty("name", "效果图");
        picture.addProperty("num", 1);
        JsonArray pictures = new JsonArray();
        pictures.add(picture);
        r.add("pic", pictures);
        r.add("surround", mine.nearHouses("surroundhouse", hid).get("data"));
        r.add("sameprice", mine.nearHouses("samepricehouse", hid).get("data"));
        houseDetail.detail(h, r);
        return r;
    }

    /** The city's houses that carry an offer ("favor"), page by page (1-based "page", "reqnum" items). */
    private JsonObject favorList(Map<String, String> p) {
        List<JsonObject> houses = new ArrayList<>();
        for (JsonObject h : data.where("houses", "cityid", String.valueOf(p.get("cityid")))) {
            if (h.has("favor")) {
                houses.add(h);
            }
        }
        int reqnum = Math.max(1, parseInt(p.getOrDefault("reqnum", "20")));
        int from = Math.max(0, parseInt(p.getOrDefault("page", "1")) - 1) * reqnum;
        JsonArray list = new JsonArray();
        for (JsonObject h : houses.subList(Math.min(from, houses.size()), Math.min(from + reqnum, houses.size()))) {
            JsonObject f = new JsonObject();
            for (String key : new String[]{"id", "name", "cover", "tel"}) {
                f.add(key, h.get(key));
            }
            f.add("businessname", h.get("region"));
            f.addProperty("price", h.get("price_value").getAsString() + h.get("price_unit").getAsString());
            f.add("wii", h.get("favor"));
            list.add(f);
        }
        JsonObject d = new JsonObject();
        d.addProperty("total", houses.size());
        d.add("list", list);
        return ok("data", d);
    }

    /** The city list grouped by initial, with the hot cities under "hotcities". */
    private JsonObject cityList() {
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        groups.put("hotcities", new JsonArray());
        for (JsonObject c : data.list("cities")) {
            String group = c.remove("group").getAsString();
            boolean hot = c.remove("hot").getAsBoolean();
            if (hot) {
                groups.get("hotcities").add(c);
            }
            groups.computeIfAbsent(group, g -> new JsonArray()).add(c);
        }
        JsonObject cities = new JsonObject();
        for (Map.Entry<String, JsonArray> e : groups.entrySet()) {
            cities.add(e.getKey(), e.getValue());
        }
        JsonObject r = ok("cities", cities);
        r.addProperty("version", "1");
        return r;
    }

    /**
     * News of the city, newest first as stored. pageflag 0 is the first page (with the live
     * items); pageflag 1 continues after the item lastid; reqnum items a page.
     */
    private JsonObject newsList(Map<String, String> p) {
        String cityId = String.valueOf(p.get("cityid"));
        int reqnum = Math.max(1, parseInt(p.getOrDefault("reqnum", "20")));
        List<JsonObject> news = new ArrayList<>();
        JsonArray live = new JsonArray();
        for (JsonObject n : data.where("news", "cityid", cityId)) {
            if (n.has("pictures")) {
                n.addProperty("imagecount", n.getAsJsonArray("pictures").size());
            }
            if (n.has("live") && n.remove("live").getAsBoolean()) {
                live.add(n);
            } else {
                news.add(n);
            }
        }
        int from = 0;
        if ("1".equals(p.get("pageflag"))) {
            from = news.size();
            for (int i = 0; i < news.size(); i++) {
                if (news.get(i).get("id").getAsString().equals(p.get("lastid"))) {
                    from = i + 1;
                }
            }
        }
        JsonObject d = new JsonObject();
        d.add("list", StubData.array(news.subList(from, Math.min(news.size(), from + reqnum))));
        d.add("live", "1".equals(p.get("pageflag")) ? new JsonArray() : live);
        return ok("data", d);
    }

    /** The signed-in user named by the uin parameter ("o" + ten digits), or null. */
    private JsonObject user(Map<String, String> p) {
        String uin = p.get("uin");
        if (!"1".equals(p.get("logintype")) || uin == null) {
            return null;
        }
        String id = String.valueOf(Long.parseLong(uin.replaceFirst("^o", "")));
        return data.byId("users", "uin", id);
    }

    private JsonObject houseMessage(JsonObject m) {
        JsonObject h = data.byId("houses", "id", m.get("houseid").getAsString());
        JsonObject info = new JsonObject();
        info.add("id", h.get("id"));
        info.add("name", h.get("name"));
        info.add("address", h.get("address"));
        info.add("cover", h.get("cover"));
        info.addProperty("price", h.get("price_value").getAsString() + h.get("price_unit").getAsString());
        info.add("preprice", m.get("preprice"));
        JsonObject item = new JsonObject();
        for (String key : new String[]{"id", "type", "title", "content", "url", "time"}) {
            item.add(key, m.get(key));
        }
        // as the app reads them: read 1 unread, 0 read; click_status 1 once marked read (setmsgread)
        item.addProperty("read", unread(m) ? 1 : 0);
        item.addProperty("click_status", data.readMessages.contains(m.get("id").getAsString()) ? 1 : 0);
        item.add("houseinfo", info);
        return item;
    }

    /** Whether a message is unread: "read" 1 in the data (the app's meaning; 1 when absent) and not marked read since. */
    private boolean unread(JsonObject m) {
        return (!m.has("read") || m.get("read").getAsInt() == 1) && !data.readMessages.contains(m.get("id").getAsString());
    }

    private JsonObject routeMessage(JsonObject m) {
        JsonObject item = new JsonObject();
        item.add("msgid", m.get("id"));
        item.add("content", m.get("content"));
        item.add("datetime", m.get("time"));
        item.addProperty("readstatus", data.readMessages.contains(m.get("id").getAsString()) ? "1" : "0");
        return item;
    }

    /**
     * The city's houses inside the drawn outline ("params": {"points": [[lat, lng], ...]}, in the
     * map's Baidu coordinates), a page of "reqnum".
     */
    private JsonObject searchByCircle(Map<String, String> p) {
        JsonArray points = JsonParser.parseString(p.get("params")).getAsJsonObject().getAsJsonArray("points");
        List<JsonObject> houses = new ArrayList<>();
        for (JsonObject h : data.where("houses", "cityid", String.valueOf(p.get("cityid")))) {
            LatLng at = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON)
                    .coord(new LatLng(h.get("lat").getAsDouble(), h.get("lng").getAsDouble())).convert();
            boolean inside = false;
            for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
                double yi = points.get(i).getAsJsonArray().get(0).getAsDouble();
                double xi = points.get(i).getAsJsonArray().get(1).getAsDouble();
                double yj = points.get(j).getAsJsonArray().get(0).getAsDouble();
                double xj = points.get(j).getAsJsonArray().get(1).getAsDouble();
                if ((yi > at.latitude) != (yj > at.latitude)
                        && at.longitude < (xj - xi) * (at.latitude - yi) / (yj - yi) + xi) {
                    inside = !inside;
                }
            }
            if (inside) {
                houses.add(h);
            }
        }
        return housePage(houses, Math.max(1, parseInt(p.getOrDefault("page", "1"))),
                Math.max(1, parseInt(p.getOrDefault("reqnum", "10"))));
    }

    /** The houses of the ids joined by "_", in their order; unknown ids are left out. */
    private JsonObject housesByIds(String ids) {
        JsonArray list = new JsonArray();
        for (String id : ids.split("_")) {
            JsonObject h = data.byId("houses", "id", id);
            if (h != null) {
                list.add(searchHouse(h));
            }
        }
        return ok("data", list);
    }

    static JsonObject searchHouse(JsonObject h) {
        JsonObject s = new JsonObject();
        s.add("fid", h.get("id"));
        s.add("fname", h.get("name"));
        s.add("faddress", h.get("address"));
        s.add("fregion", h.get("region"));
        s.add("fcover", h.get("cover"));
        s.add("big_cover", h.get("cover"));
        s.add("fsellstatus", h.get("sellstatus"));
        s.addProperty("fpricedisplaystr", h.get("price_pre").getAsString() + h.get("price_value").getAsString()
                + h.get("price_unit").getAsString());
        for (String key : new String[]{"price_value", "price_unit", "price_pre", "lat", "lng", "opendate",
                "bookmark", "has_agent", "hui", "wii"}) {
            s.add(key, h.get(key));
        }
        return s;
    }

    /** A house of a user's own list (favourites, houses asked to see), under the list entry's fid. */
    static JsonObject listedHouse(String fid, JsonObject h) {
        JsonObject c = searchHouse(h);
        c.addProperty("fid", fid);
        c.add("hid", h.get("id"));
        c.add("sellstatus", h.get("sellstatus"));
        c.addProperty("fprice", h.get("price_value").getAsString() + h.get("price_unit").getAsString());
        return c;
    }

    static JsonObject groupHouse(JsonObject h) {
        JsonObject g = new JsonObject();
        for (String key : new String[]{"id", "name", "address", "region", "lat", "lng", "price_value",
                "price_unit", "price_pre", "sellstatus", "bookmark"}) {
            g.add(key, h.get(key));
        }
        g.add("fcover", h.get("cover"));
        g.add("newprice", h.get("price_value"));
        return g;
    }

    /** The web pages served from index.php, or null for an API call. */
    private String page(Map<String, String> p, String act) {
        String cityId = p.get("cityid");
        if ("appwechat".equals(p.get("mod")) && "houseinfo".equals(act)) {
            JsonObject h = data.byId("houses", "id", String.valueOf(p.get("houseid")));
            return h == null ? html("楼盘", "<p>没有这个楼盘</p>")
                    : html(h.get("name").getAsString(), "<p>" + h.get("address").getAsString() + "</p><p>"
                    + h.get("price_pre").getAsString() + h.get("price_value").getAsString()
                    + h.get("price_unit").getAsString() + "</p>");
        }
        switch (act) {
            case "discover": {
                StringBuilder body = new StringBuilder("<ul>");
                for (JsonObject t : data.where("discover", "cityid", String.valueOf(cityId))) {
                    body.append("<li><a href=\"/index.php?mod=appkft&act=article&id=")
                            .append(t.get("newsid").getAsString()).append("\">")
                            .append(t.get("title").getAsString()).append("</a></li>");
                }
                body.append("</ul>");
                return html("发现", body.toString());
            }
            case "coinsui":
                return html("Q币", "<p>签到、看房得 Q 币，满 10 个可提取。</p>");
            case "intro":
                return html("介绍", "<p>新房、资讯、看房团与购房工具。</p>");
            case "article": {
                JsonObject n = data.byId("news", "id", String.valueOf(p.get("id")));
                if (n == null) {
                    return html("资讯", "<p>没有这篇资讯</p>");
                }
                StringBuilder body = new StringBuilder();
                for (JsonElement c : newsDetail(n.get("id").getAsString()).getAsJsonArray("content")) {
                    String value = c.getAsJsonObject().get("value").getAsString();
                    body.append("2".equals(c.getAsJsonObject().get("type").getAsString())
                            ? "<p><img src=\"" + value + "\"></p>" : "<p>" + value + "</p>");
                }
                return html(n.get("title").getAsString(), body.toString());
            }
            case "esflist":
            case "leaselist":
                return legacy.listPage(act, p);
            default:
                return null;
        }
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("retcode", 0);
        r.addProperty("retmsg", "ok");
        return r;
    }

    static JsonObject ok(String key, JsonElement value) {
        JsonObject r = ok();
        r.add(key, value);
        return r;
    }

    static JsonObject error(int code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("retcode", code);
        r.addProperty("retmsg", msg);
        return r;
    }

    /** Marks a reply as done (status 100), as the screens that sign up or change things read it. */
    static JsonObject done(JsonObject reply) {
        reply.addProperty("status", 100);
        return reply;
    }

    static JsonObject notLoggedIn() {
        JsonObject r = error(-1, "not logged in");
        r.addProperty("status", 102);
        return r;
    }

    static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Relative addresses of the data set under this server's root. */
    static String absolute(String text, String root) {
        return text.replace("\"/static/", "\"" + root + "/static/")
                .replace("\"/index.php", "\"" + root + "/index.php");
    }

    /** Query and form parameters, each decoded once (a value the app encoded twice stays encoded once). */
    static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), p);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parse(String query, Map<String, String> p) throws UnsupportedEncodingException {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
