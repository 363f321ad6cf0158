/*
 * Stand-in for the card-key licence server (its address and cipher are not in the repo): a
 * loopback HTTP server that refuses every request (login, unbind, heartbeat) in the shape the
 * client reads, {"status": 1001, "data": {"data": ""}}. Nothing it answers lets a login pass.
 */

package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class LicenceServer implements AutoCloseable {
    public static final int REFUSAL = 1001;
    private final HttpServer server;
    public volatile int requests;
    /** The query of the last request, as sent. */
    public volatile String lastQuery;

    public LicenceServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests++;
            lastQuery = exchange.getRequestURI().getRawQuery();
            byte[] body = ("{\"status\":" + REFUSAL + ",\"data\":{\"data\":\"\"}}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The address to give the client's setting lanren.card.server. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
