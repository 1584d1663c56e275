/*
 * Tests both tabs of GiftActivity against a signed-in LocalServer: the received tab, GiftFragment
 * at pager position 1, and the shop tab, GiftFragment2 at position 0. The first test leaves the
 * list request unanswered, retries it from the footer with seven gifts, checks that the adapter
 * packs them three to a row, and then refreshes back to page 1. The second opens the shop the way
 * the received-gifts screen does and checks that a send is refused for want of a gift type.
 */
package com.pelmezo.ktvdaren.fragments.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.GiftActivity;
import com.pelmezo.ktvdaren.model.PresentItemView;
import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdarenlib.model.PresentEntity;
import com.pelmezo.ktvdarenlib.network.LocalServer;
import com.pelmezo.ktvdarenlib.network.NetworkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The gift screen's "received" tab: gifts from the server three to a row, a failed load retried from the footer, a refresh. */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class GiftFragmentTest {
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
     * Takes the recorded calls in order and skips any whose path is not the received list, since
     * the screen may send other requests first. It fails once next() returns null without a list
     * call.
     */
    private LocalServer.Call nextList() throws InterruptedException {
        for (LocalServer.Call call = server.next(); call != null; call = server.next()) {
            if (call.path.equals("/gifts/get_reclist")) {
                return call;
            }
        }
        throw new AssertionError("no list request");
    }

    @Test
    public void receivedGiftsLoadIntoRowsOfThree() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GiftActivity.class).putExtra("userid", 9);
        GiftActivity screen = Robolectric.buildActivity(GiftActivity.class, open).setup().get();
        // This tag is the one FragmentPagerAdapter gives the fragment at position 1 of the gift
        // pager, so it finds the tab the activity already created.
        GiftFragment received = (GiftFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.gift_viewpager + ":1");
        LocalServer.Call call = nextList();
        // The list request carries the userid extra and asks for page index 1.
        assertEquals("9", call.query.get("userid"));
        assertEquals("1", call.query.get("index"));
        // no answer: the footer offers a retry
        LocalServer.deliverUntil(() -> received.footerView.getStatus() == 2);

        // Builds seven gifts, g1 to g7, each with giftid and gifttotal equal to its number.
        StringBuilder gifts = new StringBuilder();
        for (int i = 1; i <= 7; i++) {
            gifts.append(i > 1 ? "," : "").append("{\"giftid\":").append(i).append(",\"giftname\":\"g").append(i).append("\",\"gifttotal\":").append(i).append('}');
        }
        server.answers.put("/gifts/get_reclist", "{\"code\":0,\"result\":1,\"data\":[" + gifts + "]}");
        // A tap on the footer in its failed state repeats the request for the same page, which now
        // gets an answer.
        received.footerView.performClick();
        assertEquals("1", nextList().query.get("index"));
        // Seven gifts at three per row make three rows, holding 3, 3 and 1.
        LocalServer.deliverUntil(() -> received.adapter.getCount() == 3);
        // The last row holds only g7, so its second slot is null.
        PresentEntity[] last = received.adapter.getRowItems(2);
        assertEquals("g7", last[0].getGiftname());
        assertNull(last[1]);
        // After a successful load the footer status is 0, where the failed state above was 2.
        assertEquals(0, received.footerView.getStatus());

        // a refresh asks for page 1 again and replaces the gifts
        received.onRefresh();
        assertEquals("1", nextList().query.get("index"));
        // The refresh sets the page number back to 1, and it becomes 2 once page 1's answer is
        // applied.
        assertEquals(1, received.currentPageNumber());
        LocalServer.deliverUntil(() -> received.currentPageNumber() == 2);
        // The seven refreshed gifts replace the earlier seven instead of adding to them, so the
        // count stays 7.
        assertEquals(7, received.presents.size());
    }

    @Test
    public void theShopOpenedWithNoGiftTypeRefusesASend() throws Exception {
        // as the received-gifts screen opens the shop: no receiver, no gift type
        server.answers.put("/gifts/get_gifts", "{\"code\":0,\"result\":1,\"data\":[{\"id\":5,\"name\":\"Rose\",\"price\":10}]}");
        // Only from=gift is passed, with no userid and no gift type.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GiftActivity.class).putExtra("from", "gift");
        GiftActivity screen = Robolectric.buildActivity(GiftActivity.class, open).setup().get();
        GiftFragment2 send = (GiftFragment2) screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.gift_viewpager + ":0");
        // The gift list answer holds one gift, so the shop adapter has exactly one row.
        LocalServer.deliverUntil(() -> send.adapter.getCount() == 1);
        ((PresentItemView) send.adapter.getView(0, null, send.listView)).getItemLayout(0).performClick();
        // The popup that the item click opens is found through the application shadow, and its
        // negative button is pressed; the refusal must then be the latest toast, with the expected
        // text.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.use_gift_pw_btn_negative).performClick();
        assertEquals("\u793c\u7269\u7c7b\u578b\u6709\u8bef", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }
}
