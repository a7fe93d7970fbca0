// Stand-in for the login and payment server that com.netease.mpay.GameApiClient talks to, for the web pages the
// client's WebViews load from it (register, payments, order, game-center pages) and for the Skrill payment page.
// A small com.sun.net.httpserver server on 127.0.0.1 and a free port; every answer is computed from the request
// and the state the server holds (devices and their keys, accounts, tokens, orders, payment sessions).
package com.netease.mpay.stub;

import com.netease.mpay.widget.ByteUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request's query and, for POST, its form body are merged into one parameter map, with body
 * values winning on duplicate keys, then dispatched by path segment; any ApiError becomes a JSON
 * body sent with its status. A client first registers a device to get an AES key and sends URS
 * login, guest login and logout parameters encrypted under it. Each login issues a token that
 * checkUser, outgoing, orderStatus and the order pages accept only together with the matching user
 * id. An order comes into being when its payments page is opened, and cancel moves it from unpaid
 * to failed.
 */
public class MpayServer {

    /** Root of the game API under the server ("mpay.baseUrl" = address + API_ROOT). */
    private static final String API_ROOT = "/mpay";
    /** Path of the Skrill payment page ("mpay.skrillUrl" = address + SKRILL_PATH). */
    private static final String SKRILL_PATH = "/skrill/app/payment.pl";
    /** How long a fetched game config stays valid. */
    private static final long CONFIG_VALIDITY_MS = 24L * 3600 * 1000;

    // login_type values of the client's entries
    static final int TYPE_URS = 1, TYPE_GUEST = 2, TYPE_FACEBOOK = 4, TYPE_GOOGLE = 5;
    // order status: unpaid, failed, paid
    static final int ORDER_UNPAID = 0, ORDER_FAILED = 1, ORDER_PAID = 4;

    private static MpayServer running;

    private final HttpServer http;
    private final String address;
    private volatile boolean offline;
    private final SecureRandom random = new SecureRandom();
    private int nextId = 10000;

    static class Device {
        String id, gameId;
        byte[] key;
    }

    static class Account {
        String id, name, passwordDigest, udid;
        int type;
        String extKey; // "facebook:<id>" or "google:<id>" once linked
    }

    static class Order {
        String accountId;
        int status;
    }

    private final Map<String, Device> devices = new HashMap<String, Device>();
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, Account> ursByName = new HashMap<String, Account>();
    private final Map<String, Account> guestsByUdid = new HashMap<String, Account>();
    private final Map<String, Account> external = new HashMap<String, Account>();
    private final Map<String, String> tokens = new HashMap<String, String>(); // token -> account id
    final Map<String, Order> orders = new HashMap<String, Order>();
    private final Map<String, Map<String, String>> paymentSessions = new HashMap<String, Map<String, String>>();

    /** An error answer: HTTP status and the {"code","reason"} body. */
    static class ApiError extends Exception {
        final int status, code;

        ApiError(int status, int code, String reason) {
            super(reason);
            this.status = status;
            this.code = code;
        }
    }

    /** Starts the server once (later calls return the running one) and points the client at it. */
    public static synchronized MpayServer start() {
        if (running == null) {
            try {
                running = new MpayServer();
            } catch (IOException e) {
                throw new IllegalStateException("cannot start the server stand-in", e);
            }
        }
        System.setProperty("mpay.baseUrl", running.baseUrl());
        System.setProperty("mpay.skrillUrl", running.address + SKRILL_PATH);
        return running;
    }

