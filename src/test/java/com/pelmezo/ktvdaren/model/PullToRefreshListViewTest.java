/*
 * Tests PullToRefreshListView set up as the screens do: a 60 px hint header, a task that records
 * the list's state when it runs, and callbacks that record refresh, reset and load-more events in
 * order. drag() sends a down, then moves, then an up, 20 ms apart at a fixed x. hintHeight() reads
 * the layout height of the first child, the hint row. The tests cover a pull past the hint, a
 * short pull and a pull up at the end of the list.
 */
package com.pelmezo.ktvdaren.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.testing.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The lists' pull to refresh as the screens set it up: a hint row 60 px high, a reload task, onRefreshComplete. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshListViewTest {
    private PullToRefreshListView list;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        list = new PullToRefreshListView(screen);
        // The task logs the state it sees, so the test can check that it runs in RUNNING_TASK.
        list.setTask(() -> events.add("task in " + list.state));
        list.setCallbacks(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                events.add("refresh");
            }

            @Override
            public void onReset() {
                events.add("reset");
            }

            @Override
            public void onLoadMore() {
                events.add("more");
            }
        });
        View hint = LayoutInflater.from(screen).inflate(R.layout.list_header_hint, null);
        // The 60 px height is the distance a pull must pass and the height held while the task
        // runs.
        hint.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 60));
        list.setPullnReleaseHintView(hint);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            rows.add("row " + i);
        }
        list.setAdapter(new ArrayAdapter<>(screen, android.R.layout.simple_list_item_1, rows));
        screen.setContentView(list);
        // The list is laid out before any touch arrives.
        idle(0);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void drag(float... ys) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            // The first point is the down and the last the up, with moves in between.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent ev = MotionEvent.obtain(t, t + i * 20, action, 100, ys[i], 0);
            list.dispatchTouchEvent(ev);
            ev.recycle();
        }
        // A short idle after the up lets any posted work run.
        idle(20);
    }

    private int hintHeight() {
        // The hint row is child 0 while the list is scrolled to its top.
        return list.getChildAt(0).getLayoutParams().height;
    }

    @Test
    public void pullPastTheHintRunsTheTaskUntilItIsComplete() {
        // half of the finger's way counts: 240 px pulls 120, past the 60 px hint
        drag(100, 200, 340, 340);
        idle(400);
        // onRefresh is called first, then the task, which sees the state RUNNING_TASK.
        assertEquals(List.of("refresh", "task in RUNNING_TASK"), events);
        // While the task runs, the hint stays at its full 60 px.
        assertEquals(60, hintHeight());

        // no second run while the task runs
        drag(100, 200, 340, 340);
        idle(400);
        // Still two events: the second pull neither calls onRefresh nor runs the task again.
        assertEquals(2, events.size());

        list.onRefreshComplete();
        idle(100);
        // 100 ms after onRefreshComplete the hint is still at full height; by 500 ms it has closed
        // to 0, reset has been sent and the state is NORMAL again.
        assertEquals(60, hintHeight());
        idle(400);
        assertEquals(0, hintHeight());
        assertEquals("reset", events.get(2));
        assertEquals(PullToRefreshListView.State.NORMAL, list.state);
    }

    @Test
    public void shortPullClosesWithoutTheTask() {
        // A finger travel of 80 px counts as 40, which is under the 60 px hint, so the hint closes
        // and only reset is reported.
        drag(100, 140, 180, 180);
        assertEquals(0, hintHeight());
        assertEquals(List.of("reset"), events);
    }

    @Test
    public void pullUpAtTheEndAsksForMoreOncePerGesture() {
        // Selecting the last row puts the list at its end before the gesture.
        list.setSelection(39);
        idle(0);
        // The finger moves up 150 px across three moves, yet onLoadMore is reported only once.
        drag(500, 450, 400, 350, 350);
        assertEquals(List.of("more"), events);
    }
}
