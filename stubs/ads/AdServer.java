// Stand-in for the ads host that OfferActivity.adUrl names (http://ads.portal.example), which can't be had here:
// a small HTTP server on the JDK's com.sun.net.httpserver that serves the files under stubs/ads by the request's
// path, whatever the host. The app reaches it unchanged through the JVM's http.proxyHost and http.proxyPort.
// Run alone from the project's root: java stubs/ads/AdServer.java PORT
package ads;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class AdServer {

    public static HttpServer start(Path root, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1));
            if (Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Paths.get("stubs/ads"), Integer.parseInt(args[0]));
        System.out.println("Ads stand-in on 127.0.0.1:" + server.getAddress().getPort());
    }
}
