/*
 * Drives the square's hot-music tab against a local server and reads the fragments' state
 * directly. One test loads the ranking, destroys the screen and starts it again with the ranking
 * reply removed, so the list can only come from what the first run stored. The other test opens
 * the weekly chart from the main screen and scrolls it to check which page it asks for next. setUp
 * gives each test a fresh server and tearDown stops it, so canned replies never carry from one
 * test to the next.
 */
package com.pelmezo.ktvdaren.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.TabLayout;
import com.pelmezo.ktvdaren.testing.AppHost;
import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdarenlib.network.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The square's first tab: the hot ranking, its offline copy, and the weekly chart beside it. */
@RunWith(AppTestRunner.class)
public class HotMusicAtyTest {
    /**
     * Each test puts its replies into answers by request path before the screen asks for them.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.start(7);
    }

    @After
    public void tearDown() {
        Screens.stop(server);
    }

    /**
     * Finds the hot-music tab inside the square group and returns the fragment in its root
     * container. The cast fails if the weekly fragment has replaced the ranking there.
     */
    private static HotMusicFragment ranking(ActivityController<GuangchangCustomActivityGroup> square) {
        HotMusicAty hot = (HotMusicAty) square.get().getTabActivity(35);
        return (HotMusicFragment) hot.getSupportFragmentManager().findFragmentById(R.id.hot_music_root_container);
    }

    /** The page and size of the next hot-music request, as the app writes them ("i=1&s=20"). */
    private String nextHotMusicPage() throws InterruptedException {
        LocalServer.Call call = Screens.call(server);
        // Calls with any other op are read and thrown away, so the result is always the first
        // gethotmusic call not yet consumed.
        while (!"gethotmusic".equals(call.query.get("op"))) {
            call = Screens.call(server);
        }
        // For the weekly chart's first request the query holds i=1 and s=20, giving "i=1&s=20". A
        // missing parameter shows as null.
        return "i=" + call.query.get("i") + "&s=" + call.query.get("s");
    }

    @Test
    public void rankingLoadedOnceShowsFromTheCacheWhenTheNetworkFails() throws Exception {
        // Two entries, the second without a nick. The count of 2 below shows that both were
        // loaded.
        server.answers.put("/gifts/get_musicrank", "{\"code\":0,\"data\":[{\"musicid\":501,\"userid\":101,"
                + "\"nick\":\"Lin\",\"musicname\":\"Moon Road\"},{\"musicid\":502,\"userid\":102,\"musicname\":\"Sea Wind\"}]}");
        ActivityController<GuangchangCustomActivityGroup> square = Robolectric.buildActivity(GuangchangCustomActivityGroup.class).setup();
        HotMusicFragment first = ranking(square);
        LocalServer.deliverUntil(() -> first.loadState == HotMusicFragment.LOAD_SUCCESS);
        assertEquals(2, first.adapter.itemCount());
        // After this destroy, the next screen can only show what the first load wrote.
        square.pause().stop().destroy();

        // the next start has no network: the list written by the first load shows
        server.answers.remove("/gifts/get_musicrank");
        HotMusicFragment next = ranking(Robolectric.buildActivity(GuangchangCustomActivityGroup.class).setup());
        // Waits for both the failed network load and the two items from the first run, not for
        // either one alone.
        LocalServer.deliverUntil(() -> next.loadState == HotMusicFragment.LOAD_FAILED && next.adapter.itemCount() == 2);
        // getCount and itemCount differ here: two items make one list row.
        assertEquals(1, next.adapter.getCount());
    }

    @Test
    public void theWeeklyChartScrolledPastItsFirstTwentyWorksAsksForTheNextTwenty() throws Exception {
        // Twenty works in a reply whose total is 100, so more pages remain after this one.
        StringBuilder page = new StringBuilder("<ClassConvertOfUserMusicModel><total>100</total><matches>");
        for (int i = 1; i <= 20; i++) {
            page.append("<UserMusicModel><Userid>101</Userid><UserHead>h.jpg</UserHead><ThemePic200>t.jpg</ThemePic200>"
                    + "<ThemePic320>t.jpg</ThemePic320><ThemePic>t.jpg</ThemePic><MusicName>Song ").append(i)
                    .append("</MusicName><StickOrder>0</StickOrder><IsLocal>false</IsLocal><MusicId>").append(500 + i)
                    .append("</MusicId><MusicTail>mp3</MusicTail></UserMusicModel>");
        }
        server.answers.put("/NewUserMusic.aspx", page.append("</matches></ClassConvertOfUserMusicModel>").toString());
        // the square as the main screen shows it (scrolling down reports to the main screen's tab bar)
        AppHost.prepare();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        MainActivityGroup tabs = (MainActivityGroup) main.getMainActivity();
        tabs.findViewById(R.id.main_tab_square).performClick();
        // Idling lets the work posted by the tab click create the square's tabs before they are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        HotMusicAty hot = (HotMusicAty) ((GuangchangCustomActivityGroup) tabs.getTabActivity(MainActivityGroup.TAB_SQUARE)).getTabActivity(35);
        ((TabLayout) hot.findViewById(R.id.tabmenu_tablayout)).getChildAt(2).performClick(); // 周榜
        assertEquals("i=1&s=20", nextHotMusicPage());
        HotMusicFragment2 weekly = (HotMusicFragment2) hot.getSupportFragmentManager().findFragmentById(R.id.hot_music_root_container);
        LocalServer.deliverUntil(() -> weekly.adapter.getDataCount() == 20);

        // scrolled to its end, the list asks for items 21-40, not for the second 60 (items 61-120)
        for (int i = 0; i < 50 && !weekly.footerView.isLoading(); i++) {
            weekly.listView.scrollListBy(weekly.listView.getHeight() / 2);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("i=2&s=20", nextHotMusicPage());
    }
}
