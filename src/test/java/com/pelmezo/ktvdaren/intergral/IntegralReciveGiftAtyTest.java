/*
 * Tests IntegralReciveGiftAty against a signed-in LocalServer. It covers the first page request,
 * the detail activity a gift row opens along with the extras built from the row and the intent,
 * and how the screen handles a missing userid or a failed load. Every screen is opened through
 * open(), which idles the main looper for 200 ms after setup so that delayed startup work has run
 * before the test reads requests.
 */
package com.pelmezo.ktvdaren.intergral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdarenlib.network.LocalServer;
import com.pelmezo.ktvdarenlib.network.NetworkManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The received-gifts screen: the list pages in from the gift service and a gift opens its detail. */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class IntegralReciveGiftAtyTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.signedIn();
    }

    @After
    public void tearDown() {
        // NetworkManager is a singleton, so it is released between tests along with the server.
        NetworkManager.getInstance().release();
        server.stop();
    }

    /**
     * setup() takes the activity through create, start and resume, and the 200 ms idle then runs
     * the main-thread work posted during startup.
     */
    private static IntegralReciveGiftAty open(Intent intent) {
        IntegralReciveGiftAty screen = Robolectric.buildActivity(IntegralReciveGiftAty.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return screen;
    }

    @Test
    public void theFirstPageIsShownAndAGiftOpensItsDetail() throws Exception {
        server.answers.put("/gifts/get_reclist",
                "{\"code\":0,\"result\":1,\"data\":[{\"giftid\":\"3\",\"giftname\":\"Rose\",\"count\":2}]}");
        IntegralReciveGiftAty screen = open(new Intent().putExtra("userid", 9).putExtra("isMySpace", false));

        // The first request asks for page 1 with a page size of 30, for the userid extra 9.
        LocalServer.Call call = server.next();
        assertEquals("9", call.query.get("userid"));
        assertEquals("1", call.query.get("index"));
        assertEquals("30", call.query.get("size"));
        // In this answer giftid arrives as the string "3" and the count as the number 2.
        LocalServer.deliverUntil(() -> screen.adapter.getCount() == 1);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // taps closer than 500 ms apart are dropped
        // getView with no convertView builds the row, and a click on the row starts the detail
        // screen.
        screen.adapter.getView(0, null, screen.listView).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReceivedPresentDetailAty.class.getName(), detail.getComponent().getClassName());
        // The detail gets giftid 3 parsed from the string field, the screen's userid, the gift's
        // count as WoStatus and its name as title.
        assertEquals(3, detail.getIntExtra("giftid", 0));
        assertEquals(9, detail.getIntExtra("userid", 0));
        assertEquals(2, detail.getIntExtra("WoStatus", 0));
        assertEquals("Rose", detail.getStringExtra("title"));
    }

    @Test
    public void aMissingUserOrAFailedLoadIsToldToTheUser() throws Exception {
        // With no userid extra the screen finishes at once.
        assertTrue(open(new Intent()).isFinishing());

        IntegralReciveGiftAty screen = open(new Intent().putExtra("userid", 9));
        server.next(); // no answer: 500
        LocalServer.deliverUntil(() -> screen.footerView.getStatus() == 2); // failed, tap to retry
        // A failed first page leaves the adapter empty, and the expected load-failure text must be
        // among the toasts shown, not necessarily the latest.
        assertEquals(0, screen.adapter.getCount());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream().anyMatch(
                t -> "\u6570\u636e\u52a0\u8f7d\u5931\u8d25".equals(((TextView) t.getView()).getText().toString())));
    }
}
