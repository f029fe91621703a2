/*
 * Stand-in street-view server (street info, thumbnails, tiles, scene photos and the nearest-street
 * search) on the data in stubs/data/streetview/scenes.json. Positions there are latitude and
 * longitude; they are served in the SDK's server coordinates (spherical Mercator metres).
 * Street info and scene lists are GBK JSON in a zlib stream; images are PNGs drawn here, one
 * colour per scene and tile.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.ImageIO;

public class StreetViewHandler implements HttpHandler {

    private static final Charset GBK = Charset.forName("GBK");
    private static final double EARTH_RADIUS = 6378137.0;
    private static final int TILE_SIZE = 64;

    private final JSONObject data;

    StreetViewHandler(JSONObject data) {
        this.data = data;
    }

    static void register(HttpServer server) {
        File file = new File(System.getProperty("user.dir"), "stubs/data/streetview/scenes.json");
        try {
            StreetViewHandler handler = new StreetViewHandler(
                    new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8")));
            for (String path : new String[] {"/sv", "/mthumb", "/multile", "/photos", "/image", "/xf"}) {
                server.createContext(path, handler);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("street-view data " + file, e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String path = exchange.getRequestURI().getPath();
            byte[] body = null;
            String type = "image/png";
            if (path.equals("/sv")) {
                JSONObject info = streetInfo(query.get("svid"));
                body = info == null ? null : zlib(info);
                type = "application/octet-stream";
            } else if (path.equals("/photos")) {
                JSONObject scenes = scenicPhotos(query.get("id"));
                body = scenes == null ? null : zlib(scenes);
                type = "application/octet-stream";
            } else if (path.equals("/mthumb")) {
                JSONObject scene = scene(query.get("svid"));
                body = scene == null ? null : png(query.get("svid"), "mobile-cube".equals(query.get("mtype")) ? 6 * 256 : 512, 256);
            } else if (path.equals("/image")) {
                body = scene(query.get("svid")) == null ? null : png(query.get("svid") + "photo", 96, 96);
            } else if (path.equals("/multile")) {
                body = scene(query.get("svid")) == null ? null : tiles(query.get("svid"), query.get("tiles"));
                type = "application/octet-stream";
            } else if (path.equals("/xf")) {
                body = nearest(Double.parseDouble(query.get("x")), Double.parseDouble(query.get("y")),
                        Double.parseDouble(query.get("r"))).toString().getBytes(GBK);
                type = "text/plain; charset=GBK";
            }
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } catch (JSONException | RuntimeException e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    static int serverX(double lon) {
        return (int) Math.round(Math.toRadians(lon) * EARTH_RADIUS);
    }

    static int serverY(double lat) {
        return (int) Math.round(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)) * EARTH_RADIUS);
    }

    private JSONObject scene(String svid) throws JSONException {
        JSONArray scenes = data.getJSONArray("scenes");
        for (int i = 0; i < scenes.length(); i++) {
            if (scenes.getJSONObject(i).getString("svid").equals(svid)) {
                return scenes.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject point(String svid, int order) throws JSONException {
        JSONObject scene = scene(svid);
        return new JSONObject().put("svid", svid).put("order", order)
                .put("x", serverX(scene.getDouble("lon"))).put("y", serverY(scene.getDouble("lat")));
    }

    private JSONObject scenic(String id) throws JSONException {
        JSONArray scenics = data.getJSONArray("scenics");
        for (int i = 0; i < scenics.length(); i++) {
            if (scenics.getJSONObject(i).getString("id").equals(id)) {
                return scenics.getJSONObject(i);
            }
        }
        return null;
    }

    /** The "sv" answer: the scene itself, every road through it, its entrances and link bubbles. */
    private JSONObject streetInfo(String svid) throws JSONException {
        JSONObject scene = scene(svid);
        if (scene == null) {
            return null;
        }
        int x = serverX(scene.getDouble("lon"));
        int y = serverY(scene.getDouble("lat"));
        JSONObject basic = new JSONObject().put("svid", svid).put("type", scene.getString("type"))
                .put("x", x).put("y", y).put("orix", x).put("oriy", y)
                .put("dir", scene.getDouble("dir")).put("forward_step", 1).put("proj_type", 0);
        for (String key : new String[] {"best_dir", "best_pitch", "quit_svid", "scenic_id"}) {
            if (scene.has(key)) {
                basic.put(key, scene.get(key));
            }
        }
        if (scene.has("scenic_id")) {
            basic.put("scenic_name", scenic(scene.getString("scenic_id")).getString("name"));
        }
        JSONArray roads = new JSONArray();
        JSONArray allRoads = data.getJSONArray("roads");
        for (int i = 0; i < allRoads.length(); i++) {
            JSONObject road = allRoads.getJSONObject(i);
            JSONArray svids = road.getJSONArray("svids");
            if (!svids.toString().contains("\"" + svid + "\"")) {
                continue;
            }
            JSONArray points = new JSONArray();
            for (int j = 0; j < svids.length(); j++) {
                points.put(point(svids.getString(j), j));
            }
            roads.put(new JSONObject().put("id", road.getString("id")).put("name", road.getString("name"))
                    .put("width", road.getInt("width")).put("valid", 1).put("points", points));
        }
        JSONArray entrances = new JSONArray();
        JSONArray allEntrances = data.getJSONArray("entrances");
        for (int i = 0; i < allEntrances.length(); i++) {
            JSONObject entrance = allEntrances.getJSONObject(i);
            if (entrance.getString("svid").equals(svid)) {
                JSONObject indoor = point(entrance.getString("reid"), 0);
                entrances.put(new JSONObject().put("reid", entrance.getString("reid"))
                        .put("name", entrance.getString("name")).put("icon", "")
                        .put("rex", indoor.getInt("x")).put("rey", indoor.getInt("y")));
            }
        }
        JSONArray linkPois = new JSONArray();
        JSONArray allLinks = data.getJSONArray("linkpois");
        for (int i = 0; i < allLinks.length(); i++) {
            JSONObject link = allLinks.getJSONObject(i);
            if (link.getString("svid").equals(svid)) {
                JSONObject target = point(link.getString("target"), 0);
                linkPois.put(new JSONObject().put("svid", link.getString("target"))
                        .put("name", link.getString("name")).put("icon", "")
                        .put("x", target.getInt("x")).put("y", target.getInt("y")));
            }
        }
        JSONObject detail = new JSONObject().put("basic", basic).put("roads", roads).put("linkpois", linkPois)
                .put("region", new JSONObject().put("entrances", entrances));
        return new JSONObject().put("detail", detail);
    }

    /** The "photos" answer: the scenes of a scenic gallery, in order. */
    private JSONObject scenicPhotos(String id) throws JSONException {
        JSONObject scenic = scenic(id);
        if (scenic == null) {
            return null;
        }
        JSONArray scenes = new JSONArray();
        JSONArray svids = scenic.getJSONArray("svids");
        for (int i = 0; i < svids.length(); i++) {
            JSONObject scene = scene(svids.getString(i));
            scenes.put(new JSONObject().put("svid", svids.getString(i)).put("name", scenic.getString("name") + (i + 1))
                    .put("x", serverX(scene.getDouble("lon"))).put("y", serverY(scene.getDouble("lat")))
                    .put("dir", scene.getDouble("dir")).put("pitch", 0).put("zoom", 0));
        }
        return new JSONObject().put("detail", new JSONObject().put("scenes", scenes));
    }

    /** The "xf" answer: the nearest street scene within r of (x, y), or a detail without svid. */
    private JSONObject nearest(double x, double y, double r) throws JSONException {
        JSONArray scenes = data.getJSONArray("scenes");
        JSONObject best = null;
        double bestDistance = r;
        for (int i = 0; i < scenes.length(); i++) {
            JSONObject scene = scenes.getJSONObject(i);
            double d = Math.hypot(serverX(scene.getDouble("lon")) - x, serverY(scene.getDouble("lat")) - y);
            if ("street".equals(scene.getString("type")) && d <= bestDistance) {
                best = scene;
                bestDistance = d;
            }
        }
        JSONObject detail = new JSONObject();
        if (best != null) {
            detail.put("svid", best.getString("svid")).put("x", serverX(best.getDouble("lon")))
                    .put("y", serverY(best.getDouble("lat"))).put("road_name", roadName(best.getString("svid")));
        }
        return new JSONObject().put("detail", detail);
    }

    private String roadName(String svid) throws JSONException {
        JSONArray roads = data.getJSONArray("roads");
        for (int i = 0; i < roads.length(); i++) {
            if (roads.getJSONObject(i).getJSONArray("svids").toString().contains("\"" + svid + "\"")) {
                return roads.getJSONObject(i).getString("name");
            }
        }
        return "";
    }

    /** The "multile" answer: count, then lengths, then the images, in the order asked (big-endian ints). */
    private static byte[] tiles(String svid, String tiles) throws IOException {
        String[] keys = tiles.split(",");
        byte[][] images = new byte[keys.length][];
        for (int i = 0; i < keys.length; i++) {
            images[i] = png(svid + "_" + keys[i], TILE_SIZE, TILE_SIZE);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(images.length);
        for (byte[] image : images) {
            out.writeInt(image.length);
        }
        for (byte[] image : images) {
            out.write(image);
        }
        return bytes.toByteArray();
    }

    private static byte[] zlib(JSONObject json) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DeflaterOutputStream out = new DeflaterOutputStream(bytes);
        out.write(json.toString().getBytes(GBK));
        out.close();
        return bytes.toByteArray();
    }

    private static byte[] png(String key, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((key.hashCode() & 0xffff) / 65535f, 0.5f, 0.9f)));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
