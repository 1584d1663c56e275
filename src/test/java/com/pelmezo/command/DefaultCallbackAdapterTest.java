/*
 * Drives ServiceBridge in HTTP-server mode against a com.sun HttpServer on loopback. setUp starts
 * the server with canned JSON answers keyed by request path, gives the bridge a loopback Wi-Fi
 * address and configures it to call that server. The server's handler parses each request into a
 * Call and queues it, and next(path) drains that queue up to the wanted path, so tests can check
 * requests in order and skip the rest. Messages pushed to the bridge's receiver reach the test
 * through the config's commandListener into received. HttpCallback outcomes land in outcomes only
 * once the main looper is idled.
 */
package com.pelmezo.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.protocol.message.MessageData;
import com.pelmezo.protocol.request.HttpRequest;
import com.pelmezo.protocol.response.DisplayInfo;
import com.sun.net.httpserver.HttpServer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The room reached through the HTTP server (a local one here): binding, the receiver the server
 * pushes to, and the commands the screens send.
 */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class DefaultCallbackAdapterTest {
    /** path, query pairs and body of one request the server got */
    static class Call {
        String path;
        /**
         * Filled from the raw query by splitting on & and on the first =, with each value
         * URL-decoded.
         */
        Map<String, String> query = new HashMap<>();
        String body;
    }

    /**
     * Response body for each request path. A path with no entry is answered 500 with an empty
     * body, which is how a test makes a call fail.
     */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * Every request in arrival order, added by the server's handler thread and drained by next.
     */
    private final BlockingQueue<Call> calls = new LinkedBlockingQueue<>();
    private final BlockingQueue<MessageData> received = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> outcomes = new LinkedBlockingQueue<>();
    private HttpServer server;
    private ServiceBridge bridge;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into requestUrl below. A
        // backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            Call call = new Call();
            call.path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            // getRawQuery is null when the URI has no query, so such a call keeps an empty query
            // map.
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] nv = pair.split("=", 2);
                call.query.put(nv[0], URLDecoder.decode(nv[1], "UTF-8"));
            }
            call.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            calls.add(call);
            String answer = answers.get(call.path);
            byte[] data = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells the exchange that no body follows. A 500 answer never has a
            // body, because a missing entry gives an empty array.
            exchange.sendResponseHeaders(answer == null ? 500 : 200, data.length == 0 ? -1 : data.length);
            exchange.getResponseBody().write(data);
            exchange.close();
        });
        server.start();
        // startServer needs both start-up calls to succeed. refusedBindFailsTheStart replaces the
        // bind answer with code 0.
        answers.put("/room/bind", "{\"code\":1,\"checkcode\":\"c9\",\"ktvname\":\"K1\"}");
        answers.put("/room/sdkinit", "{\"code\":1}");
        // Clears the singleton so that getInstance builds a fresh bridge for each test.
        ServiceBridge.instance = null;
        bridge = ServiceBridge.getInstance(RuntimeEnvironment.getApplication());
        // The phone is on the room's Wi-Fi at 127.0.0.1.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        ServiceBridge.Config config = new ServiceBridge.Config();
        config.serverType = ServiceBridge.ServerType.HTTP_SERVER;
        config.httpAppId = "app";
        config.httpAppSecret = "key";
        config.requestUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        config.roomInfo = "room 9";
        config.userId = "u1";
        config.userDisplayName = "\u6b4c\u624b A";
        // Every message the bridge's receiver accepts is queued for the test to poll.
        config.commandListener = (session, data) -> received.add(data);
        assertTrue(bridge.configure(config));
    }

    @After
    public void tearDown() {
        bridge.stop();
        bridge.reset();
        server.stop(0);
    }

    /**
     * Returns the first queued call with this path and drops any calls before it that have other
     * paths. Returns null if one poll waits 5 seconds with nothing arriving, so a call that never
     * comes shows up as a NullPointerException in the caller.
     */
    private Call next(String path) throws InterruptedException {
        Call call;
        do {
            call = calls.poll(5, TimeUnit.SECONDS);
        } while (call != null && !path.equals(call.path));
        return call;
    }

    @Test
    public void roomBindsPicksSongsAndTakesPushedMessages() throws Exception {
        assertTrue(bridge.startServer());
        // 4 is the state expected after a successful start. refusedBindFailsTheStart expects 3
        // after a refused one.
        assertEquals(4, bridge.getState());
        Call bind = next("/room/bind");
        assertEquals("\u6b4c\u624b A", bind.query.get("username"));
        assertEquals("room 9", bind.query.get("roominfo"));
        assertEquals("app", bind.query.get("appid"));
        // The binding keeps the ktvname field of the bind answer, K1.
        assertEquals("K1", bridge.getHttpBinding().getKtvName());

        // The server learns the receiver's port and pushes messages there.
        int port = Integer.parseInt(next("/room/sdkinit").query.get("port"));
        // The number before the colon becomes MessageData.type, so "05:list" reaches the listener
        // with type 5.
        byte[] push = "05:list".getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket s = new DatagramSocket()) {
            s.send(new DatagramPacket(push, push.length, InetAddress.getLoopbackAddress(), port));
        }
        assertEquals(5, received.poll(5, TimeUnit.SECONDS).type);

        // Picking a song posts it as JSON; the callback hears the outcome on the main thread.
        HttpRequest.HttpCallback callback = new HttpRequest.HttpCallback() {
            public void onResponse(String response) { outcomes.add("response " + response); }
            public void onSuccess() { outcomes.add("success"); }
            public void onFailure() { outcomes.add("failure"); }
        };
        List<DisplayInfo> songs = Collections.singletonList(new DisplayInfo() {
            public String getTitle() { return "\u6b4cA"; }
            public String getSubtitle() { return "B"; }
            public String getUrl() { return "M123"; }
        });
        answers.put("/song/vod", "{\"code\":1}");
        // get blocks for up to 5 seconds until the send finishes, so the request is already queued
        // when next reads it.
        bridge.getCallbackAdapter().sendBatch(songs, callback).get(5, TimeUnit.SECONDS);
        JSONObject vod = new JSONObject(next("/song/vod").body);
        assertEquals("u1", vod.getString("userid"));
        JSONObject song = vod.getJSONArray("musicinfo").getJSONObject(0);
        // The expected names are the hex of each character: 'A' is 0x41, so the title ends in 41,
        // and 'B' is 0x42, giving singername "42".
        assertEquals("6b4c41", song.getString("musicname"));
        assertEquals("42", song.getString("singername"));
        assertEquals("M123", song.getString("musicno"));
        // The callback is posted to the main looper, so outcomes stays empty until the looper is
        // idled. After that, onResponse comes before onSuccess.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("response {\"code\":1}", outcomes.poll());
        assertEquals("success", outcomes.poll());

        // With no answer for /song/vod the server replies 500. The callback then gets a null
        // response, followed by onFailure.
        answers.remove("/song/vod");
        bridge.getCallbackAdapter().sendBatch(songs, callback).get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("response null", outcomes.poll());
        assertEquals("failure", outcomes.poll());
    }

    @Test
    public void fanTextsCarryTheirSizeAndColor() throws Exception {
        assertTrue(bridge.startServer());
        // A cheer is white text of size 48.
        bridge.getCallbackAdapter().likeSong();
        // Only the first entry of the fan request's content array is checked.
        JSONObject content = new JSONObject(next("/room/fan").body).getJSONArray("content").getJSONObject(0);
        assertEquals(48, content.getInt("size"));
        assertEquals("#FFFFFF", content.getString("color"));
        // The barrage screen passes its color, then its font size.
        bridge.getCallbackAdapter().sendTimed("hi", 0xFF8000, 32);
        content = new JSONObject(next("/room/fan").body).getJSONArray("content").getJSONObject(0);
        assertEquals("hi", content.getString("txt"));
        assertEquals(32, content.getInt("size"));
        assertEquals("#FF8000", content.getString("color"));
    }

    @Test
    public void aPhoneWithoutAWifiAddressTellsTheServerNoZeroAddress() throws Exception {
        // A WifiInfo with no address set replaces the loopback one that setUp installed.
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(ShadowWifiInfo.newInstance());
        // The result of the start is not checked here. The test only checks the ip that sdkinit
        // reports.
        bridge.startServer();
        // Iterates the queue without waiting, so only the calls already queued when startServer
        // returns are checked.
        for (Call call : calls) {
            assertFalse("/room/sdkinit".equals(call.path) && "0.0.0.0".equals(call.query.get("ip")));
        }
    }

    @Test
    public void refusedBindFailsTheStart() throws Exception {
        answers.put("/room/bind", "{\"code\":0}");
        assertFalse(bridge.startServer());
        assertEquals(3, bridge.getState());
        // The bind is the only request. The 200 ms of silence afterwards shows that no sdkinit
        // call follows a refused bind.
        assertEquals("/room/bind", calls.poll(5, TimeUnit.SECONDS).path);
        assertNull(calls.poll(200, TimeUnit.MILLISECONDS));
    }
}
