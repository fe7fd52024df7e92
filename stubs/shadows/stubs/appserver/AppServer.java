/*
 * Stand-in for the game's app server, which is not in this repository: an HTTP server on
 * 127.0.0.1 (a free port) that turns an authorization code of the 360 SDK stand-in (the account
 * name, Base64 URL-safe) into a token, and a token into that account's id and name.
 */
package stubs.appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class AppServer implements Closeable {
    private final HttpServer mServer;
    private final Map<String, String> mAccountOfToken = new ConcurrentHashMap<>();
    private final Map<String, String> mIdOfAccount = new ConcurrentHashMap<>();

    public AppServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** The URL that DoSdkLogin takes as its param. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    @Override
    public void close() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        JSONObject answer = new JSONObject();
        int status = 200;
        String text;
        try {
            if ("get_token_by_code".equals(query.get("type"))) {
                String account = new String(Base64.getUrlDecoder().decode(query.getOrDefault("code", "")), StandardCharsets.UTF_8);
                String token = UUID.randomUUID().toString();
                mAccountOfToken.put(token, account);
                answer.put("access_token", token).put("expires_in", 36000);
            } else {
                String account = mAccountOfToken.get(query.getOrDefault("token", ""));
                if (!"get_userinfo_by_token".equals(query.get("type")) || account == null) {
                    throw new IllegalArgumentException("unknown request or token");
                }
                String id = mIdOfAccount.computeIfAbsent(account, a -> String.valueOf(100001 + mIdOfAccount.size()));
                answer.put("id", id).put("name", account);
            }
            text = answer.toString();
        } catch (Exception e) {
            status = 400;
            text = "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
