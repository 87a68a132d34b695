/*
 * Stand-in for the app's REST server (atkApiUrl, pictorApiUrl and webUrl in the manifest), which
 * can't be had. It keeps everything in memory, starting from stubserver/seed.json, and reads its
 * settings from stubserver/server.properties. Paths under /_stub/ are a control path for tests and
 * the README's tries only.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.Properties;
import java.util.concurrent.Executors;

/**
 * Starts the stand-in server and runs each request against the one in-memory {@link Store}.
 */
public final class ApiServer {

    private static HttpServer server;

    private ApiServer() {
    }

    /**
     * Runs the server in the foreground. The only argument, if any, is the port.
     */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : defaultPort();
        if (!start(port)) {
            System.err.println("stub server: port " + port + " is already in use");
            System.exit(1);
        }
        System.out.println("stub server: listening on http://127.0.0.1:" + port);
    }

    /** The port named in server.properties. */
    public static int defaultPort() {
        return Integer.parseInt(loadProperties().getProperty("port", "18639"));
    }

    /**
     * Starts the server on 127.0.0.1 unless it already runs. Returns false when the port was
     * already bound, which callers in other class loaders take to mean that it runs there.
     */
    public static synchronized boolean start(int port) {
        if (server != null) {
            return true;
        }
        try {
            HttpServer created = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            Store store = new Store("http://127.0.0.1:" + port, loadProperties());
            Endpoints endpoints = new Endpoints(store);
            created.createContext("/", exchange -> serve(store, endpoints, exchange));
            created.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "stub-server");
                thread.setDaemon(true);
                return thread;
            }));
            created.start();
            server = created;
            return true;
        } catch (BindException e) {
            return false;
        } catch (IOException e) {
            throw new IllegalStateException("stub server: cannot start on port " + port, e);
        }
    }

    static Properties loadProperties() {
        Properties properties = new Properties();
        try (InputStream in = ApiServer.class.getResourceAsStream("/stubserver/server.properties")) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return properties;
    }

    private static void serve(Store store, Endpoints endpoints, HttpExchange exchange) {
        Reply reply;
        try {
            Call call = new Call(exchange, store);
            synchronized (store) {
                reply = gate(store, call);
                if (reply == null) {
                    reply = Reply.of(endpoints.dispatch(call));
                }
            }
        } catch (Failure f) {
            reply = Reply.error(f.status, f.code, f.getMessage());
        } catch (JsonParseException | IllegalStateException | ClassCastException
                | UnsupportedOperationException | NumberFormatException e) {
            reply = Reply.error(400, 4000, "bad request: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, 5000, "server error: " + e);
        }
        if (store.log) {
            System.out.println("stub server: " + exchange.getRequestMethod() + " "
                    + exchange.getRequestURI() + " -> " + reply.status);
        }
        try {
            exchange.getResponseHeaders().putAll(reply.headers);
            if (reply.contentType != null) {
                exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            }
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (IOException e) {
            // The client went away; nothing to answer.
        } finally {
            exchange.close();
        }
    }

    /**
     * The app-version gate: a request whose X-ATK-Version is below the minimum gets 403 with
     * errorCode 4030101. Requests without the header and the control path are not gated.
     */
    private static Reply gate(Store store, Call call) {
        String version = call.header("X-ATK-Version");
        if (version == null || call.path.length > 0 && call.path[0].equals("_stub")) {
            return null;
        }
        int number;
        try {
            number = Integer.parseInt(version.trim());
        } catch (NumberFormatException e) {
            number = 0;
        }
        if (number >= store.minVersion) {
            return null;
        }
        return Reply.error(403, 4030101, "app version " + version + " is no longer supported; "
                + "version " + store.minVersion + " or later is needed");
    }

    /** Builds an error body {"status","message","detail":{"errorCode"}}. */
    static JsonObject errorJson(int status, int code, String message) {
        JsonObject detail = new JsonObject();
        detail.addProperty("errorCode", code);
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        body.addProperty("message", message);
        body.add("detail", detail);
        return body;
    }

    /** A plain success body for calls whose answer the app does not read. */
    static JsonElement ok(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("status", 200);
        body.addProperty("message", message);
        return body;
    }
}
