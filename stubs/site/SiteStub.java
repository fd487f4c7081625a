// Stand-in for the site's server, which can't be had here: the one endpoint of it that the app
// calls, GET /api/auth/google/config, answered as {"enabled":…,"clientId":…} from its settings on
// 127.0.0.1. Sign-in is enabled when a client id is given.
// Run: java stubs/site/SiteStub.java PORT [CLIENT_ID]
package site;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class SiteStub {
    private SiteStub() {}

    public static HttpServer start(int port, String clientId) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String quoted = clientId.replace("\\", "\\\\").replace("\"", "\\\"");
        byte[] config = ("{\"enabled\":" + !clientId.isEmpty() + ",\"clientId\":\"" + quoted + "\"}")
            .getBytes(StandardCharsets.UTF_8);
        server.createContext("/api/auth/google/config", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, config.length);
            try (OutputStream body = exchange.getResponseBody()) { body.write(config); }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "");
        System.out.println("Site stand-in on http://127.0.0.1:" + args[0]);
    }
}
