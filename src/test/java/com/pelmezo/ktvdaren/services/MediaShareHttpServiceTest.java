/*
 * Starts the media share service with its start action and talks raw HTTP/1.1 to port 8080 on
 * loopback, checking status codes, headers and bodies. ask() sends one request with no body and
 * reads until the server closes the connection, so every reply must end with a close. The served
 * file is a ten-byte temporary file holding 0123456789, so each byte's digit equals its offset and
 * ranges are easy to check. tearDown destroys the service so the next test can bind the port
 * again.
 */
package com.pelmezo.ktvdaren.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;

import com.pelmezo.ktvdaren.testing.AppTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** The phone's files shared to the room box over HTTP (port 8080, asked here on loopback). */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaShareHttpServiceTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private ServiceController<MediaShareHttpService> service;
    private String song;

    @Before
    public void setUp() throws Exception {
        File file = dir.newFile("song.mp3");
        Files.write(file.toPath(), "0123456789".getBytes(StandardCharsets.UTF_8));
        song = file.getPath();
        // The start action with startCommand opens the listening port before any test connects.
        service = Robolectric.buildService(MediaShareHttpService.class,
                new Intent("com.pelmezo.ktvdaren.action.start_http")).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    /** The whole reply of one request: status line, headers and body. */
    private static String ask(String requestLine, String... headers) throws IOException {
        // The request line uses a file's absolute path as its target, and no Host header is sent.
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 8080)) {
            StringBuilder sb = new StringBuilder(requestLine).append(" HTTP/1.1\r\n");
            for (String header : headers) {
                sb.append(header).append("\r\n");
            }
            socket.getOutputStream().write(sb.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
            // readAllBytes returns only when the server closes the socket.
            return new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String header(String reply, String name) {
        for (String line : reply.split("\r\n")) {
            // The first header line with this name wins, and null means the header is absent.
            if (line.startsWith(name + ": ")) {
                return line.substring(name.length() + 2);
            }
        }
        return null;
    }

    @Test
    public void startServesAPhoneFileAndStopClosesThePort() throws Exception {
        String reply = ask("GET " + song);
        assertTrue(reply, reply.startsWith("HTTP/1.1 200 OK"));
        assertEquals("audio/mpeg", header(reply, "Content-Type"));
        assertEquals("bytes", header(reply, "Accept-Ranges"));
        // The body follows the blank line that ends the headers.
        assertTrue(reply.endsWith("\r\n\r\n0123456789"));

        service.withIntent(new Intent("com.pelmezo.ktvdaren.action.stop_http")).startCommand(0, 2);
        // the port closes once the accept thread has woken from its wait
        for (long end = System.currentTimeMillis() + 5000; ; Thread.sleep(50)) {
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 8080)) {
                // A connection accepted after the deadline means the port is still open.
                if (System.currentTimeMillis() > end) {
                    fail("still listening");
                }
            } catch (ConnectException expected) {
                break;
            }
        }
    }

    @Test
    public void rangesAndTheEntityTagDecideThePart() throws Exception {
        // Both ends of a range are inclusive, so bytes 2 to 5 are four bytes, 2345.
        String part = ask("GET " + song, "Range: bytes=2-5");
        assertTrue(part, part.startsWith("HTTP/1.1 206"));
        assertEquals("bytes 2-5/10", header(part, "Content-Range"));
        assertTrue(part.endsWith("\r\n\r\n2345"));

        // An open range runs to the last byte, offset 9 of 10.
        String tail = ask("GET " + song, "Range: bytes=4-");
        assertEquals("bytes 4-9/10", header(tail, "Content-Range"));
        assertTrue(tail.endsWith("\r\n\r\n456789"));

        // A start at 10 equals the length, so nothing can be served, and the reply is 416 with
        // only the total length.
        String beyond = ask("GET " + song, "Range: bytes=10-");
        assertTrue(beyond.startsWith("HTTP/1.1 416"));
        assertEquals("bytes */10", header(beyond, "Content-Range"));

        // HEAD returns the file's entity tag without a body. Sending that tag back in
        // If-None-Match gives 304.
        String tag = header(ask("HEAD " + song), "ETag");
        assertTrue(ask("GET " + song, "If-None-Match: " + tag).startsWith("HTTP/1.1 304"));
        // a range asked against an old tag: the whole file again
        String stale = ask("GET " + song, "Range: bytes=2-5", "If-Range: old");
        assertTrue(stale.startsWith("HTTP/1.1 200") && stale.endsWith("0123456789"));
    }

    @Test
    public void aRangeEndingPastTheFileEndsAtItsLastByte() throws Exception {
        // The end 1000 is cut to 9, the last offset, which leaves 8 bytes from 2 to 9.
        String part = ask("GET " + song, "Range: bytes=2-1000");
        assertEquals("bytes 2-9/10", header(part, "Content-Range"));
        assertEquals("8", header(part, "Content-Length"));
        assertTrue(part.endsWith("\r\n\r\n23456789"));
    }

    @Test
    public void pathsOutsideTheRulesAreRefused() throws Exception {
        String folder = dir.getRoot().getPath();
        // A path with .. is refused even though it resolves to the existing song.
        assertTrue(ask("GET " + folder + "/../" + new File(song).getName()).startsWith("HTTP/1.1 403"));
        // A folder asked without a trailing slash is redirected to the same path with one. With
        // the slash it is refused, so folders are never listed.
        String redirect = ask("GET " + folder);
        assertTrue(redirect.startsWith("HTTP/1.1 301"));
        assertEquals(folder + "/", header(redirect, "Location"));
        assertTrue(ask("GET " + folder + "/").startsWith("HTTP/1.1 403"));
        // DELETE on an existing file gets 403, a missing file gets 404, and an unknown method gets
        // 400.
        assertTrue(ask("DELETE " + song).startsWith("HTTP/1.1 403"));
        assertTrue(ask("GET " + folder + "/none.mp3").startsWith("HTTP/1.1 404"));
        assertTrue(ask("BREW " + song).startsWith("HTTP/1.1 400"));
    }
}
