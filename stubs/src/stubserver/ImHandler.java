/*
 * Stand-in for the IM server (/imkfapp/...): each visitor (by huid) or signed-in user (by uin)
 * has an IM user; the agents of the data set greet a new user once, and the messages the app
 * sends are kept, paged out by message id (imgetmsglist?lastid=), and marked read. Visitors join,
 * silence and quit the groups of the data set; group messages go to the members. A house, news
 * or photo card is kept as the item it names; a link to one of the news pages makes a card (urlinfo).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class ImHandler implements HttpHandler {

    private final StubData data;
    private final List<JsonObject> messages = new ArrayList<>();
    private final AtomicLong nextId = new AtomicLong(1);
    /** Per group of the data set: those who silenced it (its members are in data.groupMembers). */
    private final Map<String, List<String>> silenced = new HashMap<>();
    /** "user>peer" for each peer a user blocked. */
    private final List<String> blocked = new ArrayList<>();

    public ImHandler(StubData data) {
        this.data = data;
    }

    /** The IM user of a visitor or of a signed-in user, as the app's IMUserNet. */
    public static JsonObject imUser(String userId, String nickName) {
        JsonObject user = new JsonObject();
        user.addProperty("userId", userId);
        user.addProperty("secret", Integer.toHexString(userId.hashCode()));
        user.addProperty("nickName", nickName);
        user.addProperty("isOnline", 1);
        user.addProperty("status", 0);
        return user;
    }

    static String userId(Map<String, String> p) {
        String uin = p.get("uin");
        if ("1".equals(p.get("logintype")) && uin != null) {
            return "q" + Long.parseLong(uin.replaceFirst("^o", ""));
        }
        return "v" + p.getOrDefault("h_uid", p.getOrDefault("huid", ""));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = MainApiHandler.params(exchange);
        String root = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String cgi = exchange.getRequestURI().getPath().replaceAll("^/imkfapp/|/$", "");
        String user = userId(p);
        JsonObject reply;
        synchronized (this) {
            if (!"urlinfo".equals(cgi)) {
                greet(user);
            }
            switch (cgi) {
                case "imgetmsglist":
                    reply = messageList(user, MainApiHandler.parseInt(p.getOrDefault("lastid", "0")));
                    break;
                case "imsendmsg": {
                    // type: 2 private, 1 group; channel: the message type. The first message of a
                    // private chat has no dialog id: the peer is named by its secret.
                    int dialogType = MainApiHandler.parseInt(p.get("type"));
                    String dialogId = p.get("dialogid");
                    if ((dialogId == null || dialogId.isEmpty()) && dialogType == 2) {
                        for (JsonObject agent : agents()) {
                            if (agent.get("secret").getAsString().equals(p.get("secret"))) {
                                dialogId = dialogId(user, agent.get("userId").getAsString());
                            }
                        }
                    }
                    if (dialogId == null || dialogId.isEmpty()) {
                        reply = MainApiHandler.error(-1, "no dialog");
                        break;
                    }
                    if (dialogType == 1 && !groupMembers(dialogId).contains(user)) {
                        reply = MainApiHandler.error(406, "not in the group");
                        break;
                    }
                    int channel = MainApiHandler.parseInt(p.get("channel"));
                    JsonObject card = card(channel, p.get("content"));
                    JsonObject m = message(user, dialogId, dialogType, card == null ? p.get("content") : card.toString(), channel);
                    JsonObject d = new JsonObject();
                    d.add("messageid", m.get("messageId"));
                    d.add("dialogid", m.get("dialogId"));
                    d.add("timestamp", m.get("timestamp"));
                    if (channel == 5 && card != null) {
                        d.add("content", card.get("mNetResponse"));
                    }
                    reply = MainApiHandler.ok("data", d);
                    break;
                }
                case "immsgsetread":
                    for (JsonObject m : messages) {
                        if (m.get("dialogId").getAsString().equals(p.get("dialogid"))
                                && m.get("toUserId").getAsString().equals(user)
                                && MainApiHandler.parseInt(m.get("messageId").getAsString()) <= MainApiHandler.parseInt(p.get("msgid"))) {
                            m.addProperty("isRead", 2);
                        }
                    }
                    reply = MainApiHandler.ok();
                    break;
                case "checkIMGroupState":
                    reply = state(groupMembers(p.get("groupid")).contains(user) ? 1 : 0);
                    break;
                case "joingroup": {
                    List<String> in = groupMembers(p.get("groupid"));
                    if (!in.contains(user)) {
                        in.add(user);
                    }
                    reply = state(1);
                    reply.getAsJsonObject("data").add("welcome", group(p.get("groupid")).get("welcome"));
                    break;
                }
                case "quitGroup":
                    groupMembers(p.get("groupid")).remove(user);
                    reply = state(0);
                    break;
                case "setSilent": {
                    List<String> silent = silenced.computeIfAbsent(p.get("groupid"), k -> new ArrayList<>());
                    silent.remove(user);
                    if ("1".equals(p.get("switch"))) {
                        silent.add(user);
                    }
                    reply = state(silent.contains(user) ? 1 : 0);
                    break;
                }
                case "setBlack":
                    blocked.remove(user + ">" + p.get("userId"));
                    if ("1".equals(p.get("switch"))) {
                        blocked.add(user + ">" + p.get("userId"));
                    }
                    reply = state(blocked.contains(user + ">" + p.get("userId")) ? 1 : 0);
                    break;
                case "getGroupInfo": {
                    JsonArray list = new JsonArray();
                    for (String id : groupMembers(p.get("groupid"))) {
                        list.add(member(id));
                    }
                    JsonObject d = new JsonObject();
                    d.add("members", list);
                    d.addProperty("count", list.size());
                    d.addProperty("silent", silenced.getOrDefault(p.get("groupid"), new ArrayList<>()).contains(user) ? 1 : 0);
                    reply = MainApiHandler.ok("data", d);
                    break;
                }
                case "urlinfo":
                    reply = urlInfo(p.getOrDefault("url", "").replace(root, ""));
                    break;
                default:
                    reply = MainApiHandler.error(-1, "unknown cgi " + cgi);
            }
        }
        MainApiHandler.send(exchange, "application/json; charset=utf-8", MainApiHandler.absolute(reply.toString(), root));
    }

    /**
     * The content kept and handed to readers for a card sent by id (2 house, 3 news, 5 photo), as
     * the app's SearchHouse, NewsData and JsonPhotoMessage; null for text or an unknown id.
     */
    private JsonObject card(int channel, String content) {
        JsonObject sent;
        try {
            sent = com.google.gson.JsonParser.parseString(content).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
        if (channel == 2 && sent.has("FHouseId")) {
            JsonObject house = data.byId("houses", "id", sent.get("FHouseId").getAsString());
            return house == null ? null : MainApiHandler.searchHouse(house);
        }
        if (channel == 3 && sent.has("newsId")) {
            return data.byId("news", "id", sent.get("newsId").getAsString());
        }
        if (channel == 5 && sent.has("imageResourceId")) {
            // The picture host serves each size of an upload under its base path, 64x48 each.
            String base = sent.get("imageResourceId").getAsString().replaceFirst("/\\d+$", "");
            JsonObject sizes = new JsonObject();
            String[][] names = {{"thumbnails", "160"}, {"bigImage", "640"}, {"originalImage", "0"}};
            for (String[] name : names) {
                JsonObject item = new JsonObject();
                item.addProperty("url", base + "/" + name[1]);
                item.addProperty("width", 64);
                item.addProperty("height", 48);
                sizes.add(name[0], item);
            }
            sent.add("mNetResponse", sizes);
            return sent;
        }
        return null;
    }

    /** The card of a link: one of the news pages this server serves (type 1), else an error. */
    private JsonObject urlInfo(String url) {
        for (JsonObject news : data.list("news")) {
            if (news.has("pageurl") && url.equals(news.get("pageurl").getAsString())
                    || news.has("surl") && url.equals(news.get("surl").getAsString())) {
                JsonObject info = new JsonObject();
                info.addProperty("url", url);
                info.add("title", news.get("title"));
                info.add("pic", news.get("thumbnail"));
                JsonObject d = new JsonObject();
                d.addProperty("type", 1);
                d.add("info_1", info);
                return MainApiHandler.ok("data", d);
            }
        }
        return MainApiHandler.error(-1, "no card for " + url);
    }

    /** The agents' welcome, once per user. */
    private void greet(String user) {
        for (JsonObject m : messages) {
            if (m.get("toUserId").getAsString().equals(user)) {
                return;
            }
        }
        for (com.google.gson.JsonElement w : data.file("im").getAsJsonObject().getAsJsonArray("welcome")) {
            JsonObject welcome = w.getAsJsonObject();
            String from = welcome.get("fromUserId").getAsString();
            message(from, dialogId(from, user), 2, welcome.get("content").getAsString(), welcome.get("msgType").getAsInt());
        }
    }

    private static JsonObject state(int state) {
        JsonObject d = new JsonObject();
        d.addProperty("state", state);
        return MainApiHandler.ok("data", d);
    }

    /** A group of the data set (groupId, title, welcome, members), or an empty one. */
    private JsonObject group(String groupId) {
        for (com.google.gson.JsonElement g : data.file("im").getAsJsonObject().getAsJsonArray("groups")) {
            if (g.getAsJsonObject().get("groupId").getAsString().equals(groupId)) {
                return g.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    private List<String> groupMembers(String groupId) {
        return data.groupMembers.computeIfAbsent(groupId == null ? "" : groupId, id -> {
            List<String> in = new ArrayList<>();
            if (group(id).has("members")) {
                for (com.google.gson.JsonElement m : group(id).getAsJsonArray("members")) {
                    in.add(m.getAsString());
                }
            }
            return in;
        });
    }

    /**
     * A member as the app's IMUserNet: an agent of the data set, a signed-in user ("q" and the uin)
     * under the name and picture of the users' records, else a visitor or user.
     */
    private JsonObject member(String id) {
        for (JsonObject agent : agents()) {
            if (agent.get("userId").getAsString().equals(id)) {
                return agent;
            }
        }
        JsonObject user = id.startsWith("q") ? data.byId("users", "uin", id.substring(1)) : null;
        if (user == null) {
            return imUser(id, id.startsWith("v") ? "访客" : "房友");
        }
        JsonObject member = imUser(id, user.get("username").getAsString());
        member.add("avatar", user.get("avatar"));
        return member;
    }

    private static String dialogId(String a, String b) {
        return a.compareTo(b) < 0 ? a + "_" + b : b + "_" + a;
    }

    /** A stored message; isRead is 1 (unread) for its receiver until immsgsetread marks it 2. */
    private JsonObject message(String from, String dialogId, int dialogType, String content, int type) {
        JsonObject m = new JsonObject();
        m.addProperty("messageId", String.valueOf(nextId.getAndIncrement()));
        m.addProperty("dialogId", dialogId);
        m.addProperty("fromUserId", from);
        String to = dialogId;
        if (dialogType == 2) {
            for (String part : dialogId.split("_")) {
                if (!part.equals(from)) {
                    to = part;
                }
            }
        }
        m.addProperty("toUserId", to);
        m.addProperty("content", content == null ? "" : content);
        m.addProperty("dialogType", dialogType);
        m.addProperty("isRead", 1);
        m.addProperty("msgType", type);
        m.addProperty("timestamp", System.currentTimeMillis() / 1000);
        messages.add(m);
        return m;
    }

    /** The agents of the data set, each with the secret that names it in imsendmsg. */
    private List<JsonObject> agents() {
        List<JsonObject> agents = new ArrayList<>();
        for (com.google.gson.JsonElement a : data.file("im").getAsJsonObject().getAsJsonArray("agents")) {
            JsonObject agent = a.getAsJsonObject().deepCopy();
            agent.addProperty("secret", imUser(agent.get("userId").getAsString(), "").get("secret").getAsString());
            agents.add(agent);
        }
        return agents;
    }

    private JsonObject messageList(String user, int lastId) {
        JsonArray list = new JsonArray();
        JsonArray users = new JsonArray();
        JsonArray groups = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (JsonObject m : messages) {
            // As the reader sees it: sourceType 1 for its own messages, 2 for those it received.
            boolean sent = m.get("fromUserId").getAsString().equals(user);
            boolean inGroup = m.get("dialogType").getAsInt() == 1 && groupMembers(m.get("dialogId").getAsString()).contains(user);
            if ((sent || inGroup || m.get("toUserId").getAsString().equals(user))
                    && MainApiHandler.parseInt(m.get("messageId").getAsString()) > lastId) {
                JsonObject out = m.deepCopy();
                out.addProperty("sourceType", sent ? 1 : 2);
                if (sent) {
                    out.addProperty("isRead", 2);
                }
                list.add(out);
                if (m.get("dialogType").getAsInt() == 1 && !seen.contains(m.get("dialogId").getAsString())) {
                    String groupId = m.get("dialogId").getAsString();
                    seen.add(groupId);
                    JsonObject g = new JsonObject();
                    g.addProperty("groupId", groupId);
                    g.add("title", group(groupId).get("title"));
                    g.addProperty("count", String.valueOf(groupMembers(groupId).size()));
                    g.addProperty("isSilent", silenced.getOrDefault(groupId, new ArrayList<>()).contains(user) ? 1 : 0);
                    groups.add(g);
                }
                for (JsonObject agent : agents()) {
                    String id = agent.get("userId").getAsString();
                    if (!seen.contains(id) && (id.equals(m.get("fromUserId").getAsString()) || id.equals(m.get("toUserId").getAsString()))) {
                        seen.add(id);
                        agent.addProperty("isBlack", blocked.contains(user + ">" + id) ? 1 : 0);
                        users.add(agent);
                    }
                }
            }
        }
        JsonObject d = new JsonObject();
        d.add("messages", list);
        d.add("users", users);
        d.add("groups", groups);
        d.addProperty("more", 0);
        return MainApiHandler.ok("data", d);
    }
}
