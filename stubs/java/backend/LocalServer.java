// Shared plumbing of the replacement servers that stand in for outside services (BackendServer,
// uberapi.UberApiServer): the JDK's HTTP server on a free loopback port, one request at a time.
package backend;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Executors;

public abstract class LocalServer implements HttpHandler {

    private final HttpServer server;
    protected final String url;

    protected LocalServer(String threadName) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, threadName);
            t.setDaemon(true);
            return t;
        }));
    }

    /** Called last in a subclass constructor, once its state is ready. */
    protected void serve() {
        server.start();
    }

    /** The address for the app's host setting: scheme, host and port, no trailing slash. */
    public String url() {
        return url;
    }

    public void stop() {
        server.stop(0);
    }

    protected abstract void route(HttpExchange ex) throws IOException;

    /** The JSON body of the answer to a request that broke the server. */
    protected abstract JSONObject failure(String message);

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            synchronized (this) {
                route(ex);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            json(ex, 500, failure(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    protected static void json(HttpExchange ex, int status, JSONObject o) throws IOException {
        send(ex, status, "application/json;charset=UTF-8", o.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /** An empty body is sent as none; a null type sets no Content-Type. */
    protected static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    protected static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** k=v pairs; values are not always encoded by the app, so a '+' stays a '+'. The first non-empty value wins. */
    protected static void parse(String s, Map<String, String> into) {
        if (s == null) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (empty(into.get(k))) {
                into.put(k, v);
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return s;
        }
    }

    protected static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
