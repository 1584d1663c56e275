/*
 * Checks ShareHelper against a LocalServer that stands in for the V2 service. setUp gives the
 * network layer the app context, the server's URL and a fixed device id before NetworkManager.init
 * runs, so every request in a case goes to that case's server. tearDown releases the network
 * manager before stopping the server. The second case only compares the lists that getPlatforms
 * builds with and without the framing entries, and makes no network call.
 */
package com.pelmezo.ktvdaren.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;

import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdarenlib.config.AppContextHolder;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.network.LocalServer;
import com.pelmezo.ktvdarenlib.network.NetworkManager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Sharing a work: the share sheet's channels and the count of a share reported to the server. */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class ShareHelperTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        Application app = RuntimeEnvironment.getApplication();
        // Static configuration is written before NetworkManager.init, so the manager picks up this
        // case's context and server rather than those of an earlier case.
        AppContextHolder.appContext = app;
        ServerUrls.serviceV2Url = server.base();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "d1");
        NetworkManager.init();
    }

    @After
    public void tearDown() {
        NetworkManager.getInstance().release();
        server.stop();
    }

    @Test
    public void aShareIsCountedForTheWorkTheUserAndThePlatform() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The arguments map in order to ShareNewsID 42, ShareUserID 7, ShareType 0 and ShareClass
        // WEIXIN, as the assertions below show.
        new ShareHelper(screen, null).reportShare(screen, 42, 7, 0, "WEIXIN");

        // server.next() takes the first recorded call, and a single share is reported with
        // ShareCount 1.
        LocalServer.Call call = server.next();
        assertEquals("/NewsService.aspx", call.path);
        assertEquals("updatenewssharecount22", call.query.get("op"));
        assertEquals("7", call.query.get("ShareUserID"));
        assertEquals("42", call.query.get("ShareNewsID"));
        assertEquals("0", call.query.get("ShareType"));
        assertEquals("WEIXIN", call.query.get("ShareClass"));
        assertEquals("1", call.query.get("ShareCount"));
    }

    @Test
    public void theFullSheetFramesThePlatformsWithTheAppsOwnFeedAndMore() {
        List<ShareChannel> sheet = ShareHelper.getPlatforms(true);
        List<ShareChannel> platforms = ShareHelper.getPlatforms(false);
        // The full sheet adds exactly two entries to the platform list, the app's own feed first
        // and the "more" entry last, so n platforms give n + 2 entries.
        assertEquals(platforms.size() + 2, sheet.size());
        assertEquals(ShareChannel.Channel.KTVDAREN, sheet.get(0).getChannel());
        assertEquals(ShareChannel.Channel.MORE_PLATFORM, sheet.get(sheet.size() - 1).getChannel());
        assertEquals(ShareChannel.Channel.WEIXIN, platforms.get(0).getChannel());
    }
}
