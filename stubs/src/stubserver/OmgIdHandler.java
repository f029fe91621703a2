/*
 * Stand-in for the OMG id service (the three-step exchange of omgid's ServiceRunnable, under
 * /omgid): GET without a query hands out a random challenge {"rand":R}; GET ?k=..&s=R checks the
 * keyed hash of R (HMAC-SHA1, Base64) and answers {"ret":0}; POST ?s=R with a verified R takes the
 * request (RC4, gzip first when Content-Encoding says so) and answers, RC4-encoded, with the omg id
 * and the other (biz) id of the device. The ids are derived from the app id and the device id, so
 * they stay the same for a device; the first issue time is kept.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.tencent.omgid.crypto.Rc4Crypto;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OmgIdHandler implements HttpHandler {

    /** The key the SDK shares with the service for the challenge hash (RC4 is the SDK's own Rc4Crypto). */
    private static final byte[] KEY = "qqhouse-omgid-2.0".getBytes();

    private static final SecureRandom random = new SecureRandom();
    private static final Set<String> issued = new HashSet<>();
    private static final Set<String> verified = new HashSet<>();
    private static final Map<String, Long> firstIssue = new HashMap<>();
    private static int idRequests;

    /** How many id requests (step 3) were answered with ids. */
    public static synchronized int idRequests() {
        return idRequests;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String reply;
        boolean encrypt = false;
        synchronized (OmgIdHandler.class) {
            if ("POST".equals(exchange.getRequestMethod())) {
                String rand = query.get("s");
                if (rand == null || !verified.remove(rand)) {
                    reply = challenge(101);
                } else {
                    reply = ids(readRequest(exchange));
                    encrypt = true;
                }
            } else if (query.containsKey("k")) {
                String rand = query.get("s");
                if (rand == null || !issued.remove(rand)) {
                    reply = challenge(101);
                } else if (hash(rand).equals(query.get("k"))) {
                    verified.add(rand);
                    reply = "{\"ret\":0}";
                } else {
                    reply = "{\"ret\":1}";
                }
            } else {
                reply = challenge(0);
            }
        }
        byte[] body = reply.getBytes("UTF-8");
        if (encrypt) {
            body = Rc4Crypto.encrypt(body);
            exchange.getResponseHeaders().set("Content-Encoding", "rc4");
        }
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String challenge(int ret) {
        String rand = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        issued.add(rand);
        return "{\"ret\":" + ret + ",\"rand\":\"" + rand + "\"}";
    }

    private static JsonObject readRequest(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        String encoding = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Encoding"));
        if (encoding.contains("gzip")) {
            in = new GZIPInputStream(in);
        }
        byte[] data = KvCollectHandler.readAll(in);
        if (encoding.contains("rc4")) {
            data = Rc4Crypto.decrypt(data);
        }
        try {
            return JsonParser.parseString(new String(data, "UTF-8")).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String ids(JsonObject request) {
        if (request == null || !request.has("appid") || !request.has("devid")
                || request.get("appid").getAsString().isEmpty()) {
            return "{\"ret\":2,\"msg\":\"bad request\"}";
        }
        String device = request.get("appid").getAsString() + "|" + request.get("devid").getAsString();
        Long tm = firstIssue.get(device);
        if (tm == null) {
            tm = System.currentTimeMillis() / 1000;
            firstIssue.put(device, tm);
        }
        idRequests++;
        String omgId = md5(device);
        String bizId = md5("biz|" + device).substring(0, 16);
        return "{\"ret\":0,\"ad\":\"" + omgId + "\",\"oi\":{\"id\":\"" + omgId + "\",\"ra\":1,\"tm\":" + tm
                + "},\"ohi\":{\"id\":\"" + bizId + "\",\"ra\":1,\"tm\":" + tm + "}}";
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> result = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    result.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return result;
    }

    private static String hash(String rand) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(KEY, "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(rand.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
