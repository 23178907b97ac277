// Replacement for the SDK's pay server (the real one can't be had): serves the two paths that
// SdkServerApi posts to, on 127.0.0.1, answering the JSON that HttpTask reads.
package payserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * order keeps every field it is sent under a new order id; verify marks an order verified once,
 * and answers 1029 after that.
 */
public class PayServer {
    public final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    private final HttpServer server;

    /** Starts on 127.0.0.1 and the given port, 0 for any free one. */
    public PayServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject answer;
        if (path.equals("/api/v1/pay/google/order")) {
            answer = order(exchange.getRequestHeaders().getFirst("Authorization"), body(exchange));
        } else if (path.equals("/api/v1/pay/google/verify")) {
            answer = verify(body(exchange));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement body = JsonParser.parseReader(reader);
            return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private JsonObject order(String authorization, JsonObject body) {
        String token = authorization == null ? "" : authorization.replaceFirst("^Bearer", "").trim();
        if (token.isEmpty()) {
            return answer(1001, "no access token", null);
        }
        for (String field : new String[]{"product_id", "price", "currency"}) {
            if (text(body, field) == null) {
                return answer(1002, "missing " + field, null);
            }
        }
        String orderId = UUID.randomUUID().toString();
        orders.put(orderId, body);
        JsonObject data = new JsonObject();
        data.addProperty("order_id", orderId);
        data.addProperty("can_pay", true);
        return answer(1000, "ok", data);
    }

    private synchronized JsonObject verify(JsonObject body) {
        String orderId = text(body, "order_id");
        JsonObject order = orderId == null ? null : orders.get(orderId);
        if (order == null) {
            return answer(1003, "unknown order", null);
        }
        if (!order.get("product_id").getAsString().equals(text(body, "product_id"))) {
            return answer(1004, "product does not match the order", null);
        }
        if (order.has("verified")) {
            return answer(1029, "order already verified", null);
        }
        order.addProperty("verified", true);
        order.addProperty("token", text(body, "token"));
        return answer(1000, "ok", new JsonObject());
    }

    private static String text(JsonObject body, String field) {
        JsonElement value = body.get(field);
        return value == null || value.isJsonNull() || value.getAsString().isEmpty() ? null : value.getAsString();
    }

    private static JsonObject answer(int code, String msg, JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        if (data != null) {
            answer.add("data", data);
        }
        return answer;
    }

    public static void main(String[] args) throws IOException {
        PayServer payServer = new PayServer(Integer.parseInt(args[0]));
        System.out.println("pay server on http://127.0.0.1:" + payServer.getPort() + "/");
    }
}
