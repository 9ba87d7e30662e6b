/*
 * Stand-in for the SDK's platform server (not part of this project, and not to be had here): a small
 * HTTP server on 127.0.0.1 whose answers are computed from each request. Not the real server's code.
 * It records the form parameters each path received, so a run or a test can read them.
 */
package com.lannoria.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlatformServer {
    private final HttpServer mServer;
    private final Map<String, List<Map<String, String>>> mRequests = new HashMap<>();

    private PlatformServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /**
     * Starts on a free port of 127.0.0.1 and points the app's setting (system property
     * zgsdk.host) at it.
     */
    public static PlatformServer start() throws IOException {
        return start(0);
    }

    public static PlatformServer start(int port) throws IOException {
        PlatformServer server = new PlatformServer(port);
        System.setProperty("zgsdk.host", server.getHost());
        return server;
    }

    public String getHost() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * The form parameters each request to that path carried, in order.
     */
    public synchronized List<Map<String, String>> requests(String path) {
        List<Map<String, String>> list = mRequests.get(path);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/", "");
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(read(exchange.getRequestBody())));
        synchronized (this) {
            mRequests.computeIfAbsent(path, k -> new ArrayList<>()).add(params);
        }
        String body;
        String type = "application/json; charset=utf-8";
        try {
            if (path.equals("micro/agreement/show")) {
                body = "<html><body><h1>" + params.get("protocol") + "</h1></body></html>";
                type = "text/html; charset=utf-8";
            } else {
                body = answer(path, params).toString();
            }
        } catch (JSONException e) {
            body = "{\"ret\":500,\"msg\":\"" + e.getMessage() + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JSONObject answer(String path, Map<String, String> params) throws JSONException {
        String userId = params.getOrDefault("userId", "");
        switch (path) {
            case "report":
            case "ad/report":
            case "pay/report":
            case "pay/notify":
                return ok().put("count", requests(path).size());
            case "sdk/init":
                return ok().put("payType", params.get("payType")).put("params", new JSONObject(params));
            case "plugin/init":
                return ok().put("data", new JSONObject().put("plugin", params.get("name")));
            case "user/login":
            case "user/bind":
                if (userId.isEmpty()) {
                    return refuse(1, "no such user");
                }
                return ok().put("userId", userId).put("token", "token-" + userId);
            case "user/cancellation":
                if (userId.isEmpty()) {
                    return refuse(2, "please log in first");
                }
                return ok().put("msg", "account " + userId + " cancelled");
            case "user/cancellation/tips":
                if (userId.isEmpty()) {
                    return ok();
                }
                return ok().put("tips1", "Cancel account " + userId + "?")
                        .put("tips2", "Account " + userId + " is cancelled.");
            case "user/realname":
                String idNumber = params.getOrDefault("idNumber", "");
                if (params.getOrDefault("name", "").isEmpty() || idNumber.length() != 18) {
                    return refuse(3, "invalid real-name info");
                }
                return ok().put("state", 1);
            case "pay/verify":
                if (params.getOrDefault("purchaseToken", "").isEmpty()) {
                    return refuse(4, "no purchase token");
                }
                return ok().put("status", "ok").put("purchaseState", "0")
                        .put("orderId", params.get("orderId"));
            default:
                return refuse(404, "unknown path " + path);
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("ret", 0).put("msg", "ok");
    }

    private static JSONObject refuse(int ret, String msg) throws JSONException {
        return new JSONObject().put("ret", ret).put("msg", msg);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }
}