    private MpayServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        address = "http://127.0.0.1:" + http.getAddress().getPort();
        http.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "mpay-server");
                t.setDaemon(true);
                return t;
            }
        }));
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
    }

    public String baseUrl() {
        return address + API_ROOT;
    }

    /** Creates a URS account, as the register page does. */
    public synchronized void createAccount(String account, String password) {
        Account a = newAccount(TYPE_URS, account);
        a.passwordDigest = passwordDigest(password);
        ursByName.put(account, a);
    }

    /** While offline every connection is dropped unanswered, as by an unreachable server. */
    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    // ---------------------------------------------------------------- dispatch

    private void serve(HttpExchange exchange) throws IOException {
        try {
            if (offline) {
                return; // closed below without an answer
            }
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(method)) {
                params.putAll(parseForm(new String(readAll(exchange.getRequestBody()), "UTF-8")));
            }
            try {
                if (path.equals(SKRILL_PATH)) {
                    if ("POST".equals(method)) {
                        skrillSession(exchange, params);
                    } else {
                        sendHtml(exchange, 200, skrillPage(params.get("sid")));
                    }
                } else if (path.startsWith(API_ROOT + "/")) {
                    route(exchange, method, path.substring(API_ROOT.length()).split("/"), params);
                } else {
                    throw new ApiError(404, 1000, "no such page: " + path);
                }
            } catch (ApiError e) {
                JSONObject body = new JSONObject();
                body.put("code", e.code);
                body.put("reason", e.getMessage());
                send(exchange, e.status, "application/json", body.toString());
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** p = path under API_ROOT split on "/", p[0] is "". */
    private void route(HttpExchange exchange, String method, String[] p, Map<String, String> in)
            throws ApiError, JSONException, IOException {
        boolean post = "POST".equals(method);
        if (p.length == 2 && p[1].equals("register")) {
            if (post) {
                String command = registerSubmit(in);
                exchange.getResponseHeaders().add("Location", command);
                sendHtml(exchange, 302, redirect("Register", command));
            } else {
                sendHtml(exchange, 200, registerPage(in));
            }
            return;
        }
        if (p.length < 4 || !p[1].equals("games")) {
            throw new ApiError(404, 1000, "no such resource");
        }
        String game = p[2];
        JSONObject answer = null;
        if (p[3].equals("devices")) {
            if (p.length == 4 && post) {
                answer = registerDevice(game, in);
            } else if (p.length >= 6 && p[5].equals("users")) {
                Device device = device(game, p[4]);
                if (p.length == 6 && post) {
                    answer = loginUrs(decrypt(device, in));
                } else if (p.length == 7 && p[6].equals("by_guest") && post) {
                    answer = loginGuest(decrypt(device, in));
                } else if (p.length == 8 && p[6].equals("by_oauth") && post
                        && (p[7].equals("facebook") || p[7].equals("google"))) {
                    answer = loginExternal(p[7], in);
                } else if (p.length == 7 && !post) {
                    answer = checkUser(p[6], in);
                } else if (p.length == 8 && p[7].equals("logout") && post) {
                    answer = logout(p[6], decrypt(device, in));
                } else if (p.length == 9 && p[7].equals("outgoings") && !post) {
                    answer = outgoing(game, p[6], p[8], in);
                }
            }
        } else if (p[3].equals("config") && p.length == 4 && !post) {
            answer = config(game);
        } else if (p[3].equals("orders") && p.length >= 5) {
            if (p.length == 5 && p[4].endsWith(".json") && !post) {
                answer = orderStatus(p[4].substring(0, p[4].length() - 5), in);
            } else if (p.length == 5 && p[4].endsWith(".html")) {
                sendHtml(exchange, 200, orderPage(p[4].substring(0, p[4].length() - 5), in));
                return;
            } else if (p.length == 6 && p[5].equals("payments")) {
                sendHtml(exchange, 200, paymentsPage(game, p[4], in));
                return;
            } else if (p.length == 6 && p[5].equals("cancel") && post) {
                cancelOrder(exchange, game, p[4]);
                return;
            }
        } else if (p[3].equals("pages") && p.length == 5) {
            sendHtml(exchange, 200, page(p[4], in));
            return;
        }
        if (answer == null) {
            throw new ApiError(404, 1000, "no such resource");
        }
        send(exchange, 200, "application/json", answer.toString());
    }

    // ---------------------------------------------------------------- game API

    private synchronized JSONObject registerDevice(String game, Map<String, String> in)
            throws ApiError, JSONException {
        require(in, "version", "device_type", "system_name", "system_version", "resolution");
        Device d = new Device();
        d.id = "d" + (nextId++);
        d.gameId = game;
        d.key = randomBytes(16);
        devices.put(d.id, d);
        return wrap("device", new JSONObject().put("id", d.id)
                .put("urs_device_id", "urs-" + ByteUtils.encode(randomBytes(8))).put("key", ByteUtils.encode(d.key)));
    }

    private synchronized Device device(String game, String id) throws ApiError {
        Device d = devices.get(id);
        if (d == null || !d.gameId.equals(game)) {
            throw new ApiError(404, 1311, "device not registered");
        }
        return d;
    }

    /** The "params" field: encoded AES/ECB ciphertext of a JSON object under the device key. */
    private JSONObject decrypt(Device device, Map<String, String> in) throws ApiError {
        try {
            byte[] data = ByteUtils.decode(in.get("params"));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(device.key, "AES"));
            return new JSONObject(new String(cipher.doFinal(data), "UTF-8"));
        } catch (Exception e) {
            throw new ApiError(400, 1202, "params cannot be decrypted");
        }
    }

    private synchronized JSONObject loginUrs(JSONObject params)
            throws ApiError, JSONException {
        Account a = ursByName.get(params.optString("username"));
        if (a == null || !a.passwordDigest.equals(params.optString("password"))) {
            throw new ApiError(400, 1301, "wrong username or password");
        }
        return userAnswer(a, a.type, null);
    }

    private synchronized JSONObject loginGuest(JSONObject params)
            throws ApiError, JSONException {
        Account a;
        if (params.has("udid")) {
            a = guestsByUdid.get(params.getString("udid"));
            if (a == null) {
                throw new ApiError(404, 1312, "unknown guest");
            }
            if (a.extKey != null) {
                throw new ApiError(400, 1314, "guest account is bound to " + a.extKey);
            }
        } else {
            a = newAccount(TYPE_GUEST, null);
            a.udid = ByteUtils.encode(randomBytes(16));
            a.name = "guest" + a.id;
            guestsByUdid.put(a.udid, a);
        }
        JSONObject answer = userAnswer(a, TYPE_GUEST, null);
        answer.getJSONObject("user").put("udid", a.udid);
        return answer;
    }

    /** Login by a Facebook or Google account (E6), or binding a guest to it (E7, bind_user_id given). */
    private synchronized JSONObject loginExternal(String provider, Map<String, String> in)
            throws ApiError, JSONException {
        require(in, "ext_user_id", "ext_access_token");
        if (in.get("ext_access_token").length() == 0) {
            throw new ApiError(401, 1306, provider + " access token is not valid");
        }
        int type = provider.equals("facebook") ? TYPE_FACEBOOK : TYPE_GOOGLE;
        String key = provider + ":" + in.get("ext_user_id");
        Account linked = external.get(key);
        String bindUserId = in.get("bind_user_id");
        if (bindUserId == null) {
            if (linked == null) {
                linked = newAccount(type, in.get("ext_user_id"));
                linked.extKey = key;
                external.put(key, linked);
            }
            return userAnswer(linked, type, linked.type == TYPE_GUEST ? linked.id : null);
        }
        Account guest = accounts.get(bindUserId);
        if (guest == null || guest.type != TYPE_GUEST || !live(bindUserId, in.get("bind_token"))) {
            throw new ApiError(401, 1306, "bind token is not valid");
        }
        if ((linked != null && linked != guest) || (guest.extKey != null && !guest.extKey.equals(key))) {
            throw new ApiError(409, 1315, "account is already bound");
        }
        guest.extKey = key;
        guest.name = in.get("ext_user_id");
        external.put(key, guest);
        return userAnswer(guest, type, guest.id);
    }

    private synchronized JSONObject checkUser(String userId, Map<String, String> in)
            throws ApiError, JSONException {
        Account a = accounts.get(userId);
        if (a == null) {
            throw new ApiError(404, 1200, "unknown user");
        }
        if (!live(userId, in.get("token"))
                || (in.containsKey("username") && !in.get("username").equals(a.name))) {
            throw new ApiError(401, 1306, "token is not valid");
        }
        return wrap("user", new JSONObject().put("id", a.id).put("display_username", a.name));
    }

    private synchronized JSONObject logout(String userId, JSONObject params) throws ApiError {
        String token = params.optString("token");
        if (!live(userId, token)) {
            throw new ApiError(401, 1306, "token is not valid");
        }
        tokens.remove(token);
        return new JSONObject();
    }

    private synchronized JSONObject outgoing(String game, String userId, String name, Map<String, String> in)
            throws ApiError, JSONException {
        if (!live(userId, in.get("token"))) {
            throw new ApiError(401, 1306, "token is not valid");
        }
        Map<String, String> query = new LinkedHashMap<String, String>(in);
        query.remove("token");
        query.remove("cv");
        query.remove("lang");
        query.put("user_id", userId);
        String url = baseUrl() + "/games/" + game + "/pages/" + name + "?" + formatForm(query);
        return wrap("outgoing", new JSONObject().put("url", url));
    }

    private JSONObject config(String game) throws JSONException {
        String pages = baseUrl() + "/games/" + game + "/pages/";
        JSONObject modules = new JSONObject()
                .put("forum", new JSONObject().put("enabled", true).put("title", "Forum").put("url", pages + "forum"))
                .put("points", new JSONObject().put("enabled", true).put("rule_url", pages + "points_rules")
                        .put("guest_rule_url", pages + "points_guest_rules"))
                .put("share", on()).put("mall", on()).put("task", on()).put("gamecenter", on())
                .put("deposit", on())
                .put("login.guest", on()).put("login.facebook", on()).put("login.google", on())
                .put("register.mobile", new JSONObject().put("enabled", false))
                .put("register.urs", new JSONObject().put("url", baseUrl() + "/register"));
        JSONObject payments = new JSONObject()
                .put("paymentwall", on().put("hot", true))
                .put("skrill", on().put("hot", false));
        JSONObject config = new JSONObject()
                .put("expire_time", System.currentTimeMillis() + CONFIG_VALIDITY_MS)
                .put("modules", modules).put("payments", payments).put("updates", new JSONObject());
        return wrap("game", new JSONObject().put("id", game).put("config", config));
    }

    private synchronized JSONObject orderStatus(String orderId, Map<String, String> in)
            throws ApiError, JSONException {
        String userId = in.get("id");
        if (!live(userId, in.get("token"))) {
            throw new ApiError(401, 1306, "token is not valid");
        }
        Order order = orders.get(orderId);
        if (order == null || (order.accountId != null && !order.accountId.equals(userId))) {
            throw new ApiError(404, 1401, "order not found");
        }
        order.accountId = userId;
        return wrap("order", new JSONObject().put("id", orderId).put("status", order.status));
    }

    // ---------------------------------------------------------------- Skrill

    private synchronized void skrillSession(HttpExchange exchange, Map<String, String> in)
            throws ApiError, IOException {
        if (isEmpty(in.get("pay_to_email")) || isEmpty(in.get("amount"))) {
            throw new ApiError(400, 1100, "pay_to_email and amount are required");
        }
        String sid = ByteUtils.encode(randomBytes(16));
        paymentSessions.put(sid, new LinkedHashMap<String, String>(in));
        exchange.getResponseHeaders().add("Set-Cookie", "SESSION_ID=" + sid + "; path=/");
        send(exchange, 200, "text/plain", sid);
    }

    private synchronized String skrillPage(String sid) {
        Map<String, String> session = sid == null ? null : paymentSessions.get(sid);
        if (session == null) {
            return html("Payment", "<p>Unknown payment session.</p>");
        }
        return html("Payment", "<p>Pay " + esc(session.get("amount")) + " " + esc(session.get("currency"))
                + " to " + esc(session.get("pay_to_email")) + "</p><p>" + esc(session.get("detail1_description"))
                + " " + esc(session.get("detail1_text")) + "</p><p>" + esc(session.get("detail2_description"))
                + " " + esc(session.get("detail2_text")) + "</p>");
    }

    // ---------------------------------------------------------------- pages

    private String registerPage(Map<String, String> in) {
        return html("Register", "<form method=\"post\" action=\"" + baseUrl() + "/register\">"
                + "<input type=\"hidden\" name=\"game_id\" value=\"" + esc(in.get("game_id")) + "\"/>"
                + "<input type=\"hidden\" name=\"device_id\" value=\"" + esc(in.get("device_id")) + "\"/>"
                + "<input name=\"username\"/><input type=\"password\" name=\"password\"/>"
                + "<input type=\"submit\" value=\"Register\"/></form>");
    }

    /**
     * The register form's POST (username, password, game_id, device_id): creates the account, issues a token and
     * gives the client's oauth command, sent as a redirect.
     */
    private synchronized String registerSubmit(Map<String, String> in) {
        String command;
        Device d = devices.get(in.get("device_id"));
        String name = in.get("username");
        if (d == null || !d.gameId.equals(in.get("game_id"))) {
            command = "mpayjs://oauth/urs/failure?code=1311";
        } else if (isEmpty(name) || isEmpty(in.get("password"))) {
            command = "mpayjs://oauth/urs/failure?code=1100";
        } else if (ursByName.containsKey(name)) {
            command = "mpayjs://oauth/urs/failure?code=1313";
        } else {
            createAccount(name, in.get("password"));
            Account a = ursByName.get(name);
            Map<String, String> q = new LinkedHashMap<String, String>();
            q.put("id", a.id);
            q.put("token", issueToken(a));
            q.put("display_username", a.name);
            q.put("login_type", String.valueOf(TYPE_URS));
            command = "mpayjs://oauth/urs/success?" + formatForm(q);
        }
        return command;
    }

    /** The payment page of an order: creates the order unpaid for the user whose token it carries. */
    private synchronized String paymentsPage(String game, String orderId, Map<String, String> in) {
        String userId = in.get("id");
        if (!live(userId, in.get("token"))) {
            return redirect("Payment", "mpayjs://errors/error_id_token");
        }
        Order order = orders.get(orderId);
        if (order == null) {
            order = new Order();
            order.status = ORDER_UNPAID;
            orders.put(orderId, order);
        }
        order.accountId = userId;
        String orderUrl = orderUrl(game, orderId);
        return html("Payment", "<p>Order " + esc(orderId) + " by " + esc(in.get("pay_method")) + " in "
                + esc(in.get("currency")) + "</p>"
                + "<form method=\"post\" action=\"" + orderUrl + "/cancel\"><input type=\"submit\" value=\"Cancel\"/></form>"
                + "<a href=\"" + orderUrl + ".html\">Check result</a>");
    }

    private synchronized void cancelOrder(HttpExchange exchange, String game, String orderId) throws IOException {
        Order order = orders.get(orderId);
        if (order != null && order.status == ORDER_UNPAID) {
            order.status = ORDER_FAILED;
        }
        exchange.getResponseHeaders().add("Location", orderUrl(game, orderId) + ".html");
        send(exchange, 302, "text/plain", "");
    }

    /** The order result page; the bare URL (no query) is what the client reloads with the user's token. */
    private synchronized String orderPage(String orderId, Map<String, String> in) {
        Order order = orders.get(orderId);
        String userId = in.get("id");
        if (userId == null) {
            return html("Order", "<p>Checking order " + esc(orderId) + "...</p>");
        }
        if (order == null || !live(userId, in.get("token"))) {
            return html("Order", "<p>Order " + esc(orderId) + " not found.</p>");
        }
        String command = order.status == ORDER_PAID ? "mpayjs://pay/success"
                : order.status == ORDER_FAILED ? "mpayjs://pay/failure?redirect=2" : null;
        if (command == null) {
            return html("Order", "<p>Order " + esc(orderId) + " is not paid yet.</p>"
                    + "<a href=\"mpayjs://pay/unknown?redirect=2\">Close</a>");
        }
        return redirect("Order", command);
    }

    /** Pages named by the config and by the outgoing URLs (forum, mall, task, sharing, gamecenter, points). */
    private String page(String name, Map<String, String> in) {
        StringBuilder body = new StringBuilder("<h1>" + esc(name) + "</h1><ul>");
        for (Map.Entry<String, String> e : in.entrySet()) {
            body.append("<li>").append(esc(e.getKey())).append(" = ").append(esc(e.getValue())).append("</li>");
        }
        return html(name, body.append("</ul>").toString());
    }

    // ---------------------------------------------------------------- helpers

    private Account newAccount(int type, String name) {
        Account a = new Account();
        a.id = String.valueOf(nextId++);
        a.type = type;
        a.name = name;
        accounts.put(a.id, a);
        return a;
    }

    private String issueToken(Account a) {
        String token = ByteUtils.encode(randomBytes(16));
        tokens.put(token, a.id);
        return token;
    }

    /** Whether the token is live for the user. */
    private boolean live(String userId, String token) {
        return userId != null && userId.equals(tokens.get(token));
    }

    private String orderUrl(String game, String orderId) {
        return baseUrl() + "/games/" + game + "/orders/" + orderId;
    }

    private JSONObject userAnswer(Account a, int loginType, String bindUserId) throws JSONException {
        JSONObject user = new JSONObject().put("id", a.id).put("token", issueToken(a))
                .put("login_type", loginType).put("display_username", a.name);
        if (bindUserId != null) {
            user.put("bind_user_id", bindUserId);
        }
        return wrap("user", user);
    }

    /** The client sends the hex of the MD5 of the password's GBK bytes. */
    static String passwordDigest(String password) {
        try {
            return ByteUtils.encode(MessageDigest.getInstance("MD5").digest(password.getBytes("GBK")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void require(Map<String, String> in, String... names) throws ApiError {
        for (String name : names) {
            if (!in.containsKey(name)) {
                throw new ApiError(400, 1100, "missing parameter " + name);
            }
        }
    }

    private static JSONObject wrap(String name, JSONObject value) throws JSONException {
        return new JSONObject().put(name, value);
    }

    private static JSONObject on() throws JSONException {
        return new JSONObject().put("enabled", true);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private static Map<String, String> parseForm(String raw) throws UnsupportedEncodingException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (raw == null || raw.length() == 0) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    private static String formatForm(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : map.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><title>" + esc(title) + "</title></head><body>"
                + body + "</body></html>";
    }

    /** A page that sends the WebView on to the client command (script, or the link by hand). */
    private static String redirect(String title, String command) {
        return html(title, "<script>window.location.href=\"" + command + "\";</script><a href=\"" + esc(command)
                + "\">Continue</a>");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendHtml(HttpExchange exchange, int status, String html) throws IOException {
        send(exchange, status, "text/html; charset=utf-8", html);
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
