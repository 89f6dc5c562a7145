package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

/**
 * Stand-in for the SDK's game server (not rebuilt): a small HTTP server on 127.0.0.1, at the
 * address that common.properties gives (pd_server_url). It answers {"code", "message", "data"}:
 * - POST /user/guest {"device_id": ...}: the guest account of that device, the same one for the
 *   same id (uid and token are hashes of it); code 1001 without a device id.
 * - POST /order/verify/{platform}/{appKey} {"receipt": Base64 of {"sign", "data", "version"}}:
 *   accepted when the receipt holds all three, else code 1002.
 * Start: mvn -B -q compile exec:java -Dexec.mainClass=sdkserver.SdkServer -Dexec.classpathScope=compile
 */
public class SdkServer {
    public static final int PORT = 18080;

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/user/guest", exchange -> answer(exchange, SdkServer::guestLogin));
        server.createContext("/order/verify/", exchange -> answer(exchange, SdkServer::verifyOrder));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("SDK server stand-in on 127.0.0.1:" + (args.length > 0 ? args[0] : PORT));
    }

    static JSONObject guestLogin(JSONObject body) throws Exception {
        String deviceId = body.optString("device_id");
        if (deviceId.isEmpty()) {
            return reply(1001, "device_id is required", null);
        }
        String hash = sha256(deviceId);
        return reply(0, "ok", new JSONObject().put("uid", "guest_" + hash.substring(0, 12)).put("token", sha256("token:" + hash)));
    }

    static JSONObject verifyOrder(JSONObject body) throws Exception {
        JSONObject receipt;
        try {
            receipt = new JSONObject(new String(Base64.getDecoder().decode(body.optString("receipt")), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return reply(1002, "receipt is not Base64 JSON", null);
        }
        for (String key : new String[]{"sign", "data", "version"}) {
            if (receipt.optString(key).isEmpty()) {
                return reply(1002, "receipt has no " + key, null);
            }
        }
        return reply(0, "ok", new JSONObject().put("data", receipt.getString("data")));
    }

    private static JSONObject reply(int code, String message, Object data) throws Exception {
        return new JSONObject().put("code", code).put("message", message).put("data", data == null ? JSONObject.NULL : data);
    }

    private static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private interface Route {
        JSONObject answer(JSONObject body) throws Exception;
    }

    private static void answer(HttpExchange exchange, Route route) throws IOException {
        String reply;
        try {
            reply = route.answer(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))).toString();
        } catch (Exception e) {
            reply = "{\"code\":1000,\"message\":\"bad request\",\"data\":null}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
