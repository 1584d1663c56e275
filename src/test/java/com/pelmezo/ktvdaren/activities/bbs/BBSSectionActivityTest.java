/*
 * Tests the BBS section list and one section's topic list against a fresh LocalServer in each
 * test. setUp sets the device id, points the service URL at the server and initialises the network
 * manager. It also deletes the cached section file so each test starts without one, and tearDown
 * releases the manager and stops the server. nextCall advances the main looper past the screen's
 * delayed load and returns the next request, which must go to the BBS service path. The second
 * test relies on its first screen writing the cache file that its second screen reads.
 */
package com.pelmezo.ktvdaren.activities.bbs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.network.LocalServer;
import com.pelmezo.ktvdarenlib.network.NetworkManager;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The BBS: its sections, paged 30 at a time and kept for the next start, and a section's topics. */
@RunWith(AppTestRunner.class)
public class BBSSectionActivityTest {
    /**
     * Two sections with a total of 2. The first, id 3 with ispost True, is the one opened in the
     * first test.
     */
    static final String SECTIONS = "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><total>2</total>"
            + "<get_bbs_section><sectionid>3</sectionid><sectionname>Songs</sectionname><ispost>True</ispost></get_bbs_section>"
            + "<get_bbs_section><sectionid>4</sectionid><sectionname>News</sectionname><ispost>false</ispost></get_bbs_section></root>";
    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "d1");
        // Service calls from the network manager initialised next go to the local server.
        ServerUrls.serviceV2Url = server.base();
        NetworkManager.init();
        // Deleting the cache makes the first screen in each test start with an empty list.
        new File(StoragePaths.offlineDataDir, "bbs_sections.xml").delete();
    }

    @After
    public void tearDown() {
        NetworkManager.getInstance().release();
        server.stop();
    }

    /** The next call to the BBS service, once the screen's delayed load has gone out. */
    private LocalServer.Call nextCall() throws InterruptedException {
        // 300 ms of looper time lets the delayed load go out before the recorded request is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        LocalServer.Call call = server.next();
        assertEquals("/bbsService.aspx", call.path);
        return call;
    }

    @Test
    public void sectionsLoadAndOpenTheirTopics() throws Exception {
        server.answers.put("/bbsService.aspx", SECTIONS);
        BBSSectionActivity sections = Robolectric.buildActivity(BBSSectionActivity.class).setup().get();
        LocalServer.Call call = nextCall();
        assertEquals("get_bbs_section", call.query.get("op"));
        // i is the page number counted from 1 and s is the page size, so this asks for page 1 of
        // 30.
        assertEquals("1", call.query.get("i"));
        assertEquals("30", call.query.get("s"));
        LocalServer.deliverUntil(() -> sections.adapter.getCount() == 2);

        // Building row 0's view and clicking it starts the topic screen, carrying section 3's id
        // and its postable flag.
        sections.adapter.getView(0, null, sections.listView).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(3, open.getIntExtra("sectionid", 0));
        assertEquals(true, open.getBooleanExtra("ispost", false));

        // Three topics with a total of 3: one marked sticky, one marked not sticky, and one
        // without IsStick.
        server.answers.put("/bbsService.aspx", "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><total>3</total>"
                + "<get_bbs_title><bbsid>10</bbsid><bbstitle>Rules</bbstitle><IsStick>true</IsStick><createtime>2015/01/02 10:00:00</createtime></get_bbs_title>"
                + "<get_bbs_title><bbsid>11</bbsid><bbstitle>Hi</bbstitle><IsStick>false</IsStick><createtime>2015/01/02 10:00:00</createtime></get_bbs_title>"
                + "<get_bbs_title><bbsid>12</bbsid><bbstitle>Yo</bbstitle><createtime>2015/01/03 10:00:00</createtime></get_bbs_title></root>");
        BBSSectionDetailActivity topics = Robolectric.buildActivity(BBSSectionDetailActivity.class, open).setup().get();
        assertEquals("Songs", ((TextView) topics.findViewById(R.id.topbar_txt_title)).getText().toString());
        call = nextCall();
        assertEquals("get_bbs_title", call.query.get("op"));
        assertEquals("3", call.query.get("sectionid"));
        // the sticky topics share the first row
        LocalServer.deliverUntil(() -> topics.adapter.getCount() == 3);
        // Row 0 has view type 0, and getTotalCount still counts all three topics.
        assertEquals(0, topics.adapter.getItemViewType(0));
        assertEquals(3, topics.adapter.getTotalCount());
    }

    @Test
    public void cachedSectionsStayWhenTheServiceFails() throws Exception {
        server.answers.put("/bbsService.aspx", SECTIONS);
        BBSSectionActivity first = Robolectric.buildActivity(BBSSectionActivity.class).setup().get();
        nextCall();
        LocalServer.deliverUntil(() -> first.adapter.getCount() == 2);

        // The next start shows the kept sections at once; the failed refresh keeps them.
        server.answers.clear();
        BBSSectionActivity second = Robolectric.buildActivity(BBSSectionActivity.class).setup().get();
        // The two cached sections are in the adapter straight after setup, before any reply
        // arrives.
        assertEquals(2, second.adapter.getCount());
        nextCall();
        LocalServer.deliverUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.network_error), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertEquals(2, second.adapter.getCount());

        // A failed next page (page 2) offers the retry footer.
        second.adapter.requestSections(null, 1);
        assertEquals("2", server.next().query.get("i"));
        LocalServer.deliverUntil(() -> second.footerView.getStatus() == 2);
        assertEquals(2, second.adapter.getCount());
    }
}
