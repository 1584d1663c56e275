/*
 * Helpers that room-box tests call in order: mainScreen to reach a signed-in main screen, scan to
 * feed decoded QR text to the scanner that screen opens, and unbind afterwards. The helpers share
 * the Robolectric application's record of started activities and the toast count, so each step
 * drains or waits on these before it acts.
 */
package com.pelmezo.ktvdaren.testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.pelmezo.command.ServiceBridge;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.MainActivity;
import com.pelmezo.ktvdaren.activities.QRCodeScanAty;
import com.pelmezo.ktvdaren.box.STBSession;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The room box's jobs as a user starts them: signed in, the main screen's sidebar opens the QR
 * scanner and the camera hands it the decoded text; the room box stand-in answers.
 */
public final class RoomScan {
    private RoomScan() {
    }

    /** The main screen, with user 7 ("singer7", "nick7") signed in and the phone on the start's Wi-Fi. */
    public static MainActivity mainScreen() throws InterruptedException {
        AppHost.prepare();
        Application app = RuntimeEnvironment.getApplication();
        // An account saved before the main screen is built, so the screen starts signed in as user
        // 7.
        UserInfoEntity user = new UserInfoEntity();
        user.setUserid(7);
        user.setUsername("singer7");
        user.setUsernick("nick7");
        user.setPwd("pw7");
        user.setSession("s-7");
        user.setSkey("k-7");
        // The expiry span, 30 × 24 × 3600 = 2,592,000 seconds, and the refresh date set to now are
        // both in seconds.
        user.setSessionexpire(30 * 24 * 3600);
        user.setSessionRefreshDate(System.currentTimeMillis() / 1000);
        AccountManager.getInstance().saveAccount(app, user);
        // setup() takes the screen through create, start, resume and making it visible.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the main screen's own loads end, each with its toast, before a scan's toasts come
        for (int shown = -1; shown != ShadowToast.shownToastCount(); ) {
            shown = ShadowToast.shownToastCount();
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return main;
    }

    /** Scans the text from the sidebar's QR button; the scanner (the screen it opens is the next started). */
    public static QRCodeScanAty scan(MainActivity main, String text) {
        Application app = RuntimeEnvironment.getApplication();
        // Drains every start recorded so far, so that the next start read after the click is the
        // scanner's.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the main screen started on its own
        }
        main.findViewById(R.id.leftmenubar_bttn_qrcode).performClick();
        Intent scanner = shadowOf(app).getNextStartedActivity();
        // Fails at once if the QR button opened some other screen.
        assertEquals(QRCodeScanAty.class.getName(), scanner.getComponent().getClassName());
        // created only: resuming opens the camera, which the JVM has not
        QRCodeScanAty screen = Robolectric.buildActivity(QRCodeScanAty.class, scanner).create().get();
        // The decode result carries only the text: no raw bytes and no result points.
        screen.handleDecode(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
        return screen;
    }

    /** Unbinds whatever the job bound, so that the next test starts with no room. */
    public static void unbind() {
        ServiceBridge bridge = ServiceBridge.getInstance(RuntimeEnvironment.getApplication());
        // The listener is cleared first, so nothing that stop or reset reports reaches the
        // finished test's listener.
        bridge.setListener(null);
        bridge.stop();
        bridge.reset();
        // The box session is destroyed last, once the bridge is stopped and reset.
        STBSession.destroy();
    }
}
