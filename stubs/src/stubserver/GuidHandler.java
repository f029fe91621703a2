/*
 * Stand-in for the GUID service of com.tencent.oma.push.guid (GuidClient sends GET /register and
 * /report with guid, mid and uid to the domain set by WDKConfig.setGuidDomain). It keeps, per mid,
 * the GUID first given for it and answers both with {"ret":0,"guid":G}, G the GUID kept for the
 * mid, which the client keeps. A request without a GUID or a mid gets 400.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class GuidHandler implements HttpHandler {

    private final Map<String, String> guids = new HashMap<>();

    static void register(HttpServer server) {
        GuidHandler handler = new GuidHandler();
        server.createContext("/register", handler);
        server.createContext("/report", handler);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String guid = query.get("guid");
        String mid = query.get("mid");
        int status = 400;
        String reply = "{\"ret\":1,\"msg\":\"guid and mid required\"}";
        if (guid != null && !guid.isEmpty() && !"0".equals(guid) && mid != null && !mid.isEmpty()) {
            synchronized (this) {
                String kept = guids.get(mid);
                if (kept == null) {
                    kept = guid;
                    guids.put(mid, guid);
                }
                status = 200;
                reply = "{\"ret\":0,\"guid\":\"" + kept + "\"}";
            }
        }
        byte[] body = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
