/*
 * Checks the push-settings screen against a local server that answers by path. open() stores a
 * reply for the settings fetch and then builds the screen through its full lifecycle, and the
 * tests wait on the screen's own state. A good load shows the content and the times. A touch on
 * the vibrate switch and the top-bar button then send the changed form, and the screen finishes
 * with a toast. A reply with code 0 finishes the screen at once.
 */
package com.pelmezo.ktvdaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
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

/** Push settings: the user's settings from the server, a switch turned on and saved; a refused load closes the screen. */
@RunWith(AppTestRunner.class)
public class PushSettingAtyTest {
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
     * The reply must be stored before the activity is built, because setup() runs the lifecycle
     * that sends the settings request.
     */
    private PushSettingAty open(String config) {
        server.answers.put("/users/getconfig", config);
        return Robolectric.buildActivity(PushSettingAty.class).setup().get();
    }

    /**
     * Sends a down and an up at (5, 5), 50 ms apart, as a finger would. Two seconds of the main
     * looper then let the switch's motion finish before the next step.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the thumb slides over
    }

    @Test
    public void theSettingsShowAndAChangeIsSaved() throws Exception {
        // sound only (way 5), from 08:00 to 22:00
        PushSettingAty screen = open("{\"code\":1,\"result\":0,\"data\":{\"p_way\":5,\"p_btime\":\"08:00\",\"p_etime\":\"22:00\"}}");
        // The content becomes visible only after the reply has been handled, so the test waits for
        // that.
        LocalServer.deliverUntil(() -> screen.findViewById(R.id.scroll_view_content).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) screen.findViewById(R.id.tv_allow_receive_begin)).getText().toString().endsWith("08:00"));
        assertTrue(((TextView) screen.findViewById(R.id.tv_allow_receive_end)).getText().toString().endsWith("10:00"));

        server.answers.put("/users/addconfig", "{\"code\":1,\"result\":0}");
        tap(screen.findViewById(R.id.switcher_allow_vibrate));
        screen.findViewById(R.id.topbar_txtbtn_right).performClick();
        LocalServer.Call save;
        // Calls reach the server in order, so earlier requests are skipped until the save arrives.
        do {
            save = Screens.call(server);
        } while (!"/users/addconfig".equals(save.path));
        // Turning vibrate on takes p_way from the loaded 5 to 7, while the two times go back
        // unchanged.
        assertEquals("7", save.form.get("p_way"));
        assertEquals("08:00", save.form.get("p_btime"));
        assertEquals("22:00", save.form.get("p_etime"));
        LocalServer.deliverUntil(screen::isFinishing);
        assertEquals("保存成功", Screens.toast());
    }

    @Test
    public void aRefusedLoadClosesTheScreen() throws Exception {
        PushSettingAty screen = open("{\"code\":0,\"result\":1}");
        LocalServer.deliverUntil(screen::isFinishing);
        assertEquals("获取推送设置失败", Screens.toast());
    }
}
