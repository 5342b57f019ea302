// Stand-in for the portal's web API servers (www.property-portal.example and the other hosts in stubs/hosts): a local HTTP and HTTPS server.
package stub.portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Starts one dispatcher on port 80 and one on 443. Each part of the app registers its paths from
 * its own handler class; a path is matched in lower case, since the app writes both /Api/ and /api/.
 * Settings (system properties): stub.seed, stub.keystore, stub.storepass, stub.http.port,
 * stub.https.port, stub.bind.
 */
public class PortalServer {

    /** One API path: gets the request, returns the JSON answer (or a Reply for other bodies). */
    public interface Route {
        Object handle(Request req) throws Exception;
    }

    /** A non-JSON answer. */
    public record Reply(int code, String contentType, byte[] body) {
        /** A plain web page of the portal's site: its title, as heading too, over the body's HTML. */
        static Reply page(String title, String body) {
            String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                    + "</h3>" + body + "</body></html>";
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A request with the query and form parameters merged (form values win). */
    public static class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        /** The bytes of the uploaded files of a multipart body, in the order they came. */
        public final List<byte[]> files = new ArrayList<>();
        /** Cookies that the answer sets (name to value), sent back as Set-Cookie headers for the whole host. */
        public final Map<String, String> setCookies = new LinkedHashMap<>();
        private final String cookieHeader;

        Request(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            cookieHeader = ex.getRequestHeaders().getFirst("Cookie");
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
            path = ex.getRequestURI().getPath();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            if (body.length > 0) {
                if (type != null && type.startsWith("multipart/form-data")) {
                    Multipart.parse(body, type, params, files);
                } else if (type != null && type.contains("json")) {
                    JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
                    for (String k : json.keySet()) {
                        params.put(k, String.valueOf(json.get(k)));
                    }
                } else {
                    parseForm(new String(body, StandardCharsets.UTF_8), params);
                }
            }
        }

        public String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        /** The value of the cookie the client sent under name, or "". */
        public String cookie(String name) {
            if (cookieHeader == null) return "";
            for (String c : cookieHeader.split(";")) {
                int eq = c.indexOf('=');
                if (eq > 0 && c.substring(0, eq).trim().equals(name)) return c.substring(eq + 1).trim();
            }
            return "";
        }

        public int getInt(String name, int fallback) {
            try {
                return Integer.parseInt(get(name));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                into.put(k, v);
            }
        }
    }

    private final Map<String, Route> routes = new HashMap<>();

    /**
     * Registers a path such as "/Api/house/getNewIconPic", or a prefix such as "/news/detail/*";
     * matching ignores case and a trailing slash.
     */
    public void route(String path, Route route) {
        routes.put(normalize(path), route);
    }

    private static String normalize(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        while (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            Request req = new Request(ex);
            String path = normalize(req.path);
            Route route = routes.get(path);
            if (route == null) {
                // Prefix routes end in "*", e.g. the placeholder images ("/stub-img/*").
                for (Map.Entry<String, Route> e : routes.entrySet()) {
                    String k = e.getKey();
                    if (k.endsWith("*") && path.startsWith(k.substring(0, k.length() - 1))) {
                        route = e.getValue();
                        break;
                    }
                }
            }
            if (route == null) {
                System.err.println("stub: no handler for " + req.method + " " + req.host + req.path);
                send(ex, 404, "application/json; charset=utf-8",
                        Json.fail("no such path: " + req.path).toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object out = route.handle(req);
            for (Map.Entry<String, String> c : req.setCookies.entrySet()) {
                ex.getResponseHeaders().add("Set-Cookie", c.getKey() + "=" + c.getValue() + "; Path=/");
            }
            if (out instanceof Reply r) {
                send(ex, r.code(), r.contentType(), r.body());
            } else {
                send(ex, 200, "application/json; charset=utf-8", String.valueOf(out).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    Json.fail(String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        String seed = System.getProperty("stub.seed", "stubs/server/seed.json");
        String keystore = System.getProperty("stub.keystore", "target/stub-tls/keystore.jks");
        char[] pass = System.getProperty("stub.storepass", "changeit").toCharArray();
        String bind = System.getProperty("stub.bind", "127.0.0.1");
        int httpPort = Integer.getInteger("stub.http.port", 80);
        int httpsPort = Integer.getInteger("stub.https.port", 443);

        Store store = new Store(Path.of(seed));
        PortalServer server = new PortalServer();
        StubHandler.register(server, store);
        StartHandler.register(server, store);
        AccountHandler.register(server, store);
        DetailHandler.register(server, store);
        CoreHandler.register(server, store);
        MapsHandler.register(server, store);
        PublishHandler.register(server, store);
        DataChannelHandler.register(server, store);
        MessageHandler.register(server, store);
        PayHandler.register(server, store);
        NewhouseHandler.register(server, store);
        MiscHandler.register(server, store);
        SearchHandler.register(server, store);
        HomeHandler.register(server, store);
        PageHandler.register(server, store);
        // Later parts register their own handler classes here, one file each.

        HttpServer http = HttpServer.create(new InetSocketAddress(bind, httpPort), 64);
        http.createContext("/", server::dispatch);
        http.setExecutor(Executors.newFixedThreadPool(8));

        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        try (FileInputStream in = new FileInputStream(keystore)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(bind, httpsPort), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", server::dispatch);
        https.setExecutor(Executors.newFixedThreadPool(8));

        http.start();
        https.start();
        System.out.println("stub: listening on " + bind + ":" + httpPort + " and :" + httpsPort);
    }
}
