package standin;

import com.pelmezo.ktvdarenlib.util.Md5Utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the KTV room box, the room TV and the room server (a device that commands other
 * machines: not rebuilt). It plays their side of the app's four ways in, on loopback only, at the
 * address given (127.0.0.2 by default, so that its UDP 9013 and the phone's receiver 9013 on
 * 127.0.0.1 don't clash), on the ports that the app's code fixes:
 * <ul>
 * <li>room server (HTTP_SERVER): HTTP :8008 ({@link RoomHttp}: the QR address, /room/*, /song/*,
 * /Stb/sharemobile*) and UDP 2008;</li>
 * <li>standalone box (STB_STANDALONE): TCP 9013 (login, recording uploads) and UDP 9013;</li>
 * <li>room TV (TV_SERVER): TCP 9113 (standby medias) and UDP 9114;</li>
 * <li>N-server (ROOMIP codes): TCP 3233 and UDP 2008, announced to the phone's UDP 5150.</li>
 * </ul>
 * It keeps one room: its queue of ordered songs (the first one plays), the pause, track and record
 * switches and the recordings made while recording was on, and pushes them to the phone's receiver
 * ("NN:body" datagrams: 01 queue, 07 pause, 09 track, 29 record, 46 recordings). Whatever reaches it
 * is kept, in order, in {@link #heard()}. A song ordered by number alone is named as the song list
 * of {@link AppServer}'s data folder ({@code stb/songs}) names it, or by its number if not there.
 * <p>Run: {@code java -cp target/classes standin.RoomBox [address]}.
 */
public final class RoomBox {
    /** where the phone listens under the start (AppHost gives it this Wi-Fi address) */
    static final String PHONE = "127.0.0.1";
    static final String ROOM = "R1";
    static final String ROOM_NAME = "Room 1";

    /** A song in the queue, or a recording of one (file, length and upload state). */
    static final class Song {
        final String no;
        final String name;
        final String singer;
        long started;
        String file;
        int seconds;
        int state = 101;

        Song(String no, String name, String singer) {
            this.no = no;
            this.name = name == null || name.isEmpty() ? no : name;
            this.singer = singer == null ? "" : singer;
        }
    }

    private static RoomBox running;

    /** The song of this number, with its name and singer from the data folder's song list. */
    static Song song(String no) {
        try {
            Matcher m = RoomHttp.OBJECT.matcher(new String(Files.readAllBytes(Paths.get(
                    System.getProperty("appserver.data", "stubs/standin/appserver"), "stb", "songs")), StandardCharsets.UTF_8));
            while (m.find()) {
                Map<String, String> f = RoomHttp.fields(m.group());
                if (f.getOrDefault("music_no", "").equals(no)) {
                    return new Song(no, f.get("music_name"), f.get("singer"));
                }
            }
        } catch (IOException e) {
            // no song list: the number names it
        }
        return new Song(no, null, null);
    }

    final InetAddress address;
    final List<Song> queue = new ArrayList<>();
    final List<Song> recordings = new ArrayList<>();
    boolean paused;
    boolean original;
    boolean recording;
    /** the phone's receiver and its charset (gbk for the room server, utf-8 for the box and TV) */
    InetSocketAddress phone;
    String charset = "utf-8";
    private Song uploading;
    private final Map<String, Integer> mediaIds = new HashMap<>();
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());
    private final List<Closeable> sockets = new ArrayList<>();
    private DatagramSocket pushSocket;
    private volatile boolean open = true;

    private RoomBox(InetAddress address) {
        this.address = address;
    }

    /** Starts the box at this loopback address (stopping one that runs). */
    public static synchronized RoomBox start(String host) throws IOException {
        stop();
        InetAddress address = InetAddress.getByName(host);
        if (!address.isLoopbackAddress()) {
            throw new IllegalArgumentException("loopback only: " + host);
        }
        RoomBox box = new RoomBox(address);
        try {
            box.open();
        } catch (IOException e) {
            box.close();
            throw e;
        }
        return running = box;
    }

    /** Stops the running box, closing all its sockets. */
    public static synchronized void stop() {
        if (running != null) {
            running.close();
            running = null;
        }
    }

    public static void main(String[] args) throws Exception {
        RoomBox box = start(args.length > 0 ? args[0] : "127.0.0.2");
        String ip = box.address.getHostAddress();
        System.out.println("room box on " + ip + ": HTTP 8008, TCP/UDP 9013, TCP 9113, UDP 9114, TCP 3233, UDP 2008");
        System.out.println("QR texts:\n  " + ip + "&KTV\n  TVIP|" + ip + "|9113|KTV\n  ROOMIP|" + ip
                + "\n  " + roomQr(ip));
        Runtime.getRuntime().addShutdownHook(new Thread(RoomBox::stop));
        Thread.currentThread().join();
    }

    /**
     * The room server's QR text: its room code is the DES hex (CBC, PKCS5, the key as IV, as the
     * app's DesCipher.decryptHex reads it) of "x&address&Wi-Fi&password&x" under the key that the
     * app derives from the native key, empty under the native stand-ins: MD5 upper-cased, 8 chars.
     */
    static String roomQr(String ip) throws GeneralSecurityException {
        byte[] key = Md5Utils.md5Hex("", "UTF-8").toUpperCase().substring(0, 8).getBytes(StandardCharsets.UTF_8);
        Cipher des = Cipher.getInstance("DES/CBC/PKCS5Padding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(key));
        StringBuilder qr = new StringBuilder("http://" + ip + ":8008/qr/");
        for (byte b : des.doFinal(("x&" + ip + "&KTV&12345678&x").getBytes(StandardCharsets.UTF_8))) {
            qr.append(String.format("%02X", b));
        }
        return qr.toString();
    }

    private void open() throws IOException {
        pushSocket = udp(9013, "utf-8", this::boxCommand);
        udp(9114, "utf-8", this::boxCommand);
        udp(2008, "gbk", this::roomCommand);
        tcp(9013, "utf-8", this::boxRequest);
        tcp(9113, "utf-8", this::tvRequest);
        tcp(3233, "gbk", this::serverRequest);
        RoomHttp http = new RoomHttp(this);
        ServerSocket web = server(8008);
        thread(() -> {
            while (open) {
                Socket s = web.accept();
                thread(() -> http.serve(s));
            }
        });
        DatagramSocket announcer = new DatagramSocket(new InetSocketAddress(address, 0));
        sockets.add(announcer);
        thread(() -> {
            // the N-server's announcement: LE int 1, then the byte sums of bytes 0-3 and 4-7
            byte[] hello = {1, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0};
            while (open) {
                announcer.send(new DatagramPacket(hello, hello.length, InetAddress.getByName(PHONE), 5150));
                Thread.sleep(1000);
            }
        });
    }

    private synchronized void close() {
        open = false;
        for (Closeable c : sockets) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** What reached the box so far, one entry a request or datagram, in order. */
    public List<String> heard() {
        synchronized (heard) {
            return new ArrayList<>(heard);
        }
    }

    /** The first thing heard that starts with this text, or null. */
    public String heard(String prefix) {
        for (String s : heard()) {
            if (s.startsWith(prefix)) {
                return s;
            }
        }
        return null;
    }

    /** The names of the songs in the queue, the playing one first. */
    public synchronized List<String> queue() {
        List<String> names = new ArrayList<>();
        for (Song s : queue) {
            names.add(s.name);
        }
        return names;
    }

    void hear(String text) {
        heard.add(text);
    }

    interface Task {
        void run() throws Exception;
    }

    private void thread(Task task) {
        Thread t = new Thread(() -> {
            try {
                task.run();
            } catch (Exception e) {
                if (open) {
                    e.printStackTrace();
                }
            }
        }, "RoomBox");
        t.setDaemon(true);
        t.start();
    }

    private ServerSocket server(int port) throws IOException {
        ServerSocket s = new ServerSocket();
        sockets.add(s);
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(address, port));
        return s;
    }

    private DatagramSocket udp(int port, String cs, BiConsumer<String, InetSocketAddress> handler) throws IOException {
        DatagramSocket s = new DatagramSocket(null);
        sockets.add(s);
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(address, port));
        thread(() -> {
            byte[] buf = new byte[4096];
            while (open) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                s.receive(p);
                handler.accept(new String(p.getData(), 0, p.getLength(), cs).trim(),
                        (InetSocketAddress) p.getSocketAddress());
            }
        });
        return s;
    }

    interface Replier {
        byte[] reply(String request) throws IOException;
    }

    /** One request a connection, ended by a blank line; the reply, then the box closes. */
    private void tcp(int port, String cs, Replier replier) throws IOException {
        ServerSocket server = server(port);
        thread(() -> {
            while (open) {
                Socket s = server.accept();
                thread(() -> {
                    try (Socket c = s) {
                        c.setSoTimeout(10000);
                        byte[] reply = replier.reply(new String(readRequest(c.getInputStream()), cs));
                        c.getOutputStream().write(reply);
                    }
                });
            }
        });
    }

    static byte[] readRequest(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int n = 0;
        for (int c; n < 4 && (c = in.read()) >= 0; ) {
            b.write(c);
            n = (c == '\r' || c == '\n') ? n + 1 : 0;
        }
        return b.toByteArray();
    }

    /** The value of "key:value" in a command: up to the line end, or the next space on one line. */
    static String field(String body, String key) {
        int i = body.indexOf(key + ":");
        if (i < 0) {
            return null;
        }
        i += key.length() + 1;
        int end = body.indexOf(body.contains("\r\n") ? "\r\n" : " ", i);
        return body.substring(i, end < 0 ? body.length() : end).trim();
    }

    static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    // ---- the room: queue, switches, recordings -------------------------------------------------

    synchronized void order(Song song, boolean next) {
        // a song inserted that waits in the queue moves up to the next place, as "03:" moves it
        for (int i = 1; next && i < queue.size(); i++) {
            if (queue.get(i).no.equals(song.no)) {
                move(i, 1);
                return;
            }
        }
        queue.add(next && !queue.isEmpty() ? 1 : queue.size(), song);
        if (queue.size() == 1) {
            song.started = System.currentTimeMillis();
        }
    }

    synchronized void move(int from, int to) {
        if (from >= 0 && from < queue.size() && to >= 0 && to < queue.size()) {
            queue.add(to, queue.remove(from));
        }
    }

    synchronized void delete(int index) {
        if (index >= 0 && index < queue.size()) {
            queue.remove(index);
        }
    }

    /** Ends the playing song; while recording is on, it becomes a recording. */
    synchronized void next() {
        if (queue.isEmpty()) {
            return;
        }
        Song done = queue.remove(0);
        if (recording) {
            done.seconds = (int) Math.max(1, (System.currentTimeMillis() - done.started) / 1000);
            done.file = "/record/" + done.no + "_" + (recordings.size() + 1) + ".mp3";
            recordings.add(done);
        }
        if (!queue.isEmpty()) {
            queue.get(0).started = System.currentTimeMillis();
        }
    }

    synchronized String songsJson(List<Song> songs, boolean records) {
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < songs.size(); i++) {
            Song s = songs.get(i);
            b.append(i == 0 ? "" : ",").append(RoomHttp.json("index", i, "musicno", s.no,
                    "musicname", s.name, "singername", s.singer));
            if (records) {
                b.setLength(b.length() - 1);
                b.append(',').append(RoomHttp.json("state", s.state, "filename", s.file).substring(1));
            }
        }
        return b.append(']').toString();
    }

    /** Tells the phone's receiver the queue, the switches and the recordings. */
    void push() {
        InetSocketAddress to = phone;
        if (to == null) {
            return;
        }
        String[] messages;
        synchronized (this) {
            messages = new String[] {"01:" + songsJson(queue, false), "07:Pause:" + (paused ? 1 : 0),
                    "09:Track:" + (original ? 1 : 0), "29:Record:" + (recording ? 1 : 0),
                    "46:" + songsJson(recordings, true)};
        }
        for (String m : messages) {
            try {
                byte[] data = m.getBytes(charset);
                pushSocket.send(new DatagramPacket(data, data.length, to));
            } catch (IOException e) {
                if (open) {
                    e.printStackTrace();
                }
            }
        }
    }

    // ---- the standalone box and the TV ---------------------------------------------------------

    /** A command datagram "NN:fields" from the phone (UDP 9013, TV 9114). */
    void boxCommand(String text, InetSocketAddress from) {
        hear(text);
        int colon = text.indexOf(':');
        int type = colon < 0 ? -1 : number(text.substring(0, colon), -1);
        String body = text.substring(colon + 1);
        synchronized (this) {
            phone = new InetSocketAddress(from.getAddress(), 9013);
            charset = "utf-8";
            switch (type) {
                case 0:
                    order(song(field(body, "nSongNo")), false);
                    break;
                case 1: // the phone registers and asks for the state
                    break;
                case 3: // the playing song keeps its place: a move to the top goes after it
                    move(number(field(body, "nIndex"), -1), Math.max(1, number(field(body, "nNewIndex"), -1)));
                    break;
                case 4:
                    delete(number(field(body, "nIndex"), -1));
                    break;
                case 5:
                    next();
                    break;
                case 7:
                    paused = "1".equals(field(body, "Pause"));
                    break;
                case 29:
                    recording = "1".equals(field(body, "Record"));
                    break;
                case 49:
                    phone = null;
                    return;
                default: // heartbeats, volume, tone, playback...: heard only
                    return;
            }
        }
        push();
    }

    static byte[] ints(int... values) {
        byte[] b = new byte[values.length * 4];
        for (int i = 0; i < values.length; i++) {
            putInt(b, i * 4, values[i]);
        }
        return b;
    }

    static void putInt(byte[] b, int at, int v) {
        for (int k = 0; k < 4; k++) {
            b[at + k] = (byte) (v >> (8 * k));
        }
    }

    static void putText(byte[] b, int at, int size, String text) {
        byte[] t = text.getBytes(Charset.forName("gbk"));
        System.arraycopy(t, 0, b, at, Math.min(t.length, size - 1));
    }

    /** TCP 9013: login, then a recording upload in two steps. */
    byte[] boxRequest(String request) {
        hear(request);
        if (request.startsWith("LOGIN:")) {
            return ints(1, 1);
        }
        synchronized (this) {
            if (request.startsWith("RecordUpload:")) {
                int index = number(request.substring("RecordUpload:".length()), -1);
                uploading = index >= 0 && index < recordings.size() ? recordings.get(index) : null;
                // refused: error 1, no such file
                return uploading == null ? ints(0, 1, 0) : ints(1, uploading.seconds, uploading.seconds * 16000);
            }
            if (request.startsWith("RecordURL:") && uploading != null) {
                uploading.state = 100;
                uploading = null;
                new Thread(this::push).start();
                return ints(1);
            }
        }
        return ints(0);
    }

    /** TCP 9113: the TV's standby medias (what it plays; its idle video when nothing is ordered), its recordings' uploads as the box's. */
    synchronized byte[] tvRequest(String request) {
        if (request.startsWith("Record")) {
            return boxRequest(request);
        }
        hear(request);
        List<Song> medias = queue.isEmpty() ? List.of(new Song("0", "\u5f85\u673a\u89c6\u9891", "")) : queue;
        byte[] b = new byte[4 + 78 * medias.size()];
        putInt(b, 0, medias.size());
        for (int i = 0; i < medias.size(); i++) {
            putText(b, 4 + 78 * i + 4, 16, medias.get(i).singer);
            putText(b, 4 + 78 * i + 36, 32, medias.get(i).name);
            putInt(b, 4 + 78 * i + 74, i);
        }
        return b;
    }

    // ---- the N-server and the room server's UDP ------------------------------------------------

    synchronized int mediaId(String serialNo) {
        return mediaIds.computeIfAbsent(serialNo, s -> mediaIds.size() + 1);
    }

    synchronized Song known(String serialNo) {
        for (List<Song> l : List.of(queue, recordings)) {
            for (Song s : l) {
                if (s.no.equals(serialNo)) {
                    return s;
                }
            }
        }
        return song(serialNo);
    }

    /** TCP 3233: the rooms, a room's ordered medias, a media by its number. */
    synchronized byte[] serverRequest(String request) {
        hear(request);
        if (request.startsWith("GET ROOM")) {
            byte[] b = new byte[4 + 96];
            putInt(b, 0, 1);
            putInt(b, 4, 1);
            putText(b, 8, 11, ROOM);
            putText(b, 19, 65, ROOM_NAME);
            putText(b, 84, 16, address.getHostAddress());
            return b;
        }
        if (request.startsWith("GetStandby_Medias")) {
            byte[] b = new byte[4 + 76 * queue.size()];
            putInt(b, 0, queue.size());
            for (int i = 0; i < queue.size(); i++) {
                putInt(b, 4 + 76 * i, mediaId(queue.get(i).no));
                putText(b, 4 + 76 * i + 6, 38, queue.get(i).name);
                putText(b, 4 + 76 * i + 44, 16, queue.get(i).singer);
            }
            return b;
        }
        String serial = field(request, "SerialNo");
        if (request.startsWith("Lookup_MediaBySerialNo") && serial != null && !serial.isEmpty()) {
            Song s = known(serial);
            byte[] b = new byte[4 + 92];
            putInt(b, 0, 1);
            putInt(b, 4, mediaId(serial));
            putText(b, 8, 10, serial);
            putText(b, 20, 32, s.name);
            putText(b, 60, 16, s.singer);
            return b;
        }
        return ints(0);
    }

    /** UDP 2008: a phone's login to the room ("43:") and songs ordered by shaking (" 0:"). */
    void roomCommand(String text, InetSocketAddress from) {
        hear(text);
        if (text.startsWith("0:")) {
            order(new Song(field(text, "pInMediaSerialNo"), field(text, "pInSongName"), field(text, "sSongerName1")), false);
        }
    }
}
