/*
 * Answers one HTTP request per connection: serve reads the request line, the headers and a body of
 * Content-Length bytes, logs the decoded request through box.hear, and sends back answer's text
 * with 200, or 404 where answer gives null. Calls under /room/ other than fan and present get code
 * 0 unless their roominfo, from the query or else the body, is RoomBox.ROOM. answer changes the
 * phone address, paused and original on the shared RoomBox, and after binding, toggles, moves,
 * deletes and orders it starts box.push on a new thread. Ordered songs come from the musicinfo
 * objects of the body through the flat-JSON patterns, their names passing through unhex. Media
 * URLs pushed to the TV are fetched on a thread of their own, from loopback hosts only, and only
 * their status and size are logged, the bytes being dropped.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the room server's HTTP side (part of {@link RoomBox}): on :8008 of the box's address
 * it answers the QR code's address with the room's config, binds the phone to the room
 * (/room/bind, /room/sdkinit, /room/unbind), takes the song and room commands (/song/*, barrage
 * /room/fan, gifts /room/present) and the media pushed to the TV (/Stb/sharemobile*, whose files
 * it fetches from the phone's media server). Replies are the JSON the app reads ("code":1).
 */
final class RoomHttp {
    private static final Pattern STRING = Pattern.compile("\"([^\"]+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    static final Pattern OBJECT = Pattern.compile("\\{[^{}]*\\}");

    private final RoomBox box;

    RoomHttp(RoomBox box) {
        this.box = box;
    }

    /** A JSON object of the pairs name, value, ... (numbers as they are, the rest as strings). */
    static String json(Object... pairs) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            b.append(i == 0 ? "" : ",").append('"').append(pairs[i]).append("\":");
            Object v = pairs[i + 1];
            if (v instanceof Number) {
                b.append(v);
            } else {
                b.append('"').append(String.valueOf(v).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            }
        }
        return b.append('}').toString();
    }

    /** The string fields of one flat JSON object. */
    static Map<String, String> fields(String json) {
        Map<String, String> m = new HashMap<>();
        Matcher x = STRING.matcher(json);
        while (x.find()) {
            m.put(x.group(1), x.group(2).replace("\\/", "/").replace("\\\"", "\"").replace("\\\\", "\\"));
        }
        return m;
    }

    /**
     * The app sends song and singer names as the hex of each character without padding, so two
     * ASCII characters and one CJK character may read alike: this takes the reading that scores
     * best, ASCII letters and CJK characters each scoring more next to their own kind.
     */
    static String unhex(String hex) {
        int n = hex.length();
        double[][] best = new double[n + 1][3];
        int[][] step = new int[n + 1][3];
        for (int i = n - 1; i >= 0; i--) {
            for (int prev = 0; prev < 3; prev++) {
                best[i][prev] = Double.NEGATIVE_INFINITY;
                for (int len = 2; len <= 4 && i + len <= n; len += 2) {
                    int c = hexValue(hex.substring(i, i + len));
                    int kind = len == 2 ? (c >= 0x20 && c < 0x7f ? (Character.isLetterOrDigit(c) || c == 0x20 ? 1 : 0) : -1)
                            : (c >= 0x3400 && c <= 0x9fff || c >= 0xff00 && c <= 0xffef ? 2 : -1);
                    if (kind < 0) {
                        continue;
                    }
                    double gain = (kind == 2 ? 3 : kind == 1 ? 1 : 0.5) + (kind > 0 && kind == prev ? 1 : 0);
                    if (gain + best[i + len][kind] > best[i][prev]) {
                        best[i][prev] = gain + best[i + len][kind];
                        step[i][prev] = len;
                    }
                }
            }
        }
        if (n % 2 != 0 || best[0][0] == Double.NEGATIVE_INFINITY) {
            return hex;
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0, prev = 0; i < n; ) {
            int len = step[i][prev];
            int c = hexValue(hex.substring(i, i + len));
            b.append((char) c);
            prev = len == 4 ? 2 : Character.isLetterOrDigit(c) || c == 0x20 ? 1 : 0;
            i += len;
        }
        return b.toString();
    }

