/*
 * Tests LrcShowListView, the play screen's scrolling lyric list, and LyricController driving two
 * LyricLineTextView lines. setUp writes a 30-line LRC file with line i tagged at 2i seconds and
 * parses it with LrcParser. The list tests feed time through a provider that reads the field now
 * and advance the main looper with idle(). atMiddle reports which row sits under the list's middle
 * and how far into that row the middle falls. The controller test drives line turns and a seek by
 * hand.
 */
package com.pelmezo.ktvdaren.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelmezo.ktvdaren.recording.LrcParser;
import com.pelmezo.ktvdaren.recording.TslFile;
import com.pelmezo.ktvdaren.testing.AppTestRunner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Lyrics of a song: the scrolling list of the play screen and the two karaoke lines of the live room. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class LyricViewsTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private Activity screen;
    private LrcParser lrc;
    /**
     * The play time in ms that the list and the controller read through their providers; a test
     * sets it before idling or calling resync.
     */
    private int now;

    @Before
    public void setUp() throws Exception {
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            text.append(String.format("[00:%02d.00]line %d\n", 2 * i, i));
        }
        File file = dir.newFile("song.lrc");
        Files.write(file.toPath(), text.toString().getBytes("UTF-8"));
        lrc = LrcParser.parseFile(file);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The row under the list's middle, with the share of it above the middle (in steps of 5%). */
    private String atMiddle(LrcShowListView list) {
        int middle = list.getHeight() / 2;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.getTop() <= middle && row.getBottom() > middle) {
                // The share is rounded to twentieths and then times 5. For example, a 40 px row
                // with the middle 10 px below its top gives 20 × 10 / 40 = 5, so @25.
                return ((TextView) row).getText() + " @" + 5 * Math.round(20f * (middle - row.getTop()) / row.getHeight());
            }
        }
        // null when no child spans the middle.
        return null;
    }

    /** The play screen's lyrics, started at the given time and shown for 400 ms. */
    private LrcShowListView playing(LrcParser lyrics, int at) {
        LrcShowListView list = new LrcShowListView(screen, null);
        screen.setContentView(list);
        list.setLrcFile(lyrics);
        list.setTimeProvider(() -> now);
        // Layout runs before the time is set and start() is called.
        idle(0);
        now = at;
        list.start();
        idle(400);
        return list;
    }

    @Test
    public void playScreenKeepsTheSungLineAtTheMiddle() {
        LrcShowListView list = playing(lrc, 500);
        // the first line too can reach the middle (half-height header), a quarter sung
        assertEquals("line 0 @25", atMiddle(list));

        // a line far below is jumped to, then placed by how much of it is sung
        now = 25000;
        idle(200);
        now = 25001;
        idle(400);
        assertEquals("line 12 @50", atMiddle(list));

        // the user drags the lyrics up and lets go: what is then at the middle becomes the offset
        long t = SystemClock.uptimeMillis();
        // The finger moves up 140 px over 1000 ms, and the last two points repeat, so the lift
        // comes with no further motion.
        float[] ys = {400, 380, 340, 300, 260, 260};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent ev = MotionEvent.obtain(t, t + 200 * i, action, 100, ys[i], 0);
            list.dispatchTouchEvent(ev);
            ev.recycle();
        }
        idle(2000);
        // The drag leaves an offset over 2000, and when the time moves 1 ms the same line stays at
        // the middle.
        assertTrue(list.offset > 2000);
        String held = atMiddle(list).split(" @")[0];
        now += 1;
        idle(400);
        assertEquals(held, atMiddle(list).split(" @")[0]);

        list.stop();
        // stop() resets the drag offset to 0.
        assertEquals(0, list.offset);
    }

    @Test
    public void aTimeTagsHundredthsCountAsHundredthsOfASecond() throws Exception {
        File file = dir.newFile("hundredths.lrc");
        Files.write(file.toPath(), "[00:00.50]line 0\n[00:02.50]line 1\n[00:04.50]line 2\n".getBytes("UTF-8"));
        LrcShowListView list = playing(LrcParser.parseFile(file), 1500);
        // line 0 runs from 0.5 s to 2.5 s: half of it sung
        assertEquals("line 0 @50", atMiddle(list));
        list.stop();
    }

    @Test
    public void liveRoomLinesTakeTurnsAndResyncAfterASeek() {
        LyricLineTextView first = new LyricLineTextView(screen, null);
        LyricLineTextView second = new LyricLineTextView(screen, null);
        LyricController controller = new LyricController();
        // The two line views take turns: when a line is finished, its view gets the next line not
        // yet shown.
        controller.setLineViews(new LyricController.LyricLineView[] {first, second});
        controller.setLyrics(TslFile.fromSource(lrc));
        controller.setPlayer(() -> now);
        controller.update();
        assertEquals("line 0|line 1", first.getText() + "|" + second.getText());

        // the line that was sung gives its place to the line after the other one
        controller.onLineFinished(0, 0);
        assertEquals("line 2|line 1", first.getText() + "|" + second.getText());
        controller.onLineFinished(1, 1);
        assertEquals("line 2|line 3", first.getText() + "|" + second.getText());

        // a seek into line 5 lays the lines out as the turns would have
        now = 11000;
        controller.resync();
        assertEquals("line 6|line 5", first.getText() + "|" + second.getText());
        assertEquals(5, controller.getCurrentIndex());
        assertEquals(0.5f, controller.getPositionOffset(), 0.01f);
    }
}
