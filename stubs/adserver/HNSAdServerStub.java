// Stand-in for the ad server (http://adserver.example/v7/), which can't be had here: not the real
// service. It answers the SDK's two API calls for the SDK keys listed in sdk_keys.tsv beside this file.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HNSAdServerStub {

    /** The query strings that the server got, in order: "ns_channel_app.php?type=insert&…". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String[]> keys = new HashMap<>();
    private final HttpServer server;

    private HNSAdServerStub() throws IOException {
        List<String> lines = Files.readAllLines(Paths.get("stubs/adserver/sdk_keys.tsv"), StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size())) {
            String[] row = line.split("\t", -1);
            keys.put(row[0], row);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the server on a free port of 127.0.0.1 and points Java's http.proxyHost and
     * http.proxyPort at it, so that requests for adserver.example reach it.
     */
    public static HNSAdServerStub start() throws IOException {
        HNSAdServerStub stub = new HNSAdServerStub();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.server.getAddress().getPort()));
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(path.substring(path.lastIndexOf('/') + 1) + "?" + query);
        Map<String, String> params = new HashMap<>();
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String[] key = keys.get(params.get("sdk_key"));
        JSONObject head = new JSONObject();
        try {
            if (key == null) {
                head.put("msg", "fail");
            } else if (path.endsWith("/ns_channel_app.php") && "insert".equals(params.get("type"))) {
                head.put("msg", "sucess").put("sc_seq", key[1]).put("start_msg", key[2]).put("end_msg", key[3]);
            } else if (path.endsWith("/ns_display.php") && "get_display_freq".equals(params.get("type"))) {
                head.put("msg", "success").put("ns_display_freq", Integer.parseInt(key[4]))
                        .put("sc_seq", key[1]).put("ns_onoff_display", key[5]);
                if (!key[6].isEmpty()) head.put("ns_init_limit", Integer.parseInt(key[6]));
            } else {
                head.put("msg", "fail");
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = new JSONObject(Collections.singletonMap("head", new JSONArray().put(head))).toString()
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
