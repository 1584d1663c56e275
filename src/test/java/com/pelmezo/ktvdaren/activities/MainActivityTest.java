/*
 * Tests on Robolectric what MainActivity starts in the background, and the resident service it
 * leads to. Each test gets a LocalServer from Screens.start(7) before it runs and stops it in
 * tearDown. Tests open the screen and then wait for its requests through callTo. callTo polls the
 * server's queue while LocalServer.deliverUntil keeps the main looper running, and it consumes and
 * drops every call to another path. State the app saves is read back through SharedPrefsConfig and
 * RequestInfoStore on the same application.
 */
package com.pelmezo.ktvdaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelmezo.ktvdaren.services.KtvdarenResidentServer;
import com.pelmezo.ktvdaren.testing.AppHost;
import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdarenlib.model.ClientConfig;
import com.pelmezo.ktvdarenlib.model.TimeRangeInfo;
import com.pelmezo.ktvdarenlib.network.LocalServer;
import com.pelmezo.ktvdarenlib.util.RequestInfoStore;
import com.pelmezo.ktvdarenlib.util.SharedPrefsConfig;

import java.time.Duration;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** What the main screen starts in the background for a signed-in user: the system config, the badge check. */
@RunWith(AppTestRunner.class)
@Config(instrumentedPackages = "com.pelmezo.ktvdaren.recording") // System.loadLibrary: no-op
public class MainActivityTest {
    /**
     * The Robolectric application: it builds the intents, backs the stored config and time, and
     * through shadowOf lists the services the app started.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.start(7);
        AppHost.prepare();
    }

    @After
    public void tearDown() {
        Screens.stop(server);
    }

    /** The main screen as the start screen opens it, for user 7. */
    private void open() {
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
    }

    /** The first call to path, running the main looper meanwhile. */
    private LocalServer.Call callTo(String path) throws InterruptedException {
        // A one-slot array, since the lambda can only capture effectively final locals and must
        // still hand the found call out.
        LocalServer.Call[] got = new LocalServer.Call[1];
        LocalServer.deliverUntil(() -> {
            // Each non-matching call is taken off the queue and lost, so a later callTo cannot see
            // it. The loop stops at the first match and leaves later calls queued.
            for (LocalServer.Call c; got[0] == null && (c = server.poll()) != null; ) {
                got[0] = path.equals(c.path) ? c : null;
            }
            // While this returns false, deliverUntil runs the check again with the looper running.
            return got[0] != null;
        });
        return got[0];
    }

    @Test
    public void theSystemConfigIsFetchedAndTheResidentServiceSchedulesThePushPoll() throws Exception {
        // The two fields get distinct values, 2 and 600, so each can be checked once it reaches
        // the stored config.
        server.answers.put("/config/getsystemconfig", "{\"basic\":{\"ispush\":2,\"circlepush\":600}}");
        open();
        callTo("/config/getsystemconfig");
        // Waits on the stored value, not only on the request: seeing the call does not mean its
        // reply has been saved yet.
        LocalServer.deliverUntil(() -> new SharedPrefsConfig(app).loadAppState().getNetworkConfig().getCirclePush() == 600);
        ClientConfig config = new SharedPrefsConfig(app).loadAppState().getNetworkConfig();
        assertEquals(2, config.getIsPush());

        // the resident service that the app started reads it and schedules the poll of PushService.aspx
        Intent resident = shadowOf(app).getAllStartedServices().stream()
                .filter(i -> KtvdarenResidentServer.class.getName().equals(i.getComponent().getClassName())).findFirst().get();
        // m_pushtask is private, so it is read by reflection from a service created from the very
        // intent the app started. Non-null means the poll was scheduled in onCreate.
        TimerTask poll = ReflectionHelpers.getField(
                Robolectric.buildService(KtvdarenResidentServer.class, resident).create().get(), "m_pushtask");
        assertNotNull(poll);
        poll.cancel(); // its first run, 30 s on, would leave this machine
    }

    @Test
    public void theResidentServiceKeepsTheTimeOfTheMinutesTick() {
        Robolectric.buildService(KtvdarenResidentServer.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // The tick broadcast is handled on the main looper, so it must be idled before the stored
        // time is read.
        shadowOf(Looper.getMainLooper()).idle();
        TimeRangeInfo time = new RequestInfoStore(app).loadTimeInfo();
        // The start time is in seconds; the delta of 5 covers the time between the tick and this
        // read.
        assertEquals(System.currentTimeMillis() / 1000, time.getStartTime(), 5);
    }

    @Test
    public void aSignedInUsersBadgesAreCheckedSoonAfterTheStart() throws Exception {
        open();
        // Moves the main looper's clock 3 s on, so work posted with a delay after the start can
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        LocalServer.Call check = callTo("/BadgeService.aspx");
        assertEquals("searchuserphotobadge", check.query.get("op"));
        assertEquals("7", check.query.get("UserID"));
    }

    @Test
    public void aStartAfterTheExitSendsItsRequestsAgain() throws Exception {
        // the exit ends the main screen, which releases the network; the resident service keeps the process
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        // This consumes the first start's config request, so the second callTo can only match a
        // new one.
        callTo("/config/getsystemconfig");
        // Takes the first screen through its whole teardown in this process before a second one is
        // opened.
        main.pause().stop().destroy();
        open();
        callTo("/config/getsystemconfig");
    }

    @Test
    public void theMainViewsEdgeShadowsAreAsWideAsTheirPictures() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // The first child of the content frame, the root of the inflated layout.
        ViewGroup frame = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        // Measured and laid out by hand at 480 by 800, since views have no width before a layout
        // pass.
        frame.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 480, 800);
        int shadows = 0;
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof ImageView) {
                // Each ImageView child must be exactly as wide as its background drawable's
                // intrinsic width.
                assertEquals(frame.getChildAt(i).getBackground().getIntrinsicWidth(), frame.getChildAt(i).getWidth());
                shadows++;
            }
        }
        // Two ImageViews, so the loop checked both edge shadows and no more.
        assertEquals(2, shadows);
    }
}
