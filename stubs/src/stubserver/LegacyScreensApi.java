/*
 * Stand-in answers of the main API for the older screens: the photo-to-house list and detail
 * (act=ktsflist, ktsfdetail), built from the houses of the data set, and the suggestion form
 * (act=submitsuggest), whose entries are kept and can be read back; and the second-hand and rent
 * list pages of a city (act=esflist, leaselist), the web pages that the city list's templates name.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LegacyScreensApi {

    private final StubData data;

    /** The suggestions posted so far, oldest first. */
    public final List<Map<String, String>> suggestions = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public LegacyScreensApi(StubData data) {
        this.data = data;
    }

    JsonObject api(String act, Map<String, String> p) {
        switch (act) {
            case "ktsflist":
                return ktsfList(p);
            case "ktsfdetail":
                return ktsfDetail(p.get("houseid"));
            case "submitsuggest":
                if (p.getOrDefault("content", "").trim().isEmpty()) {
                    return MainApiHandler.error(-1, "empty content");
                }
                suggestions.add(new HashMap<>(p));
                return MainApiHandler.ok();
            default:
                return MainApiHandler.error(-1, "unknown act " + act);
        }
    }

    /** One page (0-based "page", "pagesize" items) of the city's houses as hid and name. */
    private JsonObject ktsfList(Map<String, String> p) {
        List<JsonObject> houses = data.where("houses", "cityid", String.valueOf(p.get("cityid")));
        int page = MainApiHandler.parseInt(p.get("page"));
        int size = MainApiHandler.parseInt(p.get("pagesize"));
        JsonArray list = new JsonArray();
        for (int i = page * size; i < houses.size() && i < (page + 1) * size; i++) {
            JsonObject item = new JsonObject();
            item.addProperty("hid", MainApiHandler.parseInt(houses.get(i).get("id").getAsString()));
            item.addProperty("name", houses.get(i).get("name").getAsString());
            list.add(item);
        }
        JsonObject d = new JsonObject();
        d.add("list", list);
        d.addProperty("reqnum", String.valueOf(size));
        d.addProperty("retnum", String.valueOf(list.size()));
        return MainApiHandler.ok("data", d);
    }

    /** The house's price, address and its cover as the one picture. */
    private JsonObject ktsfDetail(String houseId) {
        JsonObject h = data.byId("houses", "id", String.valueOf(houseId));
        if (h == null) {
            return MainApiHandler.error(-1, "no house " + houseId);
        }
        JsonObject d = new JsonObject();
        for (String key : new String[] {"address", "price_pre", "price_value", "price_unit"}) {
            d.add(key, h.get(key));
        }
        JsonArray images = new JsonArray();
        JsonObject picture = new JsonObject();
        picture.add("pic", h.get("cover"));
        images.add(picture);
        d.add("images", images);
        return MainApiHandler.ok("data", d);
    }

    /**
     * The second-hand (act=esflist) or rent (act=leaselist) list page of the city whose esfalias is
     * "city": the city's houses, only those whose name holds "kw" when it is given, and a search
     * form, hidden until the page's showSearch() shows it, that asks the same list with a "kw".
     */
    String listPage(String act, Map<String, String> p) {
        String alias = String.valueOf(p.get("city"));
        JsonObject city = data.byId("cities", "esfalias", alias);
        if (city == null) {
            return MainApiHandler.html("房源", "<p>没有这个城市</p>");
        }
        String kw = p.getOrDefault("kw", "");
        StringBuilder body = new StringBuilder("<form id=\"search\" style=\"display:none\">"
                + "<input type=\"hidden\" name=\"mod\" value=\"appesf\"><input type=\"hidden\" name=\"act\" value=\""
                + act + "\"><input type=\"hidden\" name=\"city\" value=\"" + alias + "\"><input name=\"kw\"><button>搜索</button></form>"
                + "<script>function showSearch() { document.getElementById('search').style.display = 'block'; }</script><ul>");
        for (JsonObject h : data.where("houses", "cityid", city.get("cityid").getAsString())) {
            if (h.get("name").getAsString().contains(kw)) {
                body.append("<li>").append(h.get("name").getAsString()).append(" ").append(h.get("address").getAsString()).append("</li>");
            }
        }
        body.append("</ul>");
        return MainApiHandler.html(city.get("cityname").getAsString() + ("esflist".equals(act) ? "二手房" : "租房"), body.toString());
    }
}
