// Stand-in for the app's servers, which can't be had here: one local HTTP server on 127.0.0.1 for
// sign-in and billing (the API), the catalogue (the vod URL), translation and the app's update.
// StartApp and the tests start it and hand its API URL to the app through AppAdapter.saveHost.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The API answers a POSTed request by its "method": 1-1-2 login, 1-1-3 heartbeat, 1-1-6 pay.
 * A device with no account is unpaid (10016), an id/password the server does not hold needs a
 * password (10015), a held account that is not paid is unpaid, and only an account that the
 * caller's own putAccount set paid signs in (0) and gets heartbeats and card payments. Nothing
 * that arrives over HTTP changes that state.
 */
public final class StandInServer {
    /** The update's version code, as stubs/update/AndroidManifest.xml gives it. */
    public static final int UPDATE_VERSION = 2;

    private final HttpServer server;
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** Seconds a token lasts: its expiry, less two minutes, is the app's heartbeat interval. */
    public volatile long tokenSeconds = 3600;
    /** What the heartbeat's app part carries; null leaves it out. */
    public volatile String notice;
    public volatile String[] images;

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api", exchange -> send(exchange, 200, api(read(exchange))));
        server.createContext("/vod/category", exchange -> send(exchange, 200, resource("category.json")));
        server.createContext("/update/update.apk", exchange -> send(exchange, 200, resource("update.apk")));
        server.createContext("/translate", new TranslationHandler());
        server.start();
    }

    public static StandInServer start() throws IOException {
        return new StandInServer();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String apiUrl() {
        return url() + "/api";
    }

    /**
     * Holds the account: paid, it signs in; not paid, it is asked to pay.
     */
    public void putAccount(String id, String password, boolean paid) {
        accounts.put(id, new Account(password, paid));
    }

    private String api(String body) {
        JsonObject request;
        String method;
        JsonObject params;
        try {
            request = JsonParser.parseString(body).getAsJsonObject();
            method = request.get("method").getAsString();
            params = request.getAsJsonObject("params");
        } catch (RuntimeException e) {
            return error(10001, "The request can't be read");
        }
        String id = string(params, "client_id");
        Account account = id == null ? null : accounts.get(id);
        int version = params.has("version") ? params.get("version").getAsInt() : 0;
        switch (method) {
            case "1-1-2":
                if (id == null) {
                    return withApp(error(10016, "This device has no paid account"), version, false);
                }
                if (account == null || !account.password.equals(string(params, "password"))) {
                    return error(10015, "Wrong user id or password");
                }
                if (!account.paid) {
                    return withApp(error(10016, "The account is not paid"), version, false);
                }
                account.token = newToken(id);
                return login(id, account, version);
            case "1-1-3":
                if (account == null || !account.paid || account.token == null
                        || !account.token.equals(string(params, "token"))) {
                    return error(10016, "The account is not paid");
                }
                account.token = newToken(id);
                return heartbeat(account);
            case "1-1-6":
                if (account == null || !account.paid || !account.password.equals(string(params, "password"))) {
                    return error(10016, "The card was not accepted: the account is not paid");
                }
                return error(0, "Recharge successful");
            default:
                return error(10002, "Unknown method " + method);
        }
    }

    private String login(String id, Account account, int version) {
        JsonObject client = new JsonObject();
        client.addProperty("client_id", id);
        client.addProperty("password", account.password);
        client.addProperty("token", account.token);
        client.addProperty("expire_time", String.valueOf(expiry(account.token)));
        client.addProperty("duration", tokenSeconds / 86400 + " days");
        JsonArray hosts = new JsonArray();
        JsonObject host = new JsonObject();
        host.addProperty("url", url());
        hosts.add(host);
        JsonObject serverPart = new JsonObject();
        serverPart.add("hosts", hosts);
        serverPart.addProperty("api", "/api");
        serverPart.addProperty("vod", url() + "/vod/category");
        JsonObject data = new JsonObject();
        data.add("client", client);
        data.add("server", serverPart);
        JsonObject answer = JsonParser.parseString(error(0, "ok")).getAsJsonObject();
        answer.add("data", data);
        return withApp(answer.toString(), version, true);
    }

    private String heartbeat(Account account) {
        JsonObject client = new JsonObject();
        client.addProperty("token", account.token);
        client.addProperty("time", System.currentTimeMillis() / 1000);
        JsonObject app = new JsonObject();
        JsonObject data = new JsonObject();
        data.add("client", client);
        data.add("app", app);
        JsonObject answer = JsonParser.parseString(error(0, "ok")).getAsJsonObject();
        answer.add("data", data);
        if (notice != null) {
            JsonObject item = new JsonObject();
            item.addProperty("time", String.valueOf(notice.hashCode() & 0x7fffffff));
            item.addProperty("txt", notice);
            JsonArray list = new JsonArray();
            list.add(item);
            JsonObject byTag = new JsonObject();
            byTag.add("vod", list);
            app.add("notice", byTag);
        }
        if (images != null) {
            JsonObject byTag = new JsonObject();
            byTag.add("vod", new Gson().toJsonTree(images));
            app.add("img", byTag);
        }
        return answer.toString();
    }

    /**
     * Adds a login answer's data.app: the contact and, when the caller's version is older than the
     * update, the update. Its URL is relative to the hosts a signed-in answer gives, whole otherwise.
     */
    private String withApp(String answerJson, int version, boolean relative) {
        JsonObject answer = JsonParser.parseString(answerJson).getAsJsonObject();
        JsonObject app = new JsonObject();
        app.addProperty("contact", "support@vod.example");
        if (version < UPDATE_VERSION) {
            JsonObject item = new JsonObject();
            item.addProperty("packagename", "com.hdvod.cr");
            item.addProperty("version", String.valueOf(UPDATE_VERSION));
            item.addProperty("url", (relative ? "" : url()) + "/update/update.apk");
            JsonArray upgrade = new JsonArray();
            upgrade.add(item);
            app.add("upgrade", upgrade);
        }
        JsonObject data = answer.has("data") ? answer.getAsJsonObject("data") : new JsonObject();
        data.add("app", app);
        answer.add("data", data);
        return answer.toString();
    }

    /**
     * Five '-' parts: the second is the expiry in seconds.
     */
    private String newToken(String id) {
        long expiry = System.currentTimeMillis() / 1000 + tokenSeconds;
        return id + "-" + expiry + "-" + UUID.randomUUID().toString().substring(0, 8) + "-vod-1";
    }

    private static long expiry(String token) {
        return Long.parseLong(token.split("-")[1]);
    }

    private static String error(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return answer.toString();
    }

    private static String string(JsonObject params, String name) {
        return params != null && params.has(name) && !params.get(name).isJsonNull() ? params.get(name).getAsString() : null;
    }

    private static String read(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("/stubs/" + name)) {
            return in.readAllBytes();
        }
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        send(exchange, code, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static final class Account {
        final String password;
        final boolean paid;
        volatile String token;

        Account(String password, boolean paid) {
            this.password = password;
            this.paid = paid;
        }
    }
}
