// Stand-in for the shop's server (no real one can be had): answers the app's services from in-memory state seeded from seed.json.
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * POST /appService.slrt?service=NAME with form parameters. A service answers JSON (200) or refuses (400, {"msg":…}).
 * Codes and mails it "sends" go to its log.
 */
public class Server {

    /** One service: the answer is a JSONObject, JSONArray or plain text. */
    public interface Service {
        Object handle(Map<String, String> p) throws Exception;
    }

    /** A refused request: the app shows the message. */
    public static class Refused extends Exception {
        public Refused(String msg) {
            super(msg);
        }
    }

    public final JSONObject seed;
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    /** Accounts by user id (the id the app keeps as its session id). */
    public final Map<String, JSONObject> users = Collections.synchronizedMap(new HashMap<String, JSONObject>());
    private final Map<String, JSONArray> tables = new HashMap<String, JSONArray>();
    private final Map<String, Service> services = new HashMap<String, Service>();
    private int lastId = 1000;
    private HttpServer http;

    public Server(JSONObject seed) {
        this.seed = seed;
        AccountServices.register(this);
        HomeServices.register(this);
        GoodsServices.register(this);
        OrderServices.register(this);
        AccountInfoServices.register(this);
        MineServices.register(this);
        MallServices.register(this);
    }

    public void add(String service, Service handler) {
        services.put(service, handler);
    }

    /** A named list of records kept by this server (orders, comments, …), made on first use. */
    public JSONArray table(String name) {
        JSONArray t = tables.get(name);
        if (t == null) {
            tables.put(name, t = new JSONArray());
        }
        return t;
    }

    /** The record of a seed list (or table) whose "id" is the given one, or null. */
    public JSONObject find(JSONArray list, String id) {
        for (int i = 0; i < list.length(); i++) {
            if (id != null && id.equals(list.optJSONObject(i).optString("id"))) {
                return list.optJSONObject(i);
            }
        }
        return null;
    }

    public synchronized String nextId() {
        return String.valueOf(++lastId);
    }

    public void log(String line) {
        log.add(line);
        System.out.println("[shop] " + line);
    }

    /** The account of the request's userId, or a refusal when nobody is logged in. */
    public JSONObject user(Map<String, String> p) throws Refused {
        JSONObject user = users.get(p.get("userId"));
        if (user == null) {
            throw new Refused("请先登录");
        }
        return user;
    }

    public static Server start(int port) throws Exception {
        File seedFile = new File(System.getProperty("shop.seed", "stubs/server/seed.json"));
        Server server = new Server(new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8)));
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::answer);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void answer(HttpExchange ex) throws java.io.IOException {
        Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
        Map<String, String> p = parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        String name = query.get("service");
        Service service = services.get(name);
        int status = 200;
        String body;
        try {
            if (service == null) {
                throw new Refused("unknown service " + name);
            }
            Object result;
            synchronized (this) {
                result = service.handle(p);
            }
            body = String.valueOf(result);
        } catch (Refused e) {
            status = 400;
            body = "{\"msg\":" + JSONObject.quote(e.getMessage()) + "}";
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = "{\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        log(name + " " + p + " -> " + status);
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static Map<String, String> parse(String form) throws java.io.UnsupportedEncodingException {
        Map<String, String> map = new HashMap<String, String>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("shop server on http://127.0.0.1:" + server.port() + "/appService.slrt?service=");
    }
}
