/*
 * Stand-in for the IM server (/imkfapp/...): each visitor (by huid) or signed-in user (by uin)
 * has an IM user; the agents of the data set greet a new user once, and the messages the app
 * sends are kept, paged out by message id (imgetmsglist?lastid=), and marked read.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class ImHandler implements HttpHandler {

    private final StubData data;
    private final List<JsonObject> messages = new ArrayList<>();
    private final AtomicLong nextId = new AtomicLong(1);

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
            greet(user);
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
                    JsonObject m = message(user, dialogId, dialogType, p.get("content"), MainApiHandler.parseInt(p.get("channel")));
                    JsonObject d = new JsonObject();
                    d.add("messageid", m.get("messageId"));
                    d.add("dialogid", m.get("dialogId"));
                    d.add("timestamp", m.get("timestamp"));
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
                default:
                    reply = MainApiHandler.error(-1, "unknown cgi " + cgi);
            }
        }
        MainApiHandler.send(exchange, "application/json; charset=utf-8", MainApiHandler.absolute(reply.toString(), root));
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
        List<String> seen = new ArrayList<>();
        for (JsonObject m : messages) {
            // As the reader sees it: sourceType 1 for its own messages, 2 for those it received.
            boolean sent = m.get("fromUserId").getAsString().equals(user);
            if ((sent || m.get("toUserId").getAsString().equals(user))
                    && MainApiHandler.parseInt(m.get("messageId").getAsString()) > lastId) {
                JsonObject out = m.deepCopy();
                out.addProperty("sourceType", sent ? 1 : 2);
                if (sent) {
                    out.addProperty("isRead", 2);
                }
                list.add(out);
                for (JsonObject agent : agents()) {
                    String id = agent.get("userId").getAsString();
                    if (!seen.contains(id) && (id.equals(m.get("fromUserId").getAsString()) || id.equals(m.get("toUserId").getAsString()))) {
                        seen.add(id);
                        users.add(agent);
                    }
                }
            }
        }
        JsonObject d = new JsonObject();
        d.add("messages", list);
        d.add("users", users);
        d.add("groups", new JsonArray());
        d.addProperty("more", 0);
        return MainApiHandler.ok("data", d);
    }
}
