// Stand-ins for the translate service and the remote settings host: local HTTP servers on 127.0.0.1.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the servers the app's requests are pointed at during tests. Their threads are daemons,
 * so they never keep the JVM alive.
 */
public final class StandInServers {
    /** A sentence runs up to . ! or ? plus the whitespace after it, or to the end. */
    private static final Pattern SENTENCE = Pattern.compile("(?s).*?(?:[.!?]\\s+|\\z)");

    private StandInServers() {
    }

    /**
     * Translate service: GET ?sl=&tl=&q= answers [[["[tl] sentence","sentence",null,null,1],...],null,"sl"].
     */
    public static String startTranslate() throws Exception {
        return start("/translate_a/single", exchange -> {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String text = query.get("q");
            if (text == null) {
                send(exchange, 400, "text/plain", "missing q");
                return;
            }
            String tl = query.getOrDefault("tl", "");
            StringBuilder json = new StringBuilder("[[");
            Matcher m = SENTENCE.matcher(text);
            while (m.find() && m.end() > m.start()) {
                if (json.length() > 2) {
                    json.append(',');
                }
                // Each sentence is only tagged with the target language, not translated: tl=de
                // with q "Hi. Bye" gives "[de] Hi. " and "[de] Bye", and the empty match at the
                // end stops the loop.
                json.append('[').append(quote("[" + tl + "] " + m.group())).append(',')
                        .append(quote(m.group())).append(",null,null,1]");
            }
            json.append("],null,").append(quote(query.getOrDefault("sl", ""))).append(']');
            send(exchange, 200, "application/json; charset=UTF-8", json.toString());
        });
    }

    /**
     * Settings host: serves stubs/settings.json (relative to the working directory).
     */
    public static String startSettings() throws Exception {
        return start("/settings.json", exchange -> send(exchange, 200, "application/json; charset=UTF-8",
                new String(Files.readAllBytes(Paths.get("stubs/settings.json")), StandardCharsets.UTF_8)));
    }

    /**
     * Starts a server for one path and returns its address. It is started from a daemon
     * thread because its dispatcher thread inherits that flag.
     */
    private static String start(String path, HttpHandler handler) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, handler);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        }));
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    /** A JSON string literal; non-ASCII is escaped too, so any reader charset decodes it. */
    private static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
