/*
 * Runs a JDK HttpServer on the loopback address for Robolectric tests. The test fills answers by
 * path, the code under test sends requests to base(), and every request is recorded as a Call on a
 * queue that next() or poll() hands back in arrival order. The handler runs on the server's own
 * thread, which is why answers is a concurrent map, delay is volatile and calls is a blocking
 * queue a test thread can wait on. Volley replies reach callbacks only when the main looper runs,
 * which deliverUntil does; signedIn points the app's static configuration at the server before any
 * request.
 */
package com.pelmezo.ktvdarenlib.network;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.config.AppContextHolder;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** A server on loopback for the tests: answers each path with a set body (500 "fault" when none) and keeps the calls. */
public class LocalServer {
    /** One request the server got: method, path, and the query and form pairs, decoded. */
    public static class Call {
        public String method;
        public String path;
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> form = new HashMap<>();
        /** the request body as sent */
        public String body;
    }

    /**
     * Keyed by the decoded request path with its leading slash, e.g. "/AttentionService.aspx"; a
     * value goes out as a UTF-8 text body with status 200. The test thread writes it while the
     * server thread reads it.
     */
    public final Map<String, String> answers = new ConcurrentHashMap<>();
    /** Milliseconds each answer waits before it goes out, as on a slow network. */
    public volatile long delay;
    /**
     * Filled by the handler thread and drained by the test thread; it is unbounded, so recording
     * never blocks the handler.
     */
    private final BlockingQueue<Call> calls = new LinkedBlockingQueue<>();
    private final HttpServer server;

    /**
     * A server that the v3 service points at, with user 7 signed in (session "s-7") on device "d1";
     * stop it with NetworkManager.getInstance().release() and stop().
     */
    public static LocalServer signedIn() throws IOException {
        // The server is made first so that base() can report the port it was given.
        LocalServer server = new LocalServer();
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.appContext = app;
        ServerUrls.serviceV3Url = server.base();
        // Robolectric's device has no ANDROID_ID, so one is put in for the device id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "d1");
        NetworkManager.init();
        UserInfoEntity user = new UserInfoEntity();
        user.setUserid(7);
        user.setSession("s-7");
        user.setSkey("k");
        // 30 × 24 × 3600 = 2 592 000 seconds, thirty days; the refresh date below is also in
        // seconds since the epoch, so both share one unit.
        user.setSessionexpire(30 * 24 * 3600);
        user.setSessionRefreshDate(System.currentTimeMillis() / 1000);
        AccountManager.getInstance().saveAccount(app, user);
        return server;
    }

    public LocalServer() throws IOException {
        // Port 0 lets the system pick a free port, which base() then reports.
        this(0);
    }

    /** On this port of loopback (0: a free one), e.g. 80 for a host that the app names by address. */
    public LocalServer(int port) throws IOException {
        // Backlog 0 leaves the length of the pending-connection queue to the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // The context for "/" catches every path, so this one handler records and answers all
        // requests, on the thread that start() creates.
        server.createContext("/", exchange -> {
            Call call = new Call();
            call.method = exchange.getRequestMethod();
            call.path = exchange.getRequestURI().getPath();
            // The raw query keeps its percent escapes, so decode splits on the real & and = before
            // unescaping; decoding first would split a value holding an escaped &.
            decode(exchange.getRequestURI().getRawQuery(), call.query);
            call.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A body beginning with "{" is taken as JSON and kept only in body; any other body is
            // parsed as form pairs, and an empty one, as for a GET, adds none.
            if (!call.body.startsWith("{")) {
                decode(call.body, call.form);
            }
            // Recorded before the delay and the reply, so a test's next() sees the call while the
            // client is still waiting.
            calls.add(call);
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                // An interrupted sleep restores the interrupt flag and the answer goes out at
                // once.
                Thread.currentThread().interrupt();
            }
            String answer = answers.get(call.path);
            // With no answer for the path, the body is "fault" and the status below is 500.
            byte[] data = (answer == null ? "fault" : answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            // The length given is the UTF-8 byte count, not the character count, so multi-byte
            // text such as Chinese goes out whole.
            exchange.sendResponseHeaders(answer == null ? 500 : 200, data.length);
            exchange.getResponseBody().write(data);
            // Closing the exchange ends the reply; without it the client would keep waiting for
            // the body.
            exchange.close();
        });
        server.start();
    }

    /**
     * Splits on & and then on the first = only, so "a=b=c" gives a → "b=c" and "flag" gives flag →
     * "". Both sides are URL-decoded as UTF-8, so + becomes a space, and a repeated name keeps its
     * last value.
     */
    private static void decode(String pairs, Map<String, String> into) throws IOException {
        if (pairs == null || pairs.isEmpty()) {
            return;
        }
        for (String pair : pairs.split("&")) {
            String[] nv = pair.split("=", 2);
            into.put(URLDecoder.decode(nv[0], "UTF-8"), nv.length < 2 ? "" : URLDecoder.decode(nv[1], "UTF-8"));
        }
    }

    /** "http://127.0.0.1:port/" */
    public String base() {
        // Reads the port actually bound, so the address is right when the constructor was given 0.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Waits up to ten seconds for the next recorded call and gives null on timeout, so a test then
     * fails on the null rather than hanging.
     */
    public Call next() throws InterruptedException {
        return calls.poll(10, TimeUnit.SECONDS);
    }

    /** The next call already made, or null. */
    public Call poll() {
        return calls.poll();
    }

    /** Runs the main looper (where Volley delivers) until done holds, for at most ten seconds. */
    public static void deliverUntil(BooleanSupplier done) throws InterruptedException {
        // done is checked before each pass, and the 10 ms sleep between passes lets the server and
        // Volley threads make progress.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("nothing was delivered");
            }
            // idle() runs every task already due on the paused main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public void stop() {
        // Delay 0 stops at once, without waiting for exchanges still open.
        server.stop(0);
    }
}
