/*
 * Stand-in server: takes the place of the app's servers (main API, IM, comments, uploads) and the
 * SDKs' servers here, on 127.0.0.1. Each area registers its own handlers in register(); each handler
 * works on the small data set under stubs/data and keeps what the app posts.
 * The app and the SDKs are pointed at it by the system property "qqhouse.server.root"
 * (e.g. http://127.0.0.1:PORT); without that property they keep their own host names.
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public class StubServer {

    public static final String ROOT_PROPERTY = "qqhouse.server.root";

    private final HttpServer server;

    /** The data set it answers from; a test may change a record before the app asks for it. */
    public final StubData data;

    private StubServer(HttpServer server, StubData data) {
        this.server = server;
        this.data = data;
    }

    /** Starts on the given port of 127.0.0.1 (0: a free one) and sets the root property to it. */
    public static StubServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StubData data = new StubData();
        register(server, data);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        StubServer stub = new StubServer(server, data);
        System.setProperty(ROOT_PROPERTY, stub.root());
        return stub;
    }

    private static void register(HttpServer server, StubData data) {
        CommentHandler comments = new CommentHandler(data);
        server.createContext("/index.php", new MainApiHandler(data, comments));
        server.createContext("/hcomment/", comments);
        server.createContext("/article/comment", comments);
        server.createContext("/pic/upload", comments);
        server.createContext("/static/", new StaticHandler());
        // the static-map host: a plain generated picture, as for /static/ (no map renderer is rebuilt)
        server.createContext("/staticimage", new StaticHandler());
        server.createContext("/video/", new LiveApi(data));
        server.createContext("/imkfapp/", new ImHandler(data));
        server.createContext("/mkvcollect", new KvCollectHandler());
        server.createContext("/omgid", new OmgIdHandler());
        GuidHandler.register(server);
        StreetViewHandler.register(server);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String root() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in server on " + stub.root());
    }
}
