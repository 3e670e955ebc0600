/*
 * Stand-in for the company, login and chat servers of the app com.valvozo.company_18835, for the
 * tests and the start (the real servers can't be had here). Plain JDK HTTP server, state in memory.
 *
 * Listens on 127.0.0.1:80 (www.vendor.example, api.portal.example, the companyServer hosts:
 * /company-client-api.jsp) and 127.0.0.1:8080 (login.portal.example, login.company.example:
 * /login/userlogin.do), and the chat push server on port 7681 (ChatServer); stubs/hosts maps those names
 * to 127.0.0.1 (-Djdk.net.hosts.file=stubs/hosts). The company path also serves /phoneclient/company-chat-api.jsp
 * (ChatActs), the uploaded attachments (/downloadFile.jsp, Uploads), the faces (/userFaceImage.jsp on
 * images.example, People), the seeded pictures (/picture.jsp on images.example, Pictures) and, on
 * api.portal.example, the plugin pages (/plugin/desc.jsp, /plugin/data.jsp, FileActs).
 * A request's `act` picks the public static method of that name, taking a Request and returning the
 * JSON reply, in LoginActs (login path) or CompanyActs (company path): adding an act = adding a method.
 */
package com.valvozo.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public final class StubServer {

    private static final List<HttpServer> servers = new ArrayList<>();
    private static ExecutorService pool;

    private StubServer() {
    }

    /** Loads the seed and starts listening; does nothing when already started. */
    public static synchronized void start() {
        if (pool != null) return;
        try {
            Store.load();
        } catch (JSONException e) {
            throw new IllegalStateException("bad seed.json: " + e.getMessage(), e);
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        try {
            HttpServer web = listen(80);
            web.createContext("/company-client-api.jsp", ex -> serve(ex, CompanyActs.class));
            web.createContext("/phone/productPrice.jsp", Pages::productPrice);
            web.createContext("/phone/customerCompanyInfo.jsp", Pages::customerCompanyInfo);
            web.createContext("/phone/aboutUs.jsp", Pages::aboutUs);
            // the upload address of the publish screen (the app's setting uploadServer): DynamicActs
            web.createContext("/okla/", ex -> serve(ex, DynamicActs.class));
            web.createContext("/phoneclient/company-chat-api.jsp", ex -> serve(ex, ChatActs.class));
            web.createContext("/downloadFile.jsp", Uploads::download);
            web.createContext("/plugin/desc.jsp", FileActs::pluginDesc);
            web.createContext("/plugin/data.jsp", FileActs::pluginData);
            web.createContext("/userFaceImage.jsp", People::serveFace);
            web.createContext("/picture.jsp", Pictures::serve);
            HttpServer login = listen(8080);
            login.createContext("/login/userlogin.do", ex -> serve(ex, LoginActs.class));
            ChatServer.listen(address());
        } catch (IOException e) {
            stop();
            throw new UncheckedIOException(e);
        }
        for (HttpServer s : servers) s.start();
    }

    /** Stops listening and forgets all state; a later start() begins again from the seed. */
    public static synchronized void stop() {
        ChatServer.shutdown();
        for (HttpServer s : servers) s.stop(0);
        servers.clear();
        if (pool != null) pool.shutdownNow();
        pool = null;
        Store.clear();
    }

    /** The crash reports received so far (act crashreport), oldest first. */
    public static List<JSONObject> crashReports() {
        synchronized (Store.class) {
            return new ArrayList<>(Store.crashReports);
        }
    }

    /** Copies of the items of a list (item_list's func) as stored now, oldest first. */
    public static List<JSONObject> items(String func) throws JSONException {
        synchronized (Store.class) {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject o : Items.list(func)) out.add(new JSONObject(o.toString()));
            return out;
        }
    }

    /** Adds an item to a list, as another user's action would (an id is given when it has none). */
    public static void addItem(String func, JSONObject item) throws JSONException {
        synchronized (Store.class) {
            Items.add(func, item);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stub server listening on 127.0.0.1:80, 127.0.0.1:8080 and ws 127.0.0.1:7681");
        Thread.currentThread().join();
    }

    /** 127.0.0.1, or the loopback address -Dstubserver.address names (where stubs/hosts points). */
    static InetAddress address() throws IOException {
        return InetAddress.getByName(System.getProperty("stubserver.address", "127.0.0.1"));
    }

    private static HttpServer listen(int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(address(), port), 0);
        s.setExecutor(pool);
        servers.add(s);
        return s;
    }

    private static void serve(HttpExchange ex, Class<?> acts) throws IOException {
        try {
            Request r = new Request(ex);
            Method m = actMethod(acts, r.get("act"));
            if (m == null) {
                System.err.println("stub server: no act '" + r.get("act") + "' on " + ex.getRequestURI());
                reply(ex, 404, "unknown act: " + r.get("act"));
                return;
            }
            JSONObject out;
            synchronized (Store.class) {
                try {
                    out = (JSONObject) m.invoke(null, r);
                } catch (InvocationTargetException e) {
                    if (!(e.getCause() instanceof Store.Expired)) throw e;
                    // The app's global rule: status -1 = login info expired, start again at login.
                    out = new JSONObject().put("status", -1).put("message", "登录信息已过期，请重新登录");
                }
            }
            reply(ex, 200, out.toString());
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static Method actMethod(Class<?> acts, String act) {
        if (act == null || act.isEmpty()) return null;
        try {
            Method m = acts.getMethod(act, Request.class);
            return Modifier.isStatic(m.getModifiers()) ? m : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", code == 200 ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    /** One request: method, host and the query and form-body parameters (body wins on a clash). */
    public static final class Request {
        public final String method;
        public final String host;
        private final Map<String, String> params = new LinkedHashMap<>();

        Request(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            host = ex.getRequestHeaders().getFirst("Host");
            parse(ex.getRequestURI().getRawQuery());
            if ("POST".equals(method)) parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        }

        private void parse(String s) {
            if (s == null) return;
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) continue;
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                String v = i < 0 ? "" : pair.substring(i + 1);
                params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        /** The names of the parameters sent. */
        public java.util.Set<String> names() {
            return params.keySet();
        }

        /** The parameter, or null when absent. */
        public String get(String name) {
            return params.get(name);
        }

        /** The parameter, or "" when absent. */
        public String str(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        /** The parameter as a number, or def when absent or not a number. */
        public long num(String name, long def) {
            try {
                return Long.parseLong(params.get(name).trim());
            } catch (Exception e) {
                return def;
            }
        }
    }
}
