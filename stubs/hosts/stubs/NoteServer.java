/*
 * Stand-in for the cloud-note service that holds the version and notice notes: a loopback HTTP
 * server that answers the two requests the app makes, the note's path by its id
 * (/yws/public/note/ID -> {"p": "/ID"}) and the note's page (/yws/api/personal/preview/ID ->
 * the text in a pre block), from files ID.txt in a folder. A missing file answers 404. Files
 * under files/ are served as they are (downloads).
 */

package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class NoteServer implements AutoCloseable {
    private final HttpServer server;
    private final Path folder;

    public NoteServer(Path folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/yws/public/note/", exchange -> {
            String id = last(exchange);
            send(exchange, Files.exists(note(id)) ? ("{\"p\":\"/" + id + "\"}").getBytes(StandardCharsets.UTF_8) : null);
        });
        server.createContext("/yws/api/personal/preview/", exchange -> {
            Path file = note(last(exchange));
            send(exchange, Files.exists(file) ? ("<html><body><pre>" + escape(Files.readString(file)) + "</pre></body></html>").getBytes(StandardCharsets.UTF_8) : null);
        });
        server.createContext("/files/", exchange -> {
            Path file = folder.resolve(last(exchange));
            send(exchange, Files.exists(file) ? Files.readAllBytes(file) : null);
        });
        server.start();
    }

    private Path note(String id) {
        return folder.resolve(id + ".txt");
    }

    private static String last(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The address to give the setting lanren.note.server. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
