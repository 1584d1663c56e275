/*
 * Starts the download service and drives it through the binder the service publishes in
 * LocationHolder.instance when it is created, with a local HTTP server serving the file. A request
 * is accepted only while the service is idle, and its state changes as the download runs. A
 * finished download posts notification 1. A broadcast back to the service opens the installer and
 * stops the service, and destroying the service clears the published binder.
 */
package com.pelmezo.ktvdaren.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pelmezo.ktvdaren.net.LocationHolder;
import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.network.LocalServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** The background download of an app update: the binder that screens use, the notification and the install. */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadServerTest {
    private LocalServer server;
    private ServiceController<DownloadServer> service;
    private DownloadServer.DownloadBinder binder;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        service = Robolectric.buildService(DownloadServer.class).create();
        binder = LocationHolder.instance;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anUpdateIsSavedAndItsNotificationOpensTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new File(StoragePaths.downloadDir, "app.apk").delete();
        server.answers.put("/app.apk", "APK-BYTES");
        // The download starts and the state reads 1 while it runs, so a second request is refused.
        assertTrue(binder.requestDownload(server.base() + "app.apk", "app.apk"));
        assertEquals(1, binder.getState());
        assertFalse("busy", binder.requestDownload(server.base() + "other.apk", "other.apk"));

        // State 3 follows a completed download, and the file then holds the served bytes.
        LocalServer.deliverUntil(() -> binder.getState() == 3);
        File apk = new File(StoragePaths.downloadDir, "app.apk");
        assertEquals("APK-BYTES", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getNotification(1).contentIntent != null);

        // a tap on the notification: the installer opens, only it (the resident service hears the
        // broadcast too), and the service ends (the app is not in front)
        Robolectric.buildService(KtvdarenResidentServer.class).create();
        // The broadcast carries Result 1, and the service answers it by opening the installer for
        // the saved file.
        app.sendBroadcast(new Intent("com.pelmezo.ktvdaren.services.DownloadServer").putExtra("Result", 1));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The service stops itself after opening the installer, since the app has no screen in
        // front.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        // Destroying the service clears the binder it published.
        assertNull(LocationHolder.instance);
    }

    @Test
    public void aFailedOrBlankRequestLeavesTheServiceFreeToTryAgain() throws Exception {
        // The file is deleted first, so a copy left by an earlier run cannot count as downloaded.
        new File(StoragePaths.downloadDir, "late.apk").delete();
        assertFalse(binder.requestDownload(" ", "late.apk"));
        assertFalse(binder.requestDownload(server.base() + "late.apk", ""));
        // A blank address or an empty file name is refused and leaves state 4.
        assertEquals(4, binder.getState());

        assertTrue(binder.requestDownload(server.base() + "late.apk", "late.apk"));
        // The server has no answer yet, so the download fails and the state reads 2. A new request
        // is accepted once the answer exists.
        LocalServer.deliverUntil(() -> binder.getState() == 2);
        server.answers.put("/late.apk", "L");
        assertTrue(binder.requestDownload(server.base() + "late.apk", "late.apk"));
        LocalServer.deliverUntil(() -> binder.getState() == 3);
    }

    @Test
    public void theInstallerGetsATypeByTheFileEnding() {
        DownloadServer s = service.get();
        assertEquals("audio/*", s.getMimeType(new File("a.MP3")));
        assertEquals("video/*", s.getMimeType(new File("a.mp4")));
        assertEquals("image/*", s.getMimeType(new File("a.png")));
        assertEquals("application/vnd.android.package-archive", s.getMimeType(new File("a.apk")));
        assertEquals("*/*", s.getMimeType(new File("readme")));
    }
}
