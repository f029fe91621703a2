package stubserver;

import org.junit.rules.ExternalResource;

/** Starts the stand-in server on a free port before each test and stops it after. */
public class StubServerRule extends ExternalResource {

    private StubServer server;

    @Override
    protected void before() throws Throwable {
        server = StubServer.start(0);
    }

    @Override
    protected void after() {
        server.stop();
    }

    public String root() {
        return server.root();
    }

    public StubData data() {
        return server.data;
    }
}
