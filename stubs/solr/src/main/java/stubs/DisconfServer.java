/*
 * Stand-in for disconf's configuration server (not served by any registry): answers the three
 * GET calls disconf-client makes, serving the files of src/main/resources from memory, and takes
 * PUT /api/config/file?key=NAME to replace a file, then sets data on the ZooKeeper node of every
 * app that watches that file, so that disconf-client downloads it again and runs its callbacks.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.solr.common.cloud.SolrZkClient;

public class DisconfServer {

    static final String PREFIX = "/disconf";

    public static void start(int port, String zkHost, SolrZkClient zkClient, Path files) throws IOException {
        Map<String, byte[]> changed = new ConcurrentHashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/zoo/hosts", ex -> send(ex, value(zkHost)));
        server.createContext("/api/zoo/prefix", ex -> send(ex, value(PREFIX)));
        server.createContext("/api/config/file", ex -> {
            try {
                // Only the key parameter is read, so the app, version and env that disconf-client
                // sends with each download are ignored and every app gets the same file, unlike
                // disconf's real server, which keeps a separate file for each app, version and
                // environment.
                String key = query(ex).get("key");
                if ("PUT".equals(ex.getRequestMethod())) {
                    byte[] body = ex.getRequestBody().readAllBytes();
                    changed.put(key, body);
                    if (zkClient.exists(PREFIX, true)) {
                        for (String app : zkClient.getChildren(PREFIX, null, true)) {
                            String node = PREFIX + "/" + app + "/file/" + key;
                            if (zkClient.exists(node, true)) {
                                zkClient.setData(node, body, true);
                            }
                        }
                    }
                    send(ex, value("ok"));
                } else {
                    byte[] body = changed.get(key);
                    send(ex, body != null ? body : Files.readAllBytes(files.resolve(key)));
                }
            } catch (Exception e) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
            }
        });
        server.start();
    }

    static byte[] value(String value) {
        return ("{\"status\":1,\"message\":\"\",\"value\":\"" + value + "\"}").getBytes(StandardCharsets.UTF_8);
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> params = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    static void send(HttpExchange ex, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
