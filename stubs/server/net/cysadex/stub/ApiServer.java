// Stand-in for the app's API servers (api-server, login-host, service-host and vpn-service
// .example, port 5000), which can't be had here: one HTTPS server that answers all four from
// memory and from servers.json beside it, with the self-signed certificate in keystore.p12.
package net.cysadex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ApiServer {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final String SYMBOLS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private final SecureRandom random = new SecureRandom();
    /** session -> the key it was issued for */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Set<String> keys = ConcurrentHashMap.newKeySet();
    /** device -> last byte of its tunnel address */
    private final Map<String, Integer> addresses = new ConcurrentHashMap<>();
    private JsonObject data;
    private HttpsServer server;

    public static void main(String[] args) throws Exception {
        new ApiServer().start(new InetSocketAddress("127.0.0.1", 5000));
        System.out.println("Stand-in API server on https://127.0.0.1:5000");
    }

    /** Serves from the project folder's stubs/server (the working directory is the project's). */
    public void start(InetSocketAddress address) throws Exception {
        Path dir = Path.of("stubs", "server");
        data = JsonParser.parseString(Files.readString(dir.resolve("servers.json"))).getAsJsonObject();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir.resolve("keystore.p12"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(address, 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject reply;
        if (!exchange.getRequestMethod().equals("POST")) {
            status = 405;
            reply = error("POST only");
        } else {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            switch (exchange.getRequestURI().getPath()) {
                case "/register": reply = register(); break;
                case "/login": reply = login(form.getOrDefault("key", "")); break;
                case "/servers": reply = servers(form.getOrDefault("session", "")); break;
                case "/config_wireguard": reply = config(form); break;
                default: status = 404; reply = error("Not found");
            }
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject register() {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            if (i > 0 && i % 4 == 0) {
                key.append('-');
            }
            key.append(SYMBOLS.charAt(random.nextInt(SYMBOLS.length())));
        }
        keys.add(key.toString());
        JsonObject reply = new JsonObject();
        reply.addProperty("key", key.toString());
        reply.addProperty("session", newSession(key.toString()));
        return reply;
    }

    private JsonObject login(String key) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", keys.contains(key));
        if (keys.contains(key)) {
            reply.addProperty("session", newSession(key));
        }
        return reply;
    }

    private JsonObject servers(String session) {
        if (!sessions.containsKey(session)) {
            return error("Session expire");
        }
        JsonObject reply = new JsonObject();
        for (String field : new String[] {"servers", "locked", "locales"}) {
            reply.add(field, data.get(field));
        }
        return reply;
    }

    private JsonObject config(Map<String, String> form) {
        String server = form.getOrDefault("server", "");
        if (!sessions.containsKey(form.getOrDefault("session", ""))) {
            return error("Session expire");
        }
        if (!contains(data.getAsJsonArray("servers"), server)) {
            return error("Unknown server");
        }
        // no account is premium here
        if (contains(data.getAsJsonArray("locked"), server)) {
            return error("Premium required");
        }
        int host = addresses.computeIfAbsent(form.getOrDefault("device", ""), device -> addresses.size() + 2);
        String config = "[Interface]\n"
                + "PrivateKey = " + newKey() + "\n"
                + "Address = 10.8.0." + host + "/32\n"
                + "DNS = 127.0.0.1\n"
                + "\n[Peer]\n"
                + "PublicKey = " + newKey() + "\n"
                + "PresharedKey = " + newKey() + "\n"
                + "AllowedIPs = 0.0.0.0/0, ::/0\n"
                + "Endpoint = 127.0.0.1:51820\n";
        JsonObject reply = new JsonObject();
        reply.addProperty("config", config);
        reply.addProperty("amneziawg", String.valueOf(contains(data.getAsJsonArray("amneziawg"), server)));
        return reply;
    }

    private String newSession(String key) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String session = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        sessions.put(session, key);
        return session;
    }

    private String newKey() {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static boolean contains(JsonArray array, String value) {
        return array.contains(new JsonPrimitive(value));
    }

    private static JsonObject error(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", message);
        return reply;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