    private static int hexValue(String s) {
        try {
            return Integer.parseInt(s, 16);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    void serve(Socket socket) throws IOException {
        try (Socket s = socket) {
            s.setSoTimeout(10000);
            InputStream in = s.getInputStream();
            String head = new String(RoomBox.readRequest(in), StandardCharsets.ISO_8859_1);
            String[] line = head.split("\r\n", 2)[0].split(" ");
            if (line.length < 2) {
                return;
            }
            int length = 0;
            for (String h : head.split("\r\n")) {
                if (h.toLowerCase().startsWith("content-length:")) {
                    length = RoomBox.number(h.substring(15), 0);
                }
            }
            String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
            String target = line[1];
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            Map<String, String> query = new HashMap<>();
            if (q >= 0) {
                for (String pair : target.substring(q + 1).split("&")) {
                    String[] nv = pair.split("=", 2);
                    query.put(URLDecoder.decode(nv[0], "UTF-8"), nv.length < 2 ? "" : URLDecoder.decode(nv[1], "UTF-8"));
                }
            }
            box.hear(line[0] + " " + URLDecoder.decode(target, "UTF-8") + (body.isEmpty() ? "" : " " + body));
            String reply = answer(path, query, body);
            byte[] data = (reply == null ? "not found" : reply).getBytes(StandardCharsets.UTF_8);
            OutputStream out = s.getOutputStream();
            out.write(((reply == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
                    + "\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: " + data.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(data);
            out.flush();
        }
    }

    private String answer(String path, Map<String, String> query, String body) {
        String ok = json("code", 1);
        String ip = box.address.getHostAddress();
        if (path.startsWith("/qr/")) {
            return json("code", 1, "roominfo", RoomBox.ROOM, "requesturl", "http://" + ip + ":8008", "tranip", ip);
        }
        if (path.startsWith("/room/") && !path.equals("/room/fan") && !path.equals("/room/present")
                && !RoomBox.ROOM.equals(roomOf(query, body))) {
            return json("code", 0);
        }
        switch (path) {
            case "/room/bind":
                return json("code", 1, "checkcode", Integer.toHexString(query.get("userid").hashCode()),
                        "ktvid", "1", "ktvname", "KTV", "roomname", RoomBox.ROOM_NAME);
            case "/room/sdkinit":
                synchronized (box) {
                    box.phone = new InetSocketAddress(query.get("ip"), RoomBox.number(query.get("port"), 0));
                    box.charset = "gbk";
                }
                new Thread(box::push).start();
                return ok;
            case "/room/unbind":
                box.phone = null;
                return ok;
            case "/song/list":
                return "{\"code\":1,\"musicinfo\":" + box.songsJson(box.queue, false) + "}";
            case "/song/next":
                // no push: the phone drops the song itself once the skip is answered
                box.next();
                return ok;
            case "/song/ptoggle":
                synchronized (box) {
                    box.paused = !box.paused;
                }
                break;
            case "/song/ctoggle":
                synchronized (box) {
                    box.original = !box.original;
                }
                break;
            case "/song/listtop":
                box.move(RoomBox.number(query.get("mindex"), -1), 1);
                break;
            case "/song/del":
                box.delete(RoomBox.number(query.get("mindex"), -1));
                break;
            case "/song/vod":
            case "/song/insert": {
                Matcher m = OBJECT.matcher(body.substring(Math.max(0, body.indexOf("\"musicinfo\""))));
                while (m.find()) {
                    Map<String, String> f = fields(m.group());
                    if (f.containsKey("musicno")) {
                        box.order(new RoomBox.Song(f.get("musicno"), unhex(f.getOrDefault("musicname", "")),
                                unhex(f.getOrDefault("singername", ""))), path.equals("/song/insert"));
                    }
                }
                new Thread(box::push).start();
                return "{\"code\":1,\"faildata\":[]}";
            }
            case "/Stb/sharemobile":
            case "/Stb/sharemobilemv": {
                String urls = query.getOrDefault("urlstr", query.getOrDefault("picurl", ""));
                new Thread(() -> fetch(urls.split("\\|"))).start();
                return ok;
            }
            default:
                // /song/mvol, mmic, mtone, /room/fan, /room/present: heard, nothing else to keep
                return path.startsWith("/song/") || path.startsWith("/room/") ? ok : null;
        }
        new Thread(box::push).start();
        return ok;
    }

    private static String roomOf(Map<String, String> query, String body) {
        return query.containsKey("roominfo") ? query.get("roominfo") : fields(body).get("roominfo");
    }

    /** The box fetches pushed media from the phone, as its player would. */
    private void fetch(String[] urls) {
        for (String u : urls) {
            try {
                if (!InetAddress.getByName(new URL(u).getHost()).isLoopbackAddress()) {
                    box.hear("not fetched (not loopback) " + u);
                    continue;
                }
                HttpURLConnection c = (HttpURLConnection) new URL(u).openConnection();
                c.setConnectTimeout(5000);
                c.setReadTimeout(10000);
                try (InputStream in = c.getInputStream()) {
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    in.transferTo(b);
                    box.hear("fetched " + u + " " + c.getResponseCode() + " " + b.size());
                }
            } catch (IOException e) {
                box.hear("fetch failed " + u + " " + e);
            }
        }
    }
}
