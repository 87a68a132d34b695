/*
 * Part of the stand-in for the app's REST server, which can't be had: one request, with its
 * decoded path, query, body and caller.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Call {
    final HttpExchange exchange;
    final String method;
    /** Decoded path segments: "/api/posts/k1" is {"api", "posts", "k1"}. */
    final String[] path;
    final Map<String, String> query = new HashMap<>();
    final byte[] body;
    /** The values that matched a route's "{...}" segments, in order. */
    final List<String> params = new ArrayList<>();
    private final Store store;

    Call(HttpExchange exchange, Store store) throws IOException {
        this.exchange = exchange;
        this.store = store;
        this.method = exchange.getRequestMethod().toUpperCase();
        String rawPath = exchange.getRequestURI().getRawPath();
        String trimmed = rawPath.replaceAll("^/+|/+$", "");
        String[] segments = trimmed.isEmpty() ? new String[0] : trimmed.split("/+");
        for (int i = 0; i < segments.length; i++) {
            // In a path "+" is itself; only the query takes it as a space.
            segments[i] = decode(segments[i].replace("+", "%2B"));
        }
        this.path = segments;
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                query.put(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        this.body = readAll(exchange.getRequestBody());
    }

    static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    String param(int index) {
        return params.get(index);
    }

    /** A query value, or null when it is absent or empty. */
    String query(String name) {
        String value = query.get(name);
        return value == null || value.isEmpty() ? null : value;
    }

    String requireQuery(String name) {
        String value = query(name);
        if (value == null) {
            throw Failure.badRequest("query parameter '" + name + "' is required");
        }
        return value;
    }

    int queryInt(String name, int fallback) {
        String value = query(name);
        return value == null ? fallback : Integer.parseInt(value.trim());
    }

    /** The body as a JSON object; a bodiless request gives an empty object. */
    JsonObject json() {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        JsonElement parsed = new JsonParser().parse(text);
        if (!parsed.isJsonObject()) {
            throw Failure.badRequest("a JSON object body is expected");
        }
        return parsed.getAsJsonObject();
    }

    /** The bearer token as sent, or null. */
    String bearer() {
        String authorization = header("Authorization");
        if (authorization == null || !authorization.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return null;
        }
        return authorization.substring(7).trim();
    }

    /**
     * The signed-in caller, or null. An unknown, expired or anonymous token reads as anonymous,
     * so public reads never fail on it.
     */
    Store.User caller() {
        Store.Token token = store.liveToken(bearer());
        return token == null || token.userId == null ? null : store.users.get(token.userId);
    }

    /** The signed-in caller; anything else is 401, which makes the app sign out locally. */
    Store.User user() {
        Store.User user = caller();
        if (user == null) {
            throw new Failure(401, 4010, bearer() == null ? "sign-in required"
                    : "the token is invalid, expired or not a user's");
        }
        return user;
    }
}
