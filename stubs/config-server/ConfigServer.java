/*
 * Stand-in for the app's config server (R.string.mineposiadamurl), which belongs to the app's
 * maker and can't be had here. It listens on localhost:8765 and answers every GET with the lines
 * that its operator writes in a file, read anew for each request: mode, GDPR code (1:CC or 0:CC),
 * link 1, title, text and link 2. It prints each request's query (i, c, h, l, w).
 *
 * Start it from the project's root: java stubs/config-server/ConfigServer.java answer.txt
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ConfigServer {

    public static void main(String[] args) throws Exception {
        Path answer = Paths.get(args.length > 0 ? args[0] : "answer.txt");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8765), 0);
        server.createContext("/", exchange -> {
            System.out.println("GET " + exchange.getRequestURI().getRawQuery());
            byte[] body = Files.readAllBytes(answer);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Config server on http://localhost:8765/ answering with " + answer.toAbsolutePath());
    }
}
