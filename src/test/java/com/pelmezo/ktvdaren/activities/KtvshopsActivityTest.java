/*
 * Robolectric tests of the KTV shop list and a shop's page against Screens' LocalServer, whose
 * /KtvService.aspx reply each test sets before the screen asks for it. The list shows the stores
 * of the reply, and tapping one starts the page group with the store's id and name. The page hosts
 * a hot tab under key 28 and a newest tab under key 29, fetched with getTopActivity. Each reads
 * its own record kind from the same reply. Before a page opens, the main looper clock is moved two
 * minutes on, since a tab only loads when more than a minute has passed.
 */
package com.pelmezo.ktvdaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdarenlib.model.MediaDetail;
import com.pelmezo.ktvdarenlib.network.LocalServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The KTV shops of the sidebar: the shops of the area are listed, and a tapped shop opens its page, whose tabs
 * list the shop's hot and newest works.
 */
@RunWith(AppTestRunner.class)
public class KtvshopsActivityTest {
    /**
     * Started inside each test and stopped by tearDown().
     */
    private LocalServer server;

    @After
    public void tearDown() {
        Screens.stop(server);
    }

    @Test
    public void aTappedShopOpensItsPageWithItsWorks() throws Exception {
        server = Screens.start(7);
        server.answers.put("/KtvService.aspx", "<?xml version=\"1.0\"?><root><total>1</total><tagGetKtvInfo>"
                + "<StoreID>31</StoreID><StoreName>Star KTV</StoreName><StoreOtherInfo>Road 1</StoreOtherInfo>"
                + "<RowNum>1</RowNum></tagGetKtvInfo></root>");
        KtvshopsActivity shops = Robolectric.buildActivity(KtvshopsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), KtvshopsActivity.class)).setup().get();
        // The 300 ms idle lets the list send its first request, which Screens.call then returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("getktvinfobyarea", Screens.call(server).query.get("op"));
        PullToRefreshListView list = shops.findViewById(R.id.ktvshops_listview);
        // Each shop row is tagged with its StoreID, so 31 finds the Star KTV row.
        LocalServer.deliverUntil(() -> list.findViewWithTag(31) != null);

        list.findViewWithTag(31).performClick();
        Intent page = shadowOf(shops).getNextStartedActivity();
        assertEquals(KtvshopActivityGroup.class.getName(), page.getComponent().getClassName());
        assertEquals(31, page.getIntExtra("ktvshop_id", 0));
        assertEquals("Star KTV", page.getStringExtra("ktvshop_name"));

        // the page starts its hot tab and the newest beside it; each reads its own records of the reply
        server.answers.put("/KtvService.aspx", "<?xml version=\"1.0\"?><root><Total>1</Total><tagSquareNewsComment>"
                + "<NewsType>1</NewsType><NewsContent>Open tonight</NewsContent></tagSquareNewsComment>"
                + "<tagSquareNewsSongPublish><SongID>5</SongID><SongName>Blue Sky</SongName></tagSquareNewsSongPublish></root>");
        // a device has been up for a while: a tab loads when more than a minute has passed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        KtvshopActivityGroup shop = Robolectric.buildActivity(KtvshopActivityGroup.class, page).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        LocalServer.Call hot = Screens.call(server);
        // The newest tab's request may come first, so calls are skipped until the hot music one.
        while (!"getsinglektvhotmusic".equals(hot.query.get("op"))) {
            hot = Screens.call(server);
        }
        assertEquals("31", hot.query.get("StoreId"));
        KtvshopRenqiTabActivity hotTab = (KtvshopRenqiTabActivity) shop.getTopActivity(28);
        LocalServer.deliverUntil(() -> hotTab.adapter.getSize() == 1);
        assertEquals("Blue Sky", ((MediaDetail) hotTab.adapter.getItem(0)).getName());
        KtvshopZuixinTabActivity newest = (KtvshopZuixinTabActivity) shop.getTopActivity(29);
        LocalServer.deliverUntil(() -> newest.adapter.getSize() == 1);
        // A null convertView makes the adapter build and bind a fresh row.
        View row = newest.adapter.getView(0, null, newest.listView);
        assertEquals("Open tonight", ((TextView) row.findViewById(R.id.guangchang_mesage_item_view_song_name)).getText().toString());
    }

    @Test
    public void aNewsWithMoreThanTwoRemarksShowsTheFirstTwo() throws Exception {
        server = Screens.start(7);
        // Three remark pairs; the row shows only the first two, each as "name: content".
        server.answers.put("/KtvService.aspx", "<?xml version=\"1.0\"?><root><Total>1</Total><tagSquareNewsComment>"
                + "<NewsType>1</NewsType><NewsContent>Open tonight</NewsContent>"
                + "<NewsReMarkerName>Ann</NewsReMarkerName><NewsReMarkeContent>hi</NewsReMarkeContent>"
                + "<NewsReMarkerName>Bob</NewsReMarkerName><NewsReMarkeContent>yo</NewsReMarkeContent>"
                + "<NewsReMarkerName>Cy</NewsReMarkerName><NewsReMarkeContent>hey</NewsReMarkeContent>"
                + "</tagSquareNewsComment></root>");
        KtvshopActivityGroup shop = openShop();
        KtvshopZuixinTabActivity newest = (KtvshopZuixinTabActivity) shop.getTopActivity(29);
        LocalServer.deliverUntil(() -> newest.adapter.getSize() == 1);
        View row = newest.adapter.getView(0, null, newest.listView);
        assertEquals("Ann: hi", ((TextView) row.findViewById(R.id.guangchang_mesage_item_view_first_comment)).getText().toString());
        assertEquals("Bob: yo", ((TextView) row.findViewById(R.id.guangchang_mesage_item_view_second_comment)).getText().toString());
    }

    @Test
    public void aHotSongsNameIsLaidOutInsideItsRow() throws Exception {
        server = Screens.start(7);
        server.answers.put("/KtvService.aspx", "<?xml version=\"1.0\"?><root><Total>1</Total><tagSquareNewsSongPublish>"
                + "<SongID>5</SongID><SongName>Blue Sky</SongName></tagSquareNewsSongPublish></root>");
        KtvshopActivityGroup shop = openShop();
        KtvshopRenqiTabActivity hot = (KtvshopRenqiTabActivity) shop.getTopActivity(28);
        LocalServer.deliverUntil(() -> hot.adapter.getSize() == 1);
        // as the list does: the row at the list's width, its height its own
        ViewGroup row = (ViewGroup) hot.adapter.getView(0, null, hot.listView);
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 480, row.getMeasuredHeight());
        View name = null;
        // Looks only at direct children and keeps the last TextView showing "Blue Sky"; if none
        // matches, name stays null and the assertion throws.
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            name = child instanceof TextView && "Blue Sky".contentEquals(((TextView) child).getText()) ? child : name;
        }
        assertTrue(name.getTop() >= 0 && name.getBottom() <= row.getHeight());
    }

    /** Shop 31's page, opened on a device up for a while (a tab loads when more than a minute has passed). */
    private static KtvshopActivityGroup openShop() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        KtvshopActivityGroup shop = Robolectric.buildActivity(KtvshopActivityGroup.class,
                new Intent(RuntimeEnvironment.getApplication(), KtvshopActivityGroup.class).putExtra("ktvshop_id", 31)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return shop;
    }
}
