/*
 * Opens the chorus group as the sidebar does, with the local server answering both the hot and the
 * new chorus lists with the same two entries. Each test finds the tab's screen through
 * getTopActivity, waits for its adapter to fill, then taps a row's sing-together button and reads
 * the intent that the tap started, or null when the tap was refused. A refused join shows a toast
 * that the test reads back through Screens.toast.
 */
package com.pelmezo.ktvdaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.BaseAdapter;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowEnvironment;

/** The sidebar's chorus: joining another's chorus opens the recorder in chorus mode; one's own is refused. */
@RunWith(AppTestRunner.class)
public class ChorusActivityGroupTest {
    /**
     * Row 0 was started by user 9 (Lin) and names a lyric version; row 1 was started by user 7,
     * the number given to Screens.start, and has none.
     */
    private static final String LIST = "{\"code\":0,\"result\":1,\"total\":2,\"data\":["
            + "{\"chorusid\":71,\"startuserid\":9,\"usernick\":\"Lin\",\"bzid\":31,\"bzpath\":\"31.mp3\",\"lyricversion\":\"[lrc:1]\","
            + "\"chorusmusicname\":\"Moon Road\",\"musicbasicpath\":\"http://127.0.0.1/userdata/9/audio/51.mp3\"},"
            + "{\"chorusid\":72,\"startuserid\":7,\"usernick\":\"nick7\",\"bzid\":32,\"bzpath\":\"32.mp3\","
            + "\"chorusmusicname\":\"Spring\",\"musicbasicpath\":\"http://127.0.0.1/userdata/7/audio/52.mp3\"}]}";
    private LocalServer server;
    private ChorusActivityGroup group;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = Screens.start(7);
        // Both the hot and the new paths get this list, so whichever one the tab asks for, its
        // adapter shows two rows.
        server.answers.put("/chorus/gethot", LIST);
        server.answers.put("/chorus/getnew", LIST);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // as the sidebar's 合唱 starts it
        group = Robolectric.buildActivity(ChorusActivityGroup.class, new Intent(app, ChorusActivityGroup.class)).setup().get();
        // 300 ms lets the group's delayed first load run before any test starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @After
    public void tearDown() {
        Screens.stop(server);
    }

    /** Taps the row's sing-together button and returns the screen started, if any. */
    private Intent singTogether(BaseAdapter adapter, ListView list, int row) {
        // Inflates a fresh row from the adapter and clicks its button, so the row's own listener
        // does the work.
        adapter.getView(row, null, list).findViewById(R.id.chorus_item_singtogether).performClick();
        // Reads the started intent from the application, which is null when the tap started
        // nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void theHotTabJoinsAnothersChorusAndRefusesOnesOwn() throws Exception {
        // 30 is the hot tab's key in the group's window stacks.
        ChorusRequestHotActivity hot = (ChorusRequestHotActivity) group.getTopActivity(30);
        LocalServer.deliverUntil(() -> hot.adapter.getCount() == 2);
        Intent sing = singTogether(hot.adapter, hot.listView, 0);
        assertEquals(RecordingAty.class.getName(), sing.getComponent().getClassName());
        assertEquals(RecordingAty.RecordingType.CHORUS, sing.getSerializableExtra("recordingType"));
        assertEquals(71, sing.getIntExtra("chorusId", 0));
        assertEquals(9, sing.getIntExtra("chorusUserID", 0));
        // The joiner's nickname is passed, not the starter's "Lin" from row 0.
        assertEquals("nick7", sing.getStringExtra("curUserNick"));
        assertEquals(RecordingAty.LyricType.LRC, sing.getSerializableExtra("lyricType")); // the list's lyric version

        // Row 1's starter, 7, matches the number passed to Screens.start, so the join is refused:
        // nothing starts and the refusal toast shows.
        assertNull(singTogether(hot.adapter, hot.listView, 1));
        assertEquals("对不起，您不能和自己合唱!", Screens.toast());
    }

    @Test
    public void aChorusJoinedByItsBareFileNameKeepsTheWholeSongNumber() throws Exception {
        ChorusRequestHotActivity hot = (ChorusRequestHotActivity) group.getTopActivity(30);
        LocalServer.deliverUntil(() -> hot.adapter.getCount() == 2);
        // the list names the accompaniment by its file alone, 31.mp3
        assertEquals("31", singTogether(hot.adapter, hot.listView, 0).getStringExtra("accompanyNO"));
    }

    @Test
    public void theRequestTabHandsTheSingersNickname() throws Exception {
        group.findViewById(R.id.chorus_bttn_request).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Tapping the request button makes 31 the key of the top window read here.
        ChorusRequestActivity request = (ChorusRequestActivity) group.getTopActivity(31);
        LocalServer.deliverUntil(() -> request.adapter.getCount() == 2);
        Intent sing = singTogether(request.adapter, request.listView, 0);
        assertEquals("nick7", sing.getStringExtra("curUserNick"));
    }
}
