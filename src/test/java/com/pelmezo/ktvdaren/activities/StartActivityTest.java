/*
 * Drives the app's start through Robolectric as a user would: the launcher activity is built, its
 * delayed hand-off is awaited, and the screen it starts is then built in turn. throughGuide pages
 * the first-run guide to its end and returns the intent its go button fires, while launch wraps
 * the launcher step and checks which screen it opened. The first test reads the service and push
 * registration that application start left behind, then requires a later launch with a stored
 * welcome picture to go straight to the main screen and its tab group. The second test starts the
 * broadcast service the main screen asked for and exits through the settings screen's confirm
 * popup.
 */
package com.pelmezo.ktvdaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.SidebarFrameLayout;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdaren.services.KtvdarenResidentServer;
import com.pelmezo.ktvdaren.testing.AppHost;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.SongSummary;
import com.pelmezo.ktvdarenlib.network.LocalServer;
import com.pelmezo.ktvdarenlib.util.SharedPrefsConfig;
import com.xiaomi.mipush.sdk.MiPushClient;
import java.io.File;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start as the user makes it: launcher, guide on the first run only, main screen and tabs; the exit. */
@RunWith(com.pelmezo.ktvdaren.testing.AppTestRunner.class)
public class StartActivityTest {

    @Test
    public void launcherReachesGuideOnceThenMainScreenWithItsTabs() throws Exception {
        // Robolectric creates the application before the test body runs, so its first started
        // service is already queued. getNextStartedService pops that entry, so this read must come
        // before anything else reads the queue.
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(KtvdarenResidentServer.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The push client must already hold a registration id once the application has started.
        assertNotNull(MiPushClient.getRegId(app));
        // Both tests call AppHost.prepare before they build any screen.
        AppHost.prepare();

        // The first launch in this test must reach the guide, because launch asserts inside
        // throughGuide that the guide is what opened.
        Intent next = throughGuide(app);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // A second start skips the guide; it shows the welcome picture that the main screen
        // downloaded for its ShowTime, 2000 ms.
        File pic = new File(StoragePaths.welcomeImageDir, "welcome.png");
        // The non-short-circuit | runs createNewFile even when mkdirs returns false because the
        // directory already exists, so the assertion passes as long as either call created
        // something.
        assertTrue(pic.getParentFile().mkdirs() | pic.createNewFile());
        new SharedPrefsConfig(app).saveWelcomePicture("WelcomePicture", new SongSummary(1, "welcome.png", "2024-01-01 10:00:00", 2000000000, 1, 2000));
        MainActivity main = (MainActivity) launch(app, MainActivity.class);
        // The left menu list's grandparent must be the sidebar layout, so the menu has to sit
        // inside that frame.
        assertTrue(main.findViewById(R.id.leftmenubar_listview).getParent().getParent() instanceof SidebarFrameLayout);
        // getMainActivity returns the embedded tab group, and the tabs are checked on that group
        // rather than on the host screen.
        MainActivityGroup tabs = (MainActivityGroup) main.getMainActivity();
        assertTrue(tabs.getTabActivity(MainActivityGroup.TAB_HOME) instanceof HomeGroupActivity);
        // Both tab clicks post their work, and the idle call runs it. The current id must then be
        // the sing tab. The me tab's activity is checked as well, although it was never clicked.
        tabs.findViewById(R.id.main_tab_square).performClick();
        tabs.findViewById(R.id.main_tab_sing).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivityGroup.TAB_SING, tabs.getCurrentId());
        assertTrue(tabs.getTabActivity(MainActivityGroup.TAB_SQUARE) instanceof GuangchangCustomActivityGroup);
        assertTrue(tabs.getTabActivity(MainActivityGroup.TAB_SING) instanceof ChanggeActivityGroup);
        assertTrue(tabs.getTabActivity(MainActivityGroup.TAB_ME) instanceof NewKongJianTabAty);
    }

    @Test
    public void exitInTheSettingsClosesTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.prepare();
        // The main screen is built from the same guide intent that the first test checked.
        MainActivity main = (MainActivity) Robolectric.buildActivity(MainActivity.class, throughGuide(app)).setup().get();
        // the broadcast service that the main screen starts
        Intent started = shadowOf(app).getNextStartedService();
        // Started services are popped in order until the broadcast service appears, so any started
        // before it, such as the resident one, are skipped.
        while (!BroadCastServer.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        // The service is created and sent one start command with flags 0 and start id 1, so it is
        // running when exit is pressed.
        Robolectric.buildService(BroadCastServer.class, started).create().startCommand(0, 1);

        // A separate settings screen is built. Its exit row opens a confirm popup, and the next
        // line clicks that popup's positive button.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.exit_app).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.confirm_pw_btn_positive).performClick();
        // the app's cleanup has run and its main group ends (which ends its host screen on a device)
        LocalServer.deliverUntil(main.getMainActivity()::isFinishing);
    }

    /** The first start: the guide, paged to its end and gone on from; the screen it starts. */
    private static Intent throughGuide(Application app) throws Exception {
        // launch asserts that the launcher opened the guide, so this helper only works on a start
        // that still shows the guide.
        Activity guide = launch(app, FlashAspActivity.class);
        ViewPager pages = guide.findViewById(R.id.flashasp_viewpager);
        // The pager jumps to its last page without smooth scrolling, and idling lets the page
        // change settle before the go button is clicked.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.flashasp_button_go).performClick();
        // The returned intent has not been built into a screen, so each caller decides how to
        // build it.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Starts the launcher activity, lets its start steps finish and builds the screen it opens. */
    private static Activity launch(Application app, Class<? extends Activity> expected) throws Exception {
        // The screen is started from the package's launch intent, as a device's launcher would
        // start it.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(StartActivity.class, launcher).setup();
        // The loop polls at most 100 rounds, each advancing the looper clock by 200 ms and
        // sleeping 100 ms of real time so background start work can finish. That caps the wait at
        // 20 s of looper time and about 10 s of wall time. It peeks rather than pops, so the
        // intent stays queued for the next line.
        for (int t = 0; t < 100 && shadowOf(app).peekNextStartedActivity() == null; t++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
        }
        // If no activity was started within the limit, this is null and the test fails here.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // The opened screen is built through its full lifecycle with the launcher's intent.
        return Robolectric.buildActivity(expected, next).setup().get();
    }
}
