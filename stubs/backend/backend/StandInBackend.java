// Stand-in for the project's back end (mediation instructions, reward callback, events, in-house
// auction, age check, error analytics): one small HTTPS server on 127.0.0.1:443, started in-process by tests and the
// example. Host names reach it through stubs/hosts; it serves stubs/backend.p12's certificate.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInBackend {

    /** Settings a run may change. */
    public static volatile String instructionsFile = "stubs/mediation-instructions.json";
    public static volatile int maxAgeSeconds = 3600;
    public static volatile String country = "US";
    public static volatile String region = "ca";
    public static volatile boolean cn = true;
    /** The price, in hundredths, of the one bid an auction gives each bidder it is asked about. */
    public static volatile double bidPriceCents = 300;
    /** While true every request gets 503, as from a server that is down. */
    public static volatile boolean down;
    /** While true every request is closed with no response, as when the connection is reset. */
    public static volatile boolean hangUp;

    /** What was received, by path: the query (and any If-None-Match) for GETs, the body for POSTs. */
    private static final Map<String, List<String>> received = new ConcurrentHashMap<>();
    private static HttpsServer server;

    private StandInBackend() {
    }

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/backend.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new Handler());
        server.start();
    }

    public static List<String> received(String path) {
        return received.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>());
    }

    private static final class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                String path = exchange.getRequestURI().getPath();
                byte[] body = exchange.getRequestBody().readAllBytes();
                String text = new String(body, StandardCharsets.UTF_8);
                boolean post = "POST".equals(exchange.getRequestMethod());
                String etag = exchange.getRequestHeaders().getFirst("If-None-Match");
                received(path).add(post ? text : exchange.getRequestURI().getRawQuery() + (etag != null ? " If-None-Match: " + etag : ""));
                if (hangUp) {
                    return;
                } else if (down) {
                    send(exchange, 503, "down");
                } else if (path.equals("/mi")) {
                    instructions(exchange);
                } else if (path.equals("/reward")) {
                    send(exchange, text.contains("rn=") ? 200 : 400, text.contains("rn=") ? "PAM-OK" : "bad reward");
                } else if (path.equals("/events") || path.startsWith("/api/")) {
                    send(exchange, isJson(text) ? 200 : 400, isJson(text) ? "{\"result\":\"OK\"}" : "bad json");
                } else if (path.equals("/auction")) {
                    auction(exchange, text);
                } else if (path.equals("/auction/notify")) {
                    send(exchange, isJson(text) ? 200 : 400, "");
                } else if (path.equals("/get_country")) {
                    send(exchange, 200, "{\"cn\":" + cn + "}");
                } else {
                    send(exchange, 404, "not found");
                }
            } finally {
                exchange.close();
            }
        }

        private void instructions(HttpExchange exchange) throws IOException {
            byte[] content = Files.readAllBytes(Paths.get(instructionsFile));
            String etag = "\"" + Integer.toHexString(Arrays.hashCode(content)) + "\"";
            exchange.getResponseHeaders().add("ETag", etag);
            exchange.getResponseHeaders().add("Cache-Control", "max-age=" + maxAgeSeconds);
            exchange.getResponseHeaders().add("X-piq-country", country);
            exchange.getResponseHeaders().add("X-piq-region", region);
            if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                exchange.sendResponseHeaders(304, -1);
            } else {
                exchange.sendResponseHeaders(200, content.length);
                exchange.getResponseBody().write(content);
            }
        }

        /** One bid per requested bidder, best first as they all bid the same. */
        private void auction(HttpExchange exchange, String text) throws IOException {
            if (!isJson(text)) {
                send(exchange, 400, "bad json");
                return;
            }
            JsonObject request = JsonParser.parseString(text).getAsJsonObject();
            JsonArray bids = new JsonArray();
            for (JsonElement bidder : request.getAsJsonArray("bidders")) {
                String type = bidder.getAsJsonObject().get("type").getAsString();
                JsonObject rendering = new JsonObject();
                rendering.addProperty("adm", "adm-" + type + "-" + request.get("auctionId").getAsString());
                JsonObject bid = new JsonObject();
                bid.addProperty("bidderType", type);
                bid.addProperty("price", bidPriceCents);
                bid.addProperty("currency", "USD");
                bid.addProperty("adUnitId", bidder.getAsJsonObject().get("placementId").getAsString());
                bid.add("sdKRenderingData", rendering);
                bids.add(bid);
            }
            send(exchange, 200, bids.toString());
        }

        private static boolean isJson(String text) {
            try {
                JsonElement json = JsonParser.parseString(text);
                return json.isJsonObject() || json.isJsonArray();
            } catch (RuntimeException e) {
                return false;
            }
        }

        private static void send(HttpExchange exchange, int status, String text) throws IOException {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
