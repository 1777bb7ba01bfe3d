// Stand-in for the app's REST servers (proximity-model query, terminal lookup, auto-detect
// action), which can't be had here: a small HTTP server on 127.0.0.1. The device models and the
// terminals it knows come from its data file; the actions it receives are kept in memory.
//   GET  .../useIr?model=<model>                        {"result":bool}
//   GET  .../terminals/<url-encoded {"list":[{serviceName,id}]}>
//                                                       {"list":[{serviceName,id,name,type}]}
//   POST .../autoDetectAction  ap_id, user_id, mobileOS {"result":"true"|"false"}
package stubs.restserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RestServer implements Closeable {

    public static final String DEFAULT_DATA = "stubs/restserver/restserver-data.txt";

    private final Map<String, Boolean> models = new LinkedHashMap<>();
    private final Map<String, String[]> terminals = new LinkedHashMap<>();
    private final List<Map<String, String>> actions = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public RestServer(Path dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+", 5);
            if (f[0].equals("model")) models.put(f[1], Boolean.parseBoolean(f[2]));
            if (f[0].equals("terminal")) terminals.put(f[1] + "/" + f[2], new String[]{f[3], f[4]});
        }
    }

    public RestServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    /** Base address, such as http://127.0.0.1:40123 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** The auto-detect actions received so far, each as its form fields. */
    public List<Map<String, String>> actions() {
        return actions;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        JsonObject reply = new JsonObject();
        int status = 200;
        if (path.endsWith("/useIr")) {
            String model = query(exchange.getRequestURI().getRawQuery()).getOrDefault("model", "");
            reply.addProperty("result", models.getOrDefault(model, false));
        } else if (path.contains("/terminals/")) {
            String list = URLDecoder.decode(path.substring(path.lastIndexOf("/terminals/") + 11), StandardCharsets.UTF_8);
            JsonArray found = new JsonArray();
            for (JsonElement e : JsonParser.parseString(list).getAsJsonObject().getAsJsonArray("list")) {
                JsonObject asked = e.getAsJsonObject();
                String[] terminal = terminals.get(asked.get("serviceName").getAsString() + "/" + asked.get("id").getAsString());
                if (terminal == null) continue;
                JsonObject item = asked.deepCopy();
                item.addProperty("type", terminal[0]);
                item.addProperty("name", terminal[1]);
                found.add(item);
            }
            reply.add("list", found);
        } else if (path.endsWith("/autoDetectAction") && exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            actions.add(form);
            boolean known = terminals.containsKey("oterminal-2/" + form.get("ap_id"))
                    && !form.getOrDefault("user_id", "").isEmpty();
            reply.addProperty("result", Boolean.toString(known));
        } else {
            status = 404;
            reply.addProperty("result", false);
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }
}
