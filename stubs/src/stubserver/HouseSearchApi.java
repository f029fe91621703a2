/*
 * Stand-in answers of the main API for the new-house search. act=searchsetting gives a city's
 * filter bar as NewCitySearchConfig reads it, each section under the parameter name that
 * HouseRequestBuilder.buildSearchHouseRequest sends its choice in: 区域 (region, subway), 价格
 * (price), 更多 (housetype, unit, opendate, feature) and 排序 (order). The regions, lines,
 * property types, room counts, opening months and features are those of the city's houses; the
 * price bands and the orders are those of config.json ("search"). act=searchhouse gives the city's
 * houses that pass every filter sent, in the order asked, a page of the size the app sends.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HouseSearchApi {

    private static final String ROOMS = "一二三四五六七八九";

    private final StubData data;

    public HouseSearchApi(StubData data) {
        this.data = data;
    }

    /** The city's filter bar: each group's sections, each section's options after "不限" (any). */
    JsonObject searchSetting(String cityId) {
        Map<String, String> regions = new LinkedHashMap<>();
        Map<String, String> lines = new LinkedHashMap<>();
        Map<String, String> types = new LinkedHashMap<>();
        Map<String, String> units = new TreeMap<>();
        Map<String, String> months = new TreeMap<>();
        Map<String, String> features = new LinkedHashMap<>();
        for (JsonObject h : data.where("houses", "cityid", cityId)) {
            regions.put(h.get("region").getAsString(), h.get("region").getAsString());
            for (String line : strings(h, "subway")) {
                lines.put(line, line);
            }
            if (h.has("housetype")) {
                types.put(h.get("housetype").getAsString(), h.get("housetype").getAsString());
            }
            for (int rooms : rooms(h)) {
                units.put(String.valueOf(rooms), ROOMS.charAt(Math.min(rooms, ROOMS.length()) - 1) + "居");
            }
            String month = h.get("opendate").getAsString().substring(0, 7);
            months.put(month, month.substring(0, 4) + "年" + Integer.parseInt(month.substring(5)) + "月");
            for (JsonElement tag : h.getAsJsonArray("bookmark")) {
                String name = tag.getAsJsonObject().get("tag").getAsString();
                features.put(name, name);
            }
        }
        JsonObject search = data.file("config").getAsJsonObject().getAsJsonObject("search");
        JsonArray groups = new JsonArray();
        groups.add(group("region", "区域", "0", section("region", "区域", options(regions)),
                section("subway", "地铁", options(lines))));
        groups.add(group("price", "价格", "0", section("price", "价格", options(search.getAsJsonArray("price")))));
        groups.add(group("more", "更多", "1", section("housetype", "物业类型", options(types)),
                section("unit", "居室", options(units)), section("opendate", "开盘时间", options(months)),
                section("feature", "项目特色", options(features))));
        groups.add(group("order", "排序", "0", section("order", "排序", search.getAsJsonArray("order"))));
        JsonObject conf = new JsonObject();
        conf.add(cityId, groups);
        return MainApiHandler.ok("cityconf", conf);
    }

    /**
     * The city's houses inside the box nwlat/nwlng to selat/selng when it is given, holding the
     * keyword and passing each filter sent; sorted by "order" (1 price up, 2 price down, 4 newest
     * opening first, else as stored); page "page" (1-based) of "extrainfo" houses (the page size
     * the app sends), each with its street-view position.
     */
    JsonObject searchHouses(Map<String, String> p) {
        List<JsonObject> houses = new ArrayList<>();
        for (JsonObject h : data.where("houses", "cityid", String.valueOf(p.get("cityid")))) {
            double lat = h.get("lat").getAsDouble();
            double lng = h.get("lng").getAsDouble();
            boolean inBox = !p.containsKey("nwlat") || (lat <= Double.parseDouble(p.get("nwlat"))
                    && lat >= Double.parseDouble(p.get("selat")) && lng >= Double.parseDouble(p.get("nwlng"))
                    && lng <= Double.parseDouble(p.get("selng")));
            if (inBox && h.get("name").getAsString().contains(p.getOrDefault("keyword", "")) && passes(h, p)) {
                houses.add(h);
            }
        }
        Comparator<JsonObject> price = Comparator.comparingDouble(h -> h.get("price_value").getAsDouble());
        switch (p.getOrDefault("order", "0")) {
            case "1":
                houses.sort(price);
                break;
            case "2":
                houses.sort(price.reversed());
                break;
            case "4":
                houses.sort(Comparator.comparing((JsonObject h) -> h.get("opendate").getAsString()).reversed());
                break;
            default:
                break;
        }
        JsonObject r = MainApiHandler.housePage(houses, Math.max(1, MainApiHandler.parseInt(p.getOrDefault("page", "1"))),
                Math.max(1, MainApiHandler.parseInt(p.getOrDefault("extrainfo", "10"))));
        r.add("bigdatasuggest", new JsonArray());
        return r;
    }

    /** Whether the house passes each filter that is sent: each section's option value, as searchSetting gives them. */
    private static boolean passes(JsonObject h, Map<String, String> p) {
        String price = p.get("price");
        if (price != null) {
            // "low_high" in the price unit, either end open when blank
            String[] range = (price + "_ ").split("_");
            double value = h.get("price_value").getAsDouble();
            if ((!range[0].trim().isEmpty() && value < Double.parseDouble(range[0]))
                    || (!range[1].trim().isEmpty() && value > Double.parseDouble(range[1]))) {
                return false;
            }
        }
        String unit = p.get("unit");
        if (unit != null) {
            // one or more room counts joined by "_"
            boolean any = false;
            for (int rooms : rooms(h)) {
                any |= Arrays.asList(unit.split("_")).contains(String.valueOf(rooms));
            }
            if (!any) {
                return false;
            }
        }
        List<String> tags = new ArrayList<>();
        for (JsonElement tag : h.getAsJsonArray("bookmark")) {
            tags.add(tag.getAsJsonObject().get("tag").getAsString());
        }
        return (!p.containsKey("region") || p.get("region").equals(h.get("region").getAsString()))
                && (!p.containsKey("subway") || strings(h, "subway").contains(p.get("subway")))
                && (!p.containsKey("housetype") || h.has("housetype") && p.get("housetype").equals(h.get("housetype").getAsString()))
                && (!p.containsKey("opendate") || h.get("opendate").getAsString().startsWith(p.get("opendate")))
                && (!p.containsKey("feature") || tags.contains(p.get("feature")));
    }

    /** The room counts of the house's floor plans (the pictures of its album type "1" that give "rooms"). */
    static List<Integer> rooms(JsonObject h) {
        List<Integer> out = new ArrayList<>();
        for (JsonElement album : h.has("albums") ? h.getAsJsonArray("albums") : new JsonArray()) {
            if ("1".equals(album.getAsJsonObject().get("type").getAsString())) {
                for (JsonElement pic : album.getAsJsonObject().getAsJsonArray("pics")) {
                    if (pic.getAsJsonObject().has("rooms")) {
                        out.add(pic.getAsJsonObject().get("rooms").getAsInt());
                    }
                }
            }
        }
        return out;
    }

    private static List<String> strings(JsonObject h, String field) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : h.has(field) ? h.getAsJsonArray(field) : new JsonArray()) {
            out.add(e.getAsString());
        }
        return out;
    }

    private static JsonArray options(Map<String, String> values) {
        JsonArray options = new JsonArray();
        for (Map.Entry<String, String> e : values.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("optionvalue", e.getKey());
            o.addProperty("optiondesc", e.getValue());
            options.add(o);
        }
        return options(options);
    }

    /** The options after "不限" (any), whose empty value sends no filter. */
    private static JsonArray options(JsonArray values) {
        JsonArray options = new JsonArray();
        JsonObject any = new JsonObject();
        any.addProperty("optionvalue", "");
        any.addProperty("optiondesc", "不限");
        options.add(any);
        options.addAll(values);
        return options;
    }

    private static JsonObject section(String id, String name, JsonArray options) {
        JsonObject section = new JsonObject();
        section.addProperty("sectionid", id);
        section.addProperty("sectionname", name);
        section.addProperty("sectionisspec", "0");
        section.add("sectiondata", options);
        return section;
    }

    private static JsonObject group(String id, String name, String combine, JsonObject... sections) {
        JsonObject group = new JsonObject();
        group.addProperty("groupid", id);
        group.addProperty("groupname", name);
        group.addProperty("groupcombine", combine);
        JsonArray list = new JsonArray();
        for (JsonObject s : sections) {
            list.add(s);
        }
        group.add("groupdata", list);
        return group;
    }
}
