/*
 * Tests the search screen, where a shared search box drives a people tab and a song tab. `search`
 * picks a tab, fills in the words and taps search, then runs the main looper for 300 ms. The
 * resulting request is read from the loopback server and its reply is checked in the song tab's
 * adapter, list and empty-list hint. Blank words must not produce a request, and each search sends
 * the parameters shown for its service.
 */
package com.pelmezo.ktvdaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdarenlib.network.LocalServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Searching people by nickname and works by song name from the shared search box. */
@RunWith(AppTestRunner.class)
public class SearchPersonAndSongActivityGroupTest {
    /**
     * Two works for "Sky"; the second, "Sky Blue", is checked as the second row.
     */
    private static final String SONGS = "<?xml version=\"1.0\"?><root><Total>2</Total>"
            + "<tagMusicbyMusicName><UserId>3</UserId><UserNick>Ann</UserNick><MusicId>11</MusicId>"
            + "<MusicName>Sky</MusicName><ListenCount>8</ListenCount><FlowerCount>1</FlowerCount></tagMusicbyMusicName>"
            + "<tagMusicbyMusicName><UserId>4</UserId><UserNick>Bo</UserNick><MusicId>12</MusicId>"
            + "<MusicName>Sky Blue</MusicName><ListenCount>2</ListenCount><FlowerCount>0</FlowerCount></tagMusicbyMusicName></root>";

    private LocalServer server;
    private SearchPersonAndSongActivityGroup screen;

    @Before
    public void setUp() throws Exception {
        // Logs user 7 in; the people search sends that id.
        server = Screens.start(7);
        screen = Robolectric.buildActivity(SearchPersonAndSongActivityGroup.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle(); // the pager lays out, which starts the song tab too
    }

    @After
    public void tearDown() {
        Screens.stop(server);
    }

    private void search(int tab, String words) {
        ((ViewGroup) screen.findViewById(R.id.tabmenu_tablayout)).getChildAt(tab * 2).performClick();
        ((EditText) screen.findViewById(R.id.personandsong_search_py)).setText(words);
        screen.findViewById(R.id.personandsong_search).performClick();
        // Advances the looper clock so tasks posted with a delay of up to 300 ms after the click
        // also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private SearchSongActivity songs() {
        // The song tab's child activity is looked up under the id "48" in the group's activity
        // manager.
        return (SearchSongActivity) screen.getLocalActivityManager().getActivity("48");
    }

    @Test
    public void aSongNameFindsItsWorks() throws Exception {
        server.answers.put("/UserMusicService.aspx", SONGS);
        // The words are trimmed before they are sent.
        search(1, " sky ");
        LocalServer.Call call = Screens.call(server);
        assertEquals("getusermusicbymusicname", call.query.get("op"));
        assertEquals("sky", call.query.get("MusicName"));
        assertEquals("1", call.query.get("RecordStart"));
        // The first page: records start at 1, 30 at a time.
        assertEquals("30", call.query.get("RecordCount"));
        LocalServer.deliverUntil(() -> songs().songAdapter.getSongCount() == 2);
        assertEquals("数据已更新！", Screens.toast());
        ListView list = songs().listView;
        // Lays the list out so its child rows exist before one is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sky Blue", ((TextView) list.getChildAt(1).findViewById(R.id.searchsong_item_musicname)).getText().toString());
    }

    @Test
    public void blankWordsAreNotSentAndNoWorksSaySo() throws Exception {
        search(1, "   ");
        Thread.sleep(200);
        // An empty `poll` after the pause shows that whitespace-only words were not sent.
        assertNull(server.poll());

        // A reply with Total 0 brings the empty-result toast and makes the no-data hint visible.
        server.answers.put("/UserMusicService.aspx", "<?xml version=\"1.0\"?><root><Total>0</Total></root>");
        search(1, "nothing");
        LocalServer.deliverUntil(() -> "当前无数据！".equals(Screens.toast()));
        assertEquals(View.VISIBLE, songs().noDataHint.getVisibility());
    }

    @Test
    public void aNicknameFindsPeople() throws Exception {
        server.answers.put("/UserService.aspx", "<?xml version=\"1.0\"?><root/>");
        search(0, "Ann");
        LocalServer.Call call = Screens.call(server);
        assertEquals("serchuserinfobyusernick", call.query.get("op"));
        assertEquals("Ann", call.query.get("UserNick"));
        // The searcher's own id, 7 from `setUp`, goes with the nickname.
        assertEquals("7", call.query.get("UserID"));
    }
}
