/*
 * Stand-in for the live rooms: the room's config (act=liveconfig), built from its live news item
 * with the count of the comments kept for it, and the anchor's messages (act=livehostmsg), paged
 * from stubs/data/livemsgs.json, both through the main API (see MainApiHandler); and the videos
 * under /video/<vid>, an HLS playlist: live (no #EXT-X-ENDLIST, its window moving with the clock)
 * for the video of a room on air, on demand (closed by #EXT-X-ENDLIST, "videolength" seconds long)
 * for any other video of a live item. The segments that a playlist names are not served: the
 * player stand-in decodes nothing.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LiveApi implements HttpHandler {

    /** Length of one segment of a playlist, in seconds. */
    private static final int SEGMENT = 10;

    private final StubData data;
    private final CommentHandler comments;

    public LiveApi(StubData data) {
        this(data, null);
    }

    /** With the comments whose count the rooms' config gives. */
    public LiveApi(StubData data, CommentHandler comments) {
        this.data = data;
        this.comments = comments;
    }

    JsonObject api(String act, Map<String, String> p) {
        String roseId = String.valueOf(p.get("roseid"));
        JsonObject news = room(roseId);
        if (news == null) {
            return MainApiHandler.error(-1, "no live room " + roseId);
        }
        return "liveconfig".equals(act) ? config(news, roseId) : hostMsg(roseId, p);
    }

    /** The live news item whose room this is, or null. */
    private JsonObject room(String roseId) {
        for (JsonObject n : data.list("news")) {
            if (n.has("liveinfo") && roseId.equals(n.getAsJsonObject("liveinfo").get("roseid").getAsString())) {
                return n;
            }
        }
        return null;
    }

    /** The item's fields, its comments' count, its polling time, and the id of the room's newest message. */
    private JsonObject config(JsonObject news, String roseId) {
        JsonObject d = new JsonObject();
        for (String key : new String[]{"id", "type", "title", "summary", "thumbnail", "groupthumbnail",
                "commentid", "source", "surl", "pollingtime", "liveinfo"}) {
            if (news.has(key)) {
                d.add(key, news.get(key));
            }
        }
        d.add("commentcount", comments.newsCommentList(java.util.Collections.singletonMap("targetid",
                news.get("commentid").getAsString())).getAsJsonObject("data").get("total"));
        String latest = "";
        for (JsonObject m : data.where("livemsgs", "roseid", roseId)) {
            String id = m.get("commentid").getAsString();
            if (!"parent".equals(m.get("list").getAsString()) && id.compareTo(latest) > 0) {
                latest = id;
            }
        }
        d.addProperty("lastestmsgid", latest);
        return MainApiHandler.ok("data", d);
    }

    /**
     * The room's pinned messages ("hot"), and its other messages newest first: "ver" of them, after
     * (pageflag 1) or before (pageflag 2) the message "msgid", else the newest; with the messages
     * that those answer ("parent").
     */
    private JsonObject hostMsg(String roseId, Map<String, String> p) {
        String flag = p.getOrDefault("pageflag", "0");
        String cursor = p.getOrDefault("msgid", "");
        int count = Math.max(1, MainApiHandler.parseInt(p.getOrDefault("ver", "20")));
        List<JsonObject> room = data.where("livemsgs", "roseid", roseId);
        room.sort((a, b) -> b.get("commentid").getAsString().compareTo(a.get("commentid").getAsString()));
        JsonArray hot = new JsonArray();
        JsonArray common = new JsonArray();
        List<String> parentIds = new ArrayList<>();
        for (JsonObject m : room) {
            String list = m.remove("list").getAsString();
            int order = m.get("commentid").getAsString().compareTo(cursor);
            boolean inPage = "1".equals(flag) ? order < 0 : !"2".equals(flag) || order > 0;
            if ("hot".equals(list) || ("common".equals(list) && inPage && common.size() < count)) {
                ("hot".equals(list) ? hot : common).add(m);
                if (m.has("parentid")) {
                    parentIds.add(m.get("parentid").getAsString());
                }
            }
        }
        JsonArray parent = new JsonArray();
        for (JsonObject m : room) {
            if (parentIds.contains(m.get("commentid").getAsString())) {
                parent.add(m);
            }
        }
        JsonObject d = new JsonObject();
        d.add("hot", hot);
        d.add("common", common);
        d.add("parent", parent);
        return MainApiHandler.ok("data", d);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String vid = exchange.getRequestURI().getPath().substring("/video/".length());
        String playlist = null;
        for (JsonObject n : data.list("news")) {
            JsonObject live = n.has("liveinfo") ? n.getAsJsonObject("liveinfo") : new JsonObject();
            boolean stream = live.has("videoid") && vid.equals(live.get("videoid").getAsString());
            if (vid.isEmpty() || !(stream || live.has("videotid") && vid.equals(live.get("videotid").getAsString()))) {
                continue;
            }
            if (stream && live.get("livetype").getAsInt() == 2) {
                long sequence = Math.max(0, (System.currentTimeMillis() / 1000 - live.get("stime").getAsLong()) / SEGMENT);
                playlist = playlist(vid, sequence, 3, false);
            } else {
                int length = live.has("videolength") ? live.get("videolength").getAsInt() : 0;
                playlist = playlist(vid, 0, (length + SEGMENT - 1) / SEGMENT, true);
            }
        }
        byte[] body = (playlist == null ? "no video " + vid : playlist).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", playlist == null ? "text/plain" : "application/vnd.apple.mpegurl");
        exchange.sendResponseHeaders(playlist == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Segments first to first + count - 1 of the video, each SEGMENT seconds; closed for a video on demand. */
    private static String playlist(String vid, long first, long count, boolean closed) {
        StringBuilder s = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT
                + "\n#EXT-X-MEDIA-SEQUENCE:" + first + "\n");
        for (long i = first; i < first + count; i++) {
            s.append("#EXTINF:").append(SEGMENT).append(".0,\n").append(vid).append('/').append(i).append(".ts\n");
        }
        return s.append(closed ? "#EXT-X-ENDLIST\n" : "").toString();
    }
}
