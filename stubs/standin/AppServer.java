// Stand-in for the app's own servers (V2 *.aspx XML services, V3 JSON API, room, family, IM, push,
// mic queue, upload and file hosts), which can't be had here. One HTTP server on loopback answers
// every request from a data folder: the file at the request's path, or, where the query or form
// has an "op", the file <path>/<op>; where that is a folder, the file (or folder, and so on) in it
// named after one of the request's parameters, "<name>=<value>" (a user's or a work's own reply, a
// list's page); a folder left after that answers with its file "index". The host is ignored. A
// request with no such file gets 404; a POST or upload gets the reply file of its path and op.
// stubs/hosts maps the hosts the app names to 127.0.0.1 (the JVM reads it through
// -Djdk.net.hosts.file); the data folder is stubs/standin/appserver unless the system property
// "appserver.data" names another. The IM host's recv hands a user's waiting messages out once.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class AppServer {
    /** The ports the app's URLs use: 80, and 9001 for the mic queue. */
    public static final int[] PORTS = {80, 9001};

    private static final List<HttpServer> servers = new ArrayList<>();
    /** The IM host's waiting messages (a user's file under recv/), each handed out once, as a queue. */
    private static final Set<File> delivered = ConcurrentHashMap.newKeySet();

    private AppServer() {
    }

    /** Serves the data folder on 127.0.0.1 at PORTS until stop() or the end of the JVM. */
    public static void main(String[] args) throws IOException {
        start();
    }

    public static synchronized void start() throws IOException {
        File data = new File(System.getProperty("appserver.data", "stubs/standin/appserver"));
        if (!data.isDirectory()) {
            throw new IOException("no data folder " + data.getAbsolutePath());
        }
        delivered.clear();
        for (int port : PORTS) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", exchange -> answer(exchange, data));
            server.start();
            servers.add(server);
        }
        System.out.println("appserver: " + data.getAbsolutePath() + " on 127.0.0.1:80, :9001");
    }

    public static synchronized void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
    }

    private static void answer(HttpExchange exchange, File data) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String params = exchange.getRequestURI().getRawQuery();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            params = (params == null ? "" : params + "&") + new String(body, StandardCharsets.UTF_8);
        }
        Map<String, String> pairs = decode(params);
        String op = pairs.get("op");
        File file = new File(data, path);
        if (op != null && file.isDirectory()) {
            file = new File(file, op);
        }
        for (Map.Entry<String, String> pair : pairs.entrySet()) {
            File narrowed = new File(file, pair.getKey() + "=" + pair.getValue());
            if (file.isDirectory() && narrowed.exists()) {
                file = narrowed;
            }
        }
        if (file.isDirectory()) {
            file = new File(file, "index"); // a folder's own reply (the root's, whose Date header the app reads)
        }
        if (path.startsWith("/recv") && file.isFile() && !delivered.add(file)) {
            file = new File(file.getParentFile(), "index"); // handed out already: none waits
        }
        boolean found = file.isFile() && file.getCanonicalPath().startsWith(data.getCanonicalPath());
        System.out.println("appserver: " + exchange.getRequestMethod() + " " + path + (op == null ? "" : " op=" + op) + " -> "
                + (found ? data.toPath().relativize(file.toPath()) : "404 " + params));
        byte[] reply = found ? Files.readAllBytes(file.toPath()) : "no reply file".getBytes(StandardCharsets.UTF_8);
        String mime = URLConnection.guessContentTypeFromName(file.getName());
        exchange.getResponseHeaders().set("Content-Type",
                found && mime != null ? mime : "text/plain; charset=utf-8");
        boolean head = "HEAD".equals(exchange.getRequestMethod()); // the length, without the body
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(reply.length));
        }
        exchange.sendResponseHeaders(found ? 200 : 404, reply.length == 0 || head ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(head ? new byte[0] : reply);
        }
    }

    /** "a=1&b=2" decoded, in order; the first of a repeated name counts. */
    private static Map<String, String> decode(String pairs) {
        Map<String, String> map = new LinkedHashMap<>();
        if (pairs != null) {
            for (String pair : pairs.split("&")) {
                String[] nv = pair.split("=", 2);
                if (nv.length == 2) {
                    map.putIfAbsent(URLDecoder.decode(nv[0], StandardCharsets.UTF_8),
                            URLDecoder.decode(nv[1], StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }
}
