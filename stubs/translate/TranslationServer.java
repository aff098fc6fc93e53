// Stand-in for the online translation service that GhostChatActivity.doTranslate asks (it can't
// be reached from these machines). Runs on 127.0.0.1 with the JDK's HTTP server and answers a GET
// with sl, tl and q in the shape of the service's dt=t answer:
//   [[["<translated>\n","<source>\n",null,null,10]],null,"<sl>"]
// The source is q as sent; the "translation" is q in upper case, so a reply that went through
// here can be told apart. A request without q gets 400.
package translate;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TranslationServer {
    /** Starts the service on a free port of 127.0.0.1; its address is http://127.0.0.1:PORT/. */
    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                    }
                }
            }
            String q = query.get("q");
            byte[] body;
            if (q == null) {
                body = "missing q".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(400, body.length);
            } else {
                body = ("[[[\"" + json(q.toUpperCase(Locale.ROOT)) + "\",\"" + json(q) + "\",null,null,10]],null,\""
                        + json(query.getOrDefault("sl", "")) + "\"]").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(200, body.length);
            }
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    private static String json(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
    }
}
