/*
 * Plays the set-top box in ServiceBridge's standalone mode on loopback. A ServerSocket on 9013
 * takes login connections, and a DatagramSocket acts as the box's command port. setUp builds a
 * fresh singleton bridge with a loopback Wi-Fi address and binds both sockets. Each test builds a
 * Config with config(port), starts serve with the replies the box should give, and then configures
 * and starts the bridge. serve records each request's header block in requests, nextCommand reads
 * datagrams at the box and skips other prefixes, and received collects what the bridge's receiver
 * hands to the listener. tearDown stops and resets the bridge before closing the sockets.
 */
package com.pelmezo.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.protocol.message.MessageData;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The room box in standalone mode, played on loopback: it takes the login on TCP 9013 (the port
 * StbLocator names), reads commands on a UDP port and sends messages to the bridge's receiver.
 */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class ServiceBridgeTest {
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    /**
     * Header blocks read by the box, one per accepted connection, in the order they arrived.
     */
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private final BlockingQueue<MessageData> received = new LinkedBlockingQueue<>();
    /**
     * volatile because the listener writes it and the test thread reads it after polling received.
     */
    private volatile int receivedSession;
    private ServerSocket loginPort;
    private DatagramSocket box;
    private ServiceBridge bridge;

    @Before
    public void setUp() throws Exception {
        ServiceBridge.instance = null;
        bridge = ServiceBridge.getInstance(RuntimeEnvironment.getApplication());
        // The phone is on the box's Wi-Fi at 127.0.0.1.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(LOOPBACK);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // Port 0 picks a free port, which is passed as udpPort. Reads time out after 5 s, so a
        // command that never arrives fails the test instead of hanging it.
        box = new DatagramSocket(0, LOOPBACK);
        box.setSoTimeout(5000);
        loginPort = new ServerSocket();
        // Reuse is set before bind so each test can bind the fixed port 9013 again right after the
        // previous test closed it.
        loginPort.setReuseAddress(true);
        loginPort.bind(new InetSocketAddress(LOOPBACK, 9013));
    }

    @After
    public void tearDown() throws Exception {
        bridge.stop();
        bridge.reset();
        box.close();
        loginPort.close();
    }

    private ServiceBridge.Config config(int receiverPort) {
        ServiceBridge.Config config = new ServiceBridge.Config();
        config.serverType = ServiceBridge.ServerType.STB_STANDALONE;
        config.charset = "utf-8";
        config.transIp = config.roomIp = "127.0.0.1";
        config.udpPort = box.getLocalPort();
        // The bridge's own UDP receiver binds this port, and the box sends its messages there.
        config.receiverPort = receiverPort;
        config.userId = "u1";
        config.userDisplayName = "\u6b4c\u624b";
        config.userPicUrl = "http://pic";
        config.roomId = "r8";
        // Records the session the bridge passes, so it can be compared with getSessionId. Returns
        // add's result, which is true for this unbounded queue.
        config.commandListener = (session, data) -> {
            receivedSession = session;
            return received.add(data);
        };
        return config;
    }

    /** The box takes one connection per reply, records the request and answers little-endian ints. */
    private void serve(ServerSocket server, int[]... replies) {
        // Runs on its own thread because startServer waits for the reply. Each reply takes one
        // accepted connection, in order.
        new Thread(() -> {
            for (int[] reply : replies) {
                try (Socket s = server.accept()) {
                    Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8);
                    StringBuilder request = new StringBuilder();
                    // Reads one char at a time until the header block ends with a blank line, and
                    // only then writes the reply.
                    while (!request.toString().endsWith("\r\n\r\n")) {
                        request.append((char) in.read());
                    }
                    requests.add(request.toString());
                    OutputStream out = s.getOutputStream();
                    for (int v : reply) {
                        // Little-endian: v = 4096 (0x1000) goes out as the bytes 00 10 00 00.
                        out.write(new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)});
                    }
                } catch (Exception e) {
                    // An error on this thread does not fail the test by itself. It shows up as a
                    // missing request or a start that fails.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /** The next command that reaches the box with this prefix (heartbeats are skipped). */
    private String nextCommand(String prefix) throws Exception {
        // Skips datagrams with other prefixes until one matches. The box's timeout ends the wait
        // with SocketTimeoutException.
        while (true) {
            DatagramPacket p = new DatagramPacket(new byte[4096], 4096);
            box.receive(p);
            String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
            if (text.startsWith(prefix)) {
                return text;
            }
        }
    }

    private static int freeUdpPort() throws Exception {
        // Binds a throwaway socket only to learn a free port and closes it, so the bridge can bind
        // that port afterwards.
        try (DatagramSocket s = new DatagramSocket(0, LOOPBACK)) {
            return s.getLocalPort();
        }
    }

    @Test
    public void boxLogsInTakesSongsAndItsMessagesReachTheListener() throws Exception {
        int receiverPort = freeUdpPort();
        // Two ints, 1 and 1, form the login reply that lets the start succeed.
        // truncatedLoginReplyFailsTheStart sends only the first.
        serve(loginPort, new int[]{1, 1});
        assertTrue(bridge.configure(config(receiverPort)));
        assertTrue(bridge.startServer());
        assertEquals(4, bridge.getState());
        // The login is a header block of name:value lines: user id, nickname, picture URL and the
        // room id as LocalPath, ended by a blank line.
        assertEquals("LOGIN:\r\nID:u1\r\nNickName:\u6b4c\u624b\r\nPicURL:http://pic\r\nLocalPath:r8\r\n\r\n",
                requests.poll(5, TimeUnit.SECONDS));

        bridge.getCallbackAdapter().sendMessage("M123");
        // The song number goes to the box's UDP port as command 00, with the user id and ClientID
        // 0.
        assertEquals("00:nSongNo:M123 UserID:u1 ClientID:0", nextCommand("00:"));

        // A short datagram, malformed ones the receiver drops, then a long one.
        for (String text : new String[]{"07:\u6682\u505c", "no colon", "xx:1", ":5",
                "03:nIndex:1 nNewIndex:2 ClientID:0"}) {
            byte[] data = text.getBytes(StandardCharsets.UTF_8);
            box.send(new DatagramPacket(data, data.length, LOOPBACK, receiverPort));
        }
        // The three malformed texts never reach the listener, so the second poll gets the 03
        // message.
        MessageData first = received.poll(5, TimeUnit.SECONDS);
        assertEquals(7, first.type);
        assertEquals("\u6682\u505c", first.body);
        // The session passed to the listener is the bridge's current session id.
        assertEquals(bridge.getSessionId(), receivedSession);
        MessageData second = received.poll(5, TimeUnit.SECONDS);
        assertEquals(3, second.type);
        assertEquals("nIndex:1 nNewIndex:2 ClientID:0", second.body);

        // Leaving the room tells the box who left.
        bridge.stop();
        // 6 is the state expected after stop.
        assertEquals(6, bridge.getState());
        assertEquals("49:UserID:u1 ClientID:0", nextCommand("49:"));
        // Once stopped, no further message reaches the listener.
        assertNull(received.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void truncatedLoginReplyFailsTheStart() throws Exception {
        // Only one of the two ints arrives, so the login reply is cut short and startServer
        // returns false.
        serve(loginPort, new int[]{1});
        assertTrue(bridge.configure(config(freeUdpPort())));
        assertFalse(bridge.startServer());
        assertEquals(3, bridge.getState());
    }

    @Test
    public void aReceiverThatCannotBindEndsTheHeartbeat() throws Exception {
        // Holding taken keeps its port bound, so the login succeeds but the bridge's receiver
        // cannot bind, and the start fails.
        try (DatagramSocket taken = new DatagramSocket(0, LOOPBACK)) {
            serve(loginPort, new int[]{1, 1});
            assertTrue(bridge.configure(config(taken.getLocalPort())));
            assertFalse(bridge.startServer());
            assertEquals(3, bridge.getState());
            // stop is still called after the failed start, and the box must then hear the leave
            // command and nothing after it.
            bridge.stop();
            // The heartbeat ends: the box hears who left, then nothing more.
            box.setSoTimeout(4000);
            String last = null;
            // Reads datagrams for up to 12 s. A 4 s silence ends the loop by timeout, so reaching
            // fail means datagrams kept arriving for the whole 12 s.
            long end = System.currentTimeMillis() + 12000;
            try {
                while (System.currentTimeMillis() < end) {
                    DatagramPacket p = new DatagramPacket(new byte[4096], 4096);
                    box.receive(p);
                    last = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                }
                fail("the heartbeat goes on after the failed start");
            } catch (SocketTimeoutException quiet) {
            }
            // The leave command has to be the last datagram the box received.
            assertEquals("49:UserID:u1 ClientID:0", last);
        }
    }

    @Test
    public void boxUploadsARecordingWhereTheAppTellsIt() throws Exception {
        // A free loopback port with a backlog of 1. config.port sends the upload exchange here
        // instead of to the login port.
        try (ServerSocket uploadPort = new ServerSocket(0, 1, LOOPBACK)) {
            ServiceBridge.Config config = config(freeUdpPort());
            config.port = uploadPort.getLocalPort();
            assertTrue(bridge.configure(config));
            StringBuilder told = new StringBuilder();
            // Receives what the box reports about the recording, and supplies the addresses that
            // are sent back to the box.
            UdpListener uploader = new UdpListener() {
                public boolean onMessage(long duration, long size, String file, int type, String ip, String song) {
                    told.append(duration + " " + size + " " + file + " " + type + " " + ip + " " + song);
                    return true;
                }
                public String getUploadUrl() { return "http://up/b"; }
                public String getUploadPolicy() { return "policy=p"; }
                public String getEntryUrl() { return "http://e?x=1"; }
            };
            // status[0] receives the box's error code when handleEvent fails.
            int[] status = new int[1];
            // The box has the recording (180 s, 4096 bytes), then takes the addresses.
            serve(uploadPort, new int[]{1, 180, 4096}, new int[]{1});
            assertTrue(bridge.getCallbackAdapter().handleEvent(7, "rec.mp3", "Song", 2, uploader, status));
            // The first request names the id 7 that was given to handleEvent.
            assertEquals("RecordUpload:7\r\n\r\n", requests.poll(5, TimeUnit.SECONDS));
            // onMessage gets the duration and size from the box's reply, the file, type and song
            // from handleEvent, and the box's address.
            assertEquals("180 4096 rec.mp3 2 127.0.0.1 Song", told.toString());
            // The upload URL and policy are URL-encoded (':' as %3A, '/' as %2F, '=' as %3D),
            // while the entry URL is sent as it is.
            assertEquals("RecordURL:\r\nhttp%3A%2F%2Fup%2Fb\r\nURLPart2:policy%3Dp\r\nInsertDB_URL:http://e?x=1\r\n\r\n",
                    requests.poll(5, TimeUnit.SECONDS));

            // The box refuses with error code 1 (the file is missing), which the caller gets back.
            serve(uploadPort, new int[]{0, 1, 0});
            assertFalse(bridge.getCallbackAdapter().handleEvent(7, "rec.mp3", "Song", 2, uploader, status));
            // The second int of the refusal, 1, is what lands in status[0].
            assertEquals(1, status[0]);
        }
    }
}
