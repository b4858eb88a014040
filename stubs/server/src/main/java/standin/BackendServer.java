// Stand-in for the app's backend: starts HTTPS (443), HTTP (80) and the socket.io call relay (3000).
package standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;

public final class BackendServer {

    /** One request as the handlers see it. */
    static final class Req {
        String method, host, path, lpath;
        Map<String, String> query = new LinkedHashMap<>();
        Map<String, String> headers = new LinkedHashMap<>();
        byte[] body;
        String text() { return new String(body, StandardCharsets.UTF_8); }
    }

    /** One reply. */
    static final class Resp {
        int status = 200;
        String type = "text/plain; charset=utf-8";
        byte[] body = new byte[0];
        String note = "";
        static Resp of(int status, String type, String text) { return of(status, type, text.getBytes(StandardCharsets.UTF_8)); }
        static Resp of(int status, String type, byte[] body) { Resp r = new Resp(); r.status = status; r.type = type; r.body = body; return r; }
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        String bind = "127.0.0.1", keystore = "stubs/server/keystore.p12", storepass = "changeit", seed = "stubs/server/seed.json";
        int https = 443, http = 80, relay = 3000;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--bind" -> bind = args[i + 1];
                case "--keystore" -> keystore = args[i + 1];
                case "--storepass" -> storepass = args[i + 1];
                case "--seed" -> seed = args[i + 1];
                case "--https-port" -> https = Integer.parseInt(args[i + 1]);
                case "--http-port" -> http = Integer.parseInt(args[i + 1]);
                case "--relay-port" -> relay = Integer.parseInt(args[i + 1]);
                default -> { System.err.println("unknown option " + args[i]); System.exit(2); }
            }
        }
        Store store = new Store(Path.of(seed));
        Media.generate(store);
        Api api = new Api(store);

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) { ks.load(in, storepass.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, storepass.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer tls = HttpsServer.create(new InetSocketAddress(bind, https), 50);
        tls.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer plain = HttpServer.create(new InetSocketAddress(bind, http), 50);
        for (HttpServer srv : new HttpServer[]{tls, plain}) {
            srv.createContext("/", ex -> handle(api, ex));
            srv.setExecutor(Executors.newCachedThreadPool());
            srv.start();
        }
        startRelay(bind, relay);
        System.out.println("backend stand-in ready");
        System.out.flush();
    }

    private static void handle(Api api, HttpExchange ex) {
        long t0 = System.currentTimeMillis();
        Req q = new Req();
        Resp r;
        try {
            q.method = ex.getRequestMethod();
            String host = ex.getRequestHeaders().getFirst("Host");
            q.host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
            q.path = ex.getRequestURI().getPath();
            q.lpath = q.path.replaceAll("/+$", "").toLowerCase();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) for (String kv : raw.split("&")) {
                if (kv.isEmpty()) continue;
                int e = kv.indexOf('=');
                q.query.put(dec(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : dec(kv.substring(e + 1)));
            }
            ex.getRequestHeaders().forEach((k, v) -> q.headers.put(k.toLowerCase(), v.get(0)));
            q.body = ex.getRequestBody().readAllBytes();
            synchronized (Store.LOCK) { r = api.route(q); }
        } catch (Exception e) {
            e.printStackTrace();
            r = Resp.of(500, "text/plain; charset=utf-8", "server error: " + e);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
            if (r.body.length > 0) ex.getResponseBody().write(r.body);
        } catch (Exception e) {
            System.out.println("reply failed: " + e);
        } finally {
            ex.close();
        }
        System.out.println(Store.fmt("HH:mm:ss", t0) + " " + q.method + " " + q.host + q.path
                + (q.query.isEmpty() ? "" : "?" + q.query) + r.note + " -> " + r.status + " " + r.body.length + "B "
                + (System.currentTimeMillis() - t0) + "ms");
    }

    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    /** The call relay: "login" registers a socket under a user id, "sendmsg" forwards an object as "msg" to every socket of "to". */
    private static void startRelay(String bind, int port) {
        Configuration cfg = new Configuration();
        cfg.setHostname(bind);
        cfg.setPort(port);
        cfg.getSocketConfig().setReuseAddress(true);
        SocketIOServer srv = new SocketIOServer(cfg);
        Map<String, Set<SocketIOClient>> byUser = new ConcurrentHashMap<>();
        Map<java.util.UUID, String> userOf = new ConcurrentHashMap<>();
        srv.addEventListener("login", Object.class, (client, data, ack) -> {
            Map<String, Object> m = asMap(data);
            String id = m.containsKey("id") ? String.valueOf(m.get("id")) : String.valueOf(data);
            String old = userOf.put(client.getSessionId(), id);
            if (old != null && byUser.containsKey(old)) byUser.get(old).remove(client);
            byUser.computeIfAbsent(id, k -> new CopyOnWriteArraySet<>()).add(client);
            System.out.println("relay login " + id + " type=" + m.get("type") + " " + client.getSessionId());
        });
        srv.addEventListener("sendmsg", Object.class, (client, data, ack) -> {
            Map<String, Object> m = new LinkedHashMap<>(asMap(data));
            String from = userOf.get(client.getSessionId());
            m.put("from", from == null ? "" : from);
            String to = String.valueOf(m.get("to"));
            Set<SocketIOClient> targets = byUser.getOrDefault(to, Set.of());
            for (SocketIOClient c : targets) c.sendEvent("msg", m);
            System.out.println("relay sendmsg " + from + " -> " + to + " type=" + m.get("type") + " delivered=" + targets.size());
        });
        srv.addDisconnectListener(client -> {
            String id = userOf.remove(client.getSessionId());
            if (id != null && byUser.containsKey(id)) byUser.get(id).remove(client);
        });
        srv.start();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object data) {
        if (data instanceof Map) return (Map<String, Object>) data;
        if (data instanceof String str && str.trim().startsWith("{")) return new org.json.JSONObject(str).toMap();
        return Map.of();
    }
}
