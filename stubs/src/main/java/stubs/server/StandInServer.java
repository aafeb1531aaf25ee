/*
 * Stand-in for the two servers the Client names and that can't be had here: the track library
 * (http://tracks.example:80/track-lib) and the licence server (registry.example). It listens on
 * 127.0.0.1 only and is reached as the HTTP proxy of the Client's own proxy setting, so the
 * Client's URLs stay as written.
 *   GET .../track-lib/<path>  answers the file <folder>/<path>, 404 when there is none
 *   anything else             the licence check, always refused with 403
 * Start: java -cp stubs/target/classes stubs.server.StandInServer <port> <folder>
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class StandInServer {

    private static final String TRACK_LIB = "/track-lib/";

    private final HttpServer server;
    private final Path folder;

    public StandInServer(int port, Path folder) throws IOException {
        this.folder = folder.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange; InputStream body = exchange.getRequestBody()) {
            body.readAllBytes();
            String path = exchange.getRequestURI().getPath();
            if (!path.startsWith(TRACK_LIB)) {
                exchange.sendResponseHeaders(403, -1);
                return;
            }
            Path file = folder.resolve(path.substring(TRACK_LIB.length())).normalize();
            if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.sendResponseHeaders(200, Files.size(file));
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file, out);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: StandInServer <port> <folder>");
            System.exit(2);
        }
        StandInServer s = new StandInServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        s.start();
        System.out.println("Stand-in server on 127.0.0.1:" + s.getPort() + " serving " + s.folder);
    }
}
