/*
 * Tests AnimatedPopup with the works list's delete confirmation layout, which slides in with
 * trans_up_in and out with trans_down_out. The test shows the popup, closes it twice and checks
 * that it stays showing until the out animation ends and that the callback runs once. It then
 * shows the popup again over the decor view and checks that a tap on the inflated content leaves
 * it open, while a tap on the popup's content view closes it.
 */
package com.pelmezo.ktvdaren.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The sliding popups of the screens (here the delete confirmation of the works list): show, close after the out animation, tell the owner. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class AnimatedPopupTest {

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void closesAfterTheOutAnimationAndTellsTheOwnerOnce() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        View content = LayoutInflater.from(screen).inflate(R.layout.zuopin_delete_popup, null);
        AnimatedPopup popup = new AnimatedPopup(screen, content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM),
                R.anim.trans_up_in, R.anim.trans_down_out);
        // A one-element array, so the lambda can count calls.
        int[] dismissed = {0};
        popup.setPopupCallback(() -> dismissed[0]++);

        // the content itself, in no window yet, stands for the screen's window
        popup.showAtLocation(content, Gravity.CENTER, 0, 0);
        // Each idle of 300 ms gives the slide animation time to run.
        idle(300);
        assertTrue(popup.isShowing());

        popup.close();
        // The second close, made while the first is still animating, must not start another
        // dismissal; the count below stays at 1.
        popup.close();
        // close only starts the out animation, so the popup is still showing until it ends.
        assertTrue(popup.isShowing());
        idle(300);
        assertFalse(popup.isShowing());
        assertEquals(1, dismissed[0]);

        // shown again: a tap on the dimmed layer closes it, one on the content does not
        popup.showAtLocation(screen.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        idle(300);
        // The inflated content sits inside the popup, and a click on it does not close the popup.
        content.performClick();
        idle(300);
        assertTrue(popup.isShowing());
        // getContentView returns the layer around the inflated content, and clicking it counts as
        // a tap on the dimmed area.
        popup.getContentView().performClick();
        idle(300);
        assertFalse(popup.isShowing());
        assertEquals(2, dismissed[0]);
    }
}
