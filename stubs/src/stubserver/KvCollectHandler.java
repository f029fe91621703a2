/*
 * Stand-in for the analytics event collector (odk's Uploader posts to /mkvcollect). It takes a
 * batch the way the SDK encodes it (a JSON array of event objects, gzip when Content-Encoding says
 * so), keeps each event, and answers 200 with a non-empty JSON body; a malformed batch gets 400.
 */
package stubserver;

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
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class KvCollectHandler implements HttpHandler {

    private static final List<JsonObject> events = new ArrayList<>();
    private static final List<Integer> batchSizes = new ArrayList<>();

    /** Every event received so far, in arrival order. */
    public static synchronized List<JsonObject> events() {
        return new ArrayList<>(events);
    }

    /** The number of events in each accepted batch, in arrival order. */
    public static synchronized List<Integer> batchSizes() {
        return new ArrayList<>(batchSizes);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status;
        String reply;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            reply = "{\"ret\":-1,\"msg\":\"POST only\"}";
        } else {
            try {
                InputStream in = exchange.getRequestBody();
                String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
                if (encoding != null && encoding.contains("gzip")) {
                    in = new GZIPInputStream(in);
                }
                JsonArray batch = JsonParser.parseString(new String(readAll(in), "UTF-8")).getAsJsonArray();
                List<JsonObject> received = new ArrayList<>();
                for (JsonElement element : batch) {
                    received.add(element.getAsJsonObject());
                }
                synchronized (KvCollectHandler.class) {
                    events.addAll(received);
                    batchSizes.add(received.size());
                }
                status = 200;
                reply = "{\"ret\":0,\"count\":" + received.size() + "}";
            } catch (Exception e) {
                status = 400;
                reply = "{\"ret\":-1,\"msg\":\"malformed batch\"}";
            }
        }
        byte[] body = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
