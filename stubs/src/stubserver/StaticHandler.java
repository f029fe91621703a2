/*
 * Stand-in for the image and file hosts: a picture under /static (any path but an .apk, e.g.
 * /static/house_101/450, the sized form the app asks for) is a small solid placeholder whose colour
 * follows the path, so different pictures look different; an .apk is a few bytes named after the
 * path. A "Range: bytes=FROM-TO" request gets just those bytes (206). The static-map host's
 * /staticimage gets such a plain picture too: no map renderer is rebuilt.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

public class StaticHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type;
        if (!path.endsWith(".apk")) {
            BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            int rgb = 0x404040 | (path.hashCode() & 0xBFBFBF);
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 48; y++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            body = out.toByteArray();
            type = "image/png";
        } else {
            body = path.getBytes(StandardCharsets.UTF_8);
            type = "application/octet-stream";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        int status = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] fromTo = range.substring(6).split("-");
            int from = Integer.parseInt(fromTo[0]);
            int to = fromTo.length > 1 ? Math.min(Integer.parseInt(fromTo[1]), body.length - 1) : body.length - 1;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            body = java.util.Arrays.copyOfRange(body, from, to + 1);
            status = 206;
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
