/*
 * Tests the pinyin accompaniment search inside the sing tab group. While the query is typed, the
 * screen asks BzMusicService for keyword prompts, and the search button asks for songs. setUp
 * starts the server for user 7, seeds a two-keyword prompt answer, opens ChanggeActivityGroup with
 * preSearchText qt and advances 800 ms before taking the search screen from the group. call finds
 * requests by op, and the tests then wait for the prompt adapter, the song adapter or the
 * statistics message to reflect the canned answers.
 */
package com.pelmezo.ktvdaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdarenlib.network.LocalServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Finding an accompaniment by pinyin: keyword prompts while typing, then the songs for the search. */
@RunWith(AppTestRunner.class)
public class PinyinSearchTabActivityTest {
    private LocalServer server;
    private PinyinSearchTabActivity search;

    @Before
    public void setUp() throws Exception {
        server = Screens.start(7);
        server.answers.put("/BzMusicService.aspx", "<?xml version=\"1.0\"?><root><TotalNum>2</TotalNum>"
                + "<tagKeyWords><KeyWordName>晴天</KeyWordName></tagKeyWords>"
                + "<tagKeyWords><KeyWordName>晴天娃娃</KeyWordName></tagKeyWords></root>");
        // the sing tab opened with a title to look for, as "sing it too" on a work does
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChanggeActivityGroup.class)
                .putExtra("preSearchText", "qt");
        ChanggeActivityGroup group = Robolectric.buildActivity(ChanggeActivityGroup.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // Takes the group's top activity for 7 as the search screen; the cast fails if another
        // screen is there.
        search = (PinyinSearchTabActivity) group.getTopActivity(7);
    }

    @After
    public void tearDown() {
        Screens.stop(server);
    }

    private LocalServer.Call call(String op) throws InterruptedException {
        LocalServer.Call call;
        do {
            call = Screens.call(server);
        } while (!op.equals(call.query.get("op")));
        return call;
    }

    @Test
    public void typingAsksForPromptsAndTheSearchListsTheSongs() throws Exception {
        // The preSearchText extra has already been placed in the pinyin field.
        assertEquals("qt", ((EditText) search.findViewById(R.id.pinyinsearch_search_py)).getText().toString());
        // Advances 300 ms so that a delayed prompt request gets sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        LocalServer.Call prompts = call("searchkeywordstsllrc");
        assertEquals("qt", prompts.query.get("SongSearchString"));
        assertEquals("7", prompts.query.get("UserID"));
        // The two KeyWordName elements of the setUp answer become two prompts.
        LocalServer.deliverUntil(() -> search.promptAdapter.getPromptCount() == 2);

        // From here on the same endpoint answers the song search with one accompaniment, BzSongID
        // 301, and a total of 1.
        server.answers.put("/BzMusicService.aspx", "<?xml version=\"1.0\"?><root><tagAccompannysOrSingerOrClass>"
                + "<BzMusicTotal>1</BzMusicTotal></tagAccompannysOrSingerOrClass><tagAccompannys><BzSongID>301</BzSongID>"
                + "<BzSongName>晴天</BzSongName><SingerName1>Jay==x</SingerName1></tagAccompannys></root>");
        search.findViewById(R.id.pinyinsearch_search_go).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        LocalServer.Call songs = call("NewSearchAccompannys");
        assertEquals("qt", songs.query.get("SongSearchString"));
        // The first page: records from 1, 30 at a time.
        assertEquals("1", songs.query.get("RecordStart"));
        assertEquals("30", songs.query.get("RecordCount"));
        LocalServer.deliverUntil(() -> search.songAdapter.getSongCount() == 1);
        // The list view shows at least that one song row.
        assertTrue(search.listView.getAdapter().getCount() >= 1);
    }

    @Test
    public void noMatchSaysSo() throws Exception {
        // TotalNum 0: no prompts for any query.
        server.answers.put("/BzMusicService.aspx", "<?xml version=\"1.0\"?><root><TotalNum>0</TotalNum></root>");
        ((EditText) search.findViewById(R.id.pinyinsearch_search_py)).setText("zzz");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        LocalServer.Call prompts;
        // Prompt calls for the earlier qt text may still arrive, so reading goes on until one
        // carries zzz.
        do {
            prompts = call("searchkeywordstsllrc");
        } while (!"zzz".equals(prompts.query.get("SongSearchString")));
        // The statistics view's message switches to the no-result text.
        LocalServer.deliverUntil(() -> "亲，米有找到想要的结果？".equals(search.statisticsView.getmMessage()));
        // No prompts are kept for the empty answer either.
        assertEquals(0, search.promptAdapter.getPromptCount());
    }
}
