/*
 * Stand-in server data: the small data set under stubs/data (cities, houses, news, banners, home
 * icons, splash ads, app recommendations, look-around groups, users, messages, discover topics,
 * Q coins, prizes), read once into JSON trees, plus what the app posts while the server runs (device
 * reports, huids).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class StubData {

    /** Folder of the data set; the system property "stubserver.data" overrides it. */
    public static final String DATA_DIR = System.getProperty("stubserver.data", "stubs/data");

    private final Map<String, JsonElement> files = new ConcurrentHashMap<>();

    /** Device id -> huid handed out by act=huid. */
    public final Map<String, String> huids = new ConcurrentHashMap<>();
    /** Ids of the messages marked read (act=setmsgread). */
    public final Set<String> readMessages = ConcurrentHashMap.newKeySet();
    /** Device id -> last device report (act=devicereport). */
    public final Map<String, Map<String, String>> deviceReports = new ConcurrentHashMap<>();
    /** IM group id -> its members' ids as the IM service keeps them, joins and quits included. */
    public final Map<String, List<String>> groupMembers = new ConcurrentHashMap<>();

    public JsonElement file(String name) {
        return files.computeIfAbsent(name, n -> {
            try {
                byte[] bytes = Files.readAllBytes(new File(DATA_DIR, n + ".json").toPath());
                return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException("stand-in data " + n + " missing in " + DATA_DIR, e);
            }
        });
    }

    /** The records of an array file, as copies the caller may change. */
    public List<JsonObject> list(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : file(name).getAsJsonArray()) {
            out.add(e.getAsJsonObject().deepCopy());
        }
        return out;
    }

    /** The records whose field equals value. */
    public List<JsonObject> where(String name, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list(name)) {
            if (o.has(field) && o.get(field).getAsString().equals(value)) {
                out.add(o);
            }
        }
        return out;
    }

    public JsonObject byId(String name, String field, String id) {
        List<JsonObject> found = where(name, field, id);
        return found.isEmpty() ? null : found.get(0);
    }

    public static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) {
            a.add(o);
        }
        return a;
    }
}
