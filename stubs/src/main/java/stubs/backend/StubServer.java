package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stub backend server: a small in-memory replacement for the server that com.mimelix.util.Api talks
 * to, listening on this machine's loopback address only. It registers devices (checking the signed
 * device JSON) and hands out tokens, keeps families, bindings, each device's rules, the config list,
 * reported bind/rule status, app lists and events, and the child's submitted policy. Every reply is
 * {"code": "0" or an error code, "msg": text, "data": ...} with the server's own Date header.
 * Parent-side calls (/parent/...) make families, set rules and config, and read a device back.
 */
public class StubServer {

    public static final int DEFAULT_PORT = 8123;
    /** The device JSON is signed as md5(SIGN_SALT + "&" + devId + "&" + time). */
    public static final String SIGN_SALT = "YOUR_SIGN_SALT";
    public static final int BIND_STATUS_BIND = 1;
    static final long TOKEN_LIFETIME = 7 * 24 * 3600;

    private final HttpServer server;
    /**
     * These maps hold all the state, so stopping the process loses every device, token, family and
     * policy.
     */
    private final Map<String, JsonObject> devices = new HashMap<>();   // did -> device
    private final Map<String, String> didByToken = new HashMap<>();
    private final Map<String, String> didByDevId = new HashMap<>();
    private final Map<String, JsonObject> families = new HashMap<>();  // fid -> family
    private final Map<String, JsonObject> policies = new HashMap<>();  // applyId -> policy
    private JsonArray config = new JsonArray();
    private int nextId = 1000;

    public StubServer(int port) throws IOException {
        // The server is bound to the loopback address, so only clients on this machine can
        // connect.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // No executor is set, so the HttpServer handles requests one at a time on its single
        // dispatch thread, and these plain maps are never touched concurrently.
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        stub.start();
    }

