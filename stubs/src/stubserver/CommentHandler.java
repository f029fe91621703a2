/*
 * Stand-in for the comment servers: house comments (/hcomment/list/, /hcomment/publish/,
 * /hcomment/like/), news comments posted to /article/comment[/to/<id>] and read through
 * index.php?act=newscomment (see MainApiHandler), and picture uploads (/pic/upload). Starts from
 * the comments of the data set; what the app posts is kept and listed afterwards.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class CommentHandler implements HttpHandler {

    private final StubData data;
    private final List<JsonObject> newsComments = new ArrayList<>();
    private final List<JsonObject> houseComments = new ArrayList<>();
    private final AtomicLong nextId = new AtomicLong(1);
    private boolean loaded;

    public CommentHandler(StubData data) {
        this.data = data;
    }

    private void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        JsonObject seed = data.file("comments").getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("news")) {
            newsComments.add(e.getAsJsonObject().deepCopy());
        }
        for (JsonElement e : seed.getAsJsonArray("house")) {
            JsonObject c = e.getAsJsonObject();
            JsonArray content = new JsonArray();
            JsonObject text = new JsonObject();
            text.addProperty("type", 1);
            text.add("value", c.get("text"));
            content.add(text);
            // its pictures, each in the sizes the app reads ("480", "1280")
            for (JsonElement image : c.has("images") ? c.getAsJsonArray("images") : new JsonArray()) {
                JsonObject picture = new JsonObject();
                picture.addProperty("type", 2);
                picture.add("value", image);
                content.add(picture);
            }
            houseComments.add(houseComment(c.get("FCommentId").getAsString(), c.get("FMsgId").getAsString(), "",
                    c.get("uin").getAsLong(), c.get("nick").getAsString(), c.get("face").getAsString(), content,
                    c.get("FScore").getAsFloat(), c.get("FIsBest").getAsInt(), c.get("FCreateTime").getAsString(),
                    c.get("FLikeNum").getAsInt()));
        }
    }

    private static JsonObject houseComment(String houseId, String msgId, String replyMsgId, long uin, String nick,
                                           String face, JsonArray content, float score, int best, String time, int likes) {
        JsonObject c = new JsonObject();
        c.addProperty("FCommentId", houseId);
        c.addProperty("FMsgId", msgId);
        c.addProperty("FReplyMsgId", replyMsgId);
        JsonObject user = new JsonObject();
        user.addProperty("uin", uin);
        user.addProperty("nick", nick);
        user.addProperty("face", face);
        c.add("FUin", user);
        c.addProperty("FSource", 1);
        c.add("FComment", content);
        int images = 0;
        for (JsonElement e : content) {
            images += e.getAsJsonObject().get("type").getAsInt() == 2 ? 1 : 0;
        }
        c.addProperty("FImgNum", images);
        c.addProperty("FScore", score);
        c.addProperty("FIsBest", best);
        c.addProperty("FIsAnonymousUin", 0);
        c.addProperty("FCreateTime", time);
        c.addProperty("FLikeNum", likes);
        return c;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String root = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String path = exchange.getRequestURI().getPath();
        JsonObject reply;
        synchronized (this) {
            load();
            if (path.startsWith("/pic/upload")) {
                byte[] body = MainApiHandler.readAll(exchange.getRequestBody());
                JsonObject d = new JsonObject();
                d.addProperty("resourceid", "/static/upload_" + nextId.getAndIncrement() + "_" + body.length + "/640");
                reply = new JsonObject();
                reply.addProperty("code", 0);
                reply.addProperty("msg", "ok");
                reply.add("data", d);
            } else {
                Map<String, String> p = MainApiHandler.params(exchange);
                if (path.startsWith("/article/comment")) {
                    reply = postNewsComment(p, path, poster(exchange.getRequestHeaders().getFirst("Cookie")));
                } else if (path.startsWith("/hcomment/list")) {
                    reply = houseCommentList(p);
                } else if (path.startsWith("/hcomment/publish")) {
                    reply = publishHouseComment(p);
                } else if (path.startsWith("/hcomment/like")) {
                    reply = MainApiHandler.error(-1, "no such comment");
                    for (JsonObject c : houseComments) {
                        if (c.get("FMsgId").getAsString().equals(p.get("msgid"))) {
                            c.addProperty("FLikeNum", c.get("FLikeNum").getAsInt() + 1);
                            reply = MainApiHandler.ok();
                        }
                    }
                } else {
                    reply = MainApiHandler.error(-1, "unknown path " + path);
                }
            }
        }
        MainApiHandler.send(exchange, "application/json; charset=utf-8", MainApiHandler.absolute(reply.toString(), root));
    }

    /** The user of the users' records whose "uin" cookie ("o" and the number) the request carries, or null. */
    private JsonObject poster(String cookie) {
        for (String pair : cookie == null ? new String[0] : cookie.split(";")) {
            String[] keyValue = pair.trim().split("=", 2);
            if (keyValue.length == 2 && "uin".equals(keyValue[0]) && keyValue[1].matches("o?\\d+")) {
                return data.byId("users", "uin", String.valueOf(Long.parseLong(keyValue[1].replaceFirst("^o", ""))));
            }
        }
        return null;
    }

    /** A news comment stored under its signed-in poster (a visitor's under "访客"). */
    private JsonObject postNewsComment(Map<String, String> p, String path, JsonObject poster) {
        String content = p.getOrDefault("content", "");
        if (content.trim().isEmpty()) {
            JsonObject r = MainApiHandler.error(-1, "empty comment");
            r.addProperty("errCode", 1);
            return r;
        }
        String parent = path.startsWith("/article/comment/to/") ? path.substring("/article/comment/to/".length()) : "0";
        JsonObject c = new JsonObject();
        c.addProperty("targetid", p.getOrDefault("targetid", ""));
        c.addProperty("id", "n" + (100 + nextId.getAndIncrement()));
        c.addProperty("uin", poster == null ? "" : poster.get("uin").getAsString());
        c.addProperty("nick", poster == null ? "访客" : poster.get("username").getAsString());
        if (poster != null) {
            c.add("head", poster.get("avatar"));
        }
        c.addProperty("content", content);
        c.addProperty("timestamp", System.currentTimeMillis() / 1000);
        c.addProperty("isreply", "0");
        for (JsonObject o : newsComments) {
            if (o.get("id").getAsString().equals(parent)) {
                c.addProperty("isreply", "1");
                c.add("replynick", o.get("nick"));
                c.add("replycontent", o.get("content"));
            }
        }
        newsComments.add(0, c);
        JsonObject d = new JsonObject();
        d.add("commentid", c.get("id"));
        d.addProperty("content", content);
        d.addProperty("parent", parent);
        JsonObject r = MainApiHandler.ok("data", d);
        r.addProperty("errCode", 0);
        return r;
    }

    /** The news comments of targetid, newest first, reqnum after lastid. */
    JsonObject newsCommentList(Map<String, String> p) {
        synchronized (this) {
            load();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : newsComments) {
                if (c.get("targetid").getAsString().equals(p.get("targetid"))) {
                    list.add(c);
                }
            }
            JsonObject d = new JsonObject();
            d.add("comments", StubData.array(page(list, "id", p.get("lastid"), MainApiHandler.parseInt(p.getOrDefault("reqnum", "20")))));
            d.addProperty("total", list.size());
            return MainApiHandler.ok("data", d);
        }
    }

    private JsonObject houseCommentList(Map<String, String> p) {
        List<JsonObject> list = new ArrayList<>();
        int best = 0;
        float scores = 0;
        for (JsonObject c : houseComments) {
            if (c.get("FCommentId").getAsString().equals(p.get("commentid"))) {
                best += c.get("FIsBest").getAsInt();
                scores += c.get("FScore").getAsFloat();
                if (!"1".equals(p.get("isbest")) || c.get("FIsBest").getAsInt() == 1) {
                    list.add(c);
                }
            }
        }
        int all = 0;
        for (JsonObject c : houseComments) {
            all += c.get("FCommentId").getAsString().equals(p.get("commentid")) ? 1 : 0;
        }
        List<JsonObject> page = page(list, "FMsgId", p.get("lastid"), 10);
        JsonObject num = new JsonObject();
        num.addProperty("totalAll", all);
        num.addProperty("totalBest", best);
        JsonObject d = new JsonObject();
        d.addProperty("total", list.size());
        d.addProperty("more", list.indexOf(page.isEmpty() ? null : page.get(page.size() - 1)) < list.size() - 1 ? 1 : 0);
        d.addProperty("score", all == 0 ? 0 : scores / all);
        d.add("list", StubData.array(page));
        d.add("num", num);
        return MainApiHandler.ok("data", d);
    }

    /** The score and comment counts of the house's comments, as the house's detail carries them ("commentInfo"). */
    JsonObject houseCommentInfo(String commentId) {
        JsonObject d;
        synchronized (this) {
            load();
            d = houseCommentList(java.util.Collections.singletonMap("commentid", commentId)).getAsJsonObject("data");
        }
        JsonObject info = new JsonObject();
        info.addProperty("score", String.format(java.util.Locale.ROOT, "%.1f", d.get("score").getAsFloat()));
        info.add("num", d.get("num"));
        return info;
    }

    private JsonObject publishHouseComment(Map<String, String> p) {
        JsonArray content = JsonParser.parseString(p.getOrDefault("content", "[]")).getAsJsonArray();
        if (content.size() == 0) {
            return MainApiHandler.error(-1, "empty comment");
        }
        String uin = p.get("uin");
        long id = uin == null ? 0 : Long.parseLong(uin.replaceFirst("^o", ""));
        JsonObject c = houseComment(p.getOrDefault("commentid", ""), "h" + (100 + nextId.getAndIncrement()),
                p.getOrDefault("replymsgid", ""), id, "1".equals(p.get("isanonymous")) ? "匿名用户" : "房友" + id, "",
                content, Float.parseFloat(p.getOrDefault("score", "0")), 0,
                new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()), 0);
        houseComments.add(0, c);
        return MainApiHandler.ok("data", c);
    }

    /** The items after the one whose key is lastid (all from the start without it), at most n. */
    private static List<JsonObject> page(List<JsonObject> list, String key, String lastId, int n) {
        int from = 0;
        if (lastId != null && !lastId.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).get(key).getAsString().equals(lastId)) {
                    from = i + 1;
                }
            }
        }
        return new ArrayList<>(list.subList(Math.min(from, list.size()), Math.min(list.size(), from + Math.max(1, n))));
    }
}