    public void start() {
        server.start();
        System.out.println("stub backend listening on " + baseUrl());
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject reply;
        try {
            JsonObject in = request(exchange);
            reply = route(exchange.getRequestURI().getPath(), in, exchange.getRequestHeaders().getFirst("token"));
        } catch (Exception e) {
            reply = fail("500", e.toString());
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // Every reply is sent with HTTP status 200, and success or failure shows only in its code
        // field.
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    /** The JSON body, if any, with the query parameters added as text. */
    private static JsonObject request(HttpExchange exchange) throws IOException {
        JsonObject in = new JsonObject();
        try (InputStream body = exchange.getRequestBody()) {
            String text = new String(body.readAllBytes(), StandardCharsets.UTF_8);
            if (!text.isBlank()) {
                in = JsonParser.parseString(text).getAsJsonObject();
            }
        }
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                in.addProperty(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return in;
    }

    private JsonObject route(String path, JsonObject in, String token) {
        switch (path) {
            case "/time":
                return ok(null);
            case "/device/register":
                return register(in);
            case "/parent/family":
                return createFamily(in);
            case "/parent/rules":
                return withDevice(in, device -> device.add("rules", in.getAsJsonArray("rules")));
            case "/parent/config":
                config = in.getAsJsonArray("list");
                return ok(config);
            case "/parent/device":
                return withDevice(in, device -> { });
            default:
                break;
        }
        // Calls not matched above need the token from /device/register. Registering again drops
        // the device's old token, so that token then fails with 401.
        JsonObject device = token == null ? null : devices.get(didByToken.get(token));
        if (device == null) {
            return fail("401", "token无效,请重新注册");
        }
        if (in.has("did") && !text(in, "did").equals(text(device, "did"))) {
            return fail("403", "did与token不符");
        }
        switch (path) {
            case "/config/list":
                return ok(config);
            case "/rules": {
                JsonObject rules = new JsonObject();
                rules.add("rules", device.get("rules"));
                return ok(rules);
            }
            case "/family/bind":
                return bind(device, in);
            case "/device/bindstatus":
                device.add("bindStatus", in.get("status"));
                if (in.has("apps") && in.get("apps").isJsonArray()) {
                    device.add("apps", in.get("apps"));
                }
                if (in.get("status").getAsInt() != BIND_STATUS_BIND) {
                    unbind(device);
                }
                return ok(null);
            case "/device/rulestatus":
                device.add("ruleStatus", in.get("status"));
                return ok(null);
            case "/device/event":
            case "/device/deviceevent":
                in.addProperty("type", path.substring("/device/".length()));
                in.addProperty("time", System.currentTimeMillis() / 1000);
                device.getAsJsonArray("events").add(in);
                return ok(null);
            case "/device/apps":
                device.add("apps", in.getAsJsonArray("apps"));
                return ok(null);
            case "/policy/submit":
                return submitPolicy(device, in);
            case "/policy/get": {
                JsonObject policy = policies.get(text(device, "applyId"));
                return policy == null ? fail("1", "暂无约定") : ok(policy);
            }
            case "/policy/cancel": {
                String applyId = text(in, "applyId");
                if (!applyId.equals(text(device, "applyId")) || policies.remove(applyId) == null) {
                    return fail("1", "约定不存在");
                }
                device.remove("applyId");
                return ok(null);
            }
            default:
                return fail("404", "unknown call " + path);
        }
    }

    private JsonObject register(JsonObject in) {
        String devId = text(in, "devId");
        if (devId.isEmpty()) {
            return fail("1", "设备ID为空");
        }
        if (!md5(SIGN_SALT + "&" + devId + "&" + text(in, "time")).equals(text(in, "sign"))) {
            return fail("2", "签名错误");
        }
        JsonObject device = devices.get(didByDevId.get(devId));
        if (device == null) {
            device = new JsonObject();
            device.addProperty("did", "D" + nextId++);
            device.addProperty("devId", devId);
            device.add("rules", new JsonArray());
            device.add("apps", new JsonArray());
            device.add("events", new JsonArray());
            devices.put(text(device, "did"), device);
            didByDevId.put(devId, text(device, "did"));
        }
        for (String key : new String[]{"model", "brand", "osType", "osVer"}) {
            device.add(key, in.get(key));
        }
        didByToken.remove(text(device, "token"));
        String token = UUID.randomUUID().toString();
        device.addProperty("token", token);
        didByToken.put(token, text(device, "did"));

        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("expire", System.currentTimeMillis() / 1000 + TOKEN_LIFETIME);
        data.addProperty("userId", text(device, "did"));
        return ok(data);
    }

    private JsonObject createFamily(JsonObject in) {
        JsonObject family = new JsonObject();
        int id = nextId++;
        family.addProperty("fid", "F" + id);
        family.addProperty("pid", "P" + id);
        family.addProperty("sign", md5(UUID.randomUUID().toString()).substring(0, 12));
        family.addProperty("childName", text(in, "childName"));
        family.addProperty("familyName", text(in, "familyName"));
        family.addProperty("qrcode", baseUrl() + "bind?fid=" + text(family, "fid") + "&pid="
                + text(family, "pid") + "&sign=" + text(family, "sign"));
        families.put(text(family, "fid"), family);
        System.out.println("family fid=" + text(family, "fid") + " pid=" + text(family, "pid")
                + " sign=" + text(family, "sign") + " child=" + text(family, "childName")
                + " family=" + text(family, "familyName") + " qrcode=" + text(family, "qrcode"));
        return ok(family);
    }

    private JsonObject bind(JsonObject device, JsonObject in) {
        JsonObject family = families.get(text(in, "fid"));
        if (family == null) {
            return fail("3", "家庭不存在");
        }
        if (!text(family, "pid").equals(text(in, "pid")) || !text(family, "sign").equals(text(in, "sign"))) {
            return fail("4", "二维码已失效");
        }
        device.addProperty("fid", text(family, "fid"));
        device.addProperty("pid", text(family, "pid"));
        device.addProperty("bindStatus", BIND_STATUS_BIND);
        JsonObject data = new JsonObject();
        for (String key : new String[]{"fid", "pid", "childName", "familyName"}) {
            data.add(key, family.get(key));
        }
        return ok(data);
    }

    private static void unbind(JsonObject device) {
        device.remove("fid");
        device.remove("pid");
    }

    private JsonObject submitPolicy(JsonObject device, JsonObject in) {
        JsonArray list = in.getAsJsonArray("list");
        if (list == null || list.size() == 0) {
            return fail("1", "约定内容为空");
        }
        policies.remove(text(device, "applyId"));
        for (int i = 0; i < list.size(); i++) {
            list.get(i).getAsJsonObject().addProperty("strategyId", i + 1);
        }
        JsonObject policy = new JsonObject();
        policy.addProperty("applyId", "A" + nextId++);
        policy.add("strategyList", list);
        policies.put(text(policy, "applyId"), policy);
        device.addProperty("applyId", text(policy, "applyId"));
        JsonObject data = new JsonObject();
        data.addProperty("applyId", text(policy, "applyId"));
        return ok(data);
    }

    private JsonObject withDevice(JsonObject in, java.util.function.Consumer<JsonObject> action) {
        JsonObject device = devices.get(text(in, "did"));
        if (device == null) {
            return fail("5", "设备不存在");
        }
        action.accept(device);
        return ok(device);
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject reply = fail("0", "success");
        reply.add("data", data);
        return reply;
    }

    private static JsonObject fail(String code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply;
    }

    private static String text(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
