/*
 * Drives the recommendation tab against a local server whose canned answers are set per request
 * path before the screen is built. setUp gives the recommend service one top class of four works
 * and a not-yet-checked-in status, builds the tab and advances the main looper so its first
 * requests go out. Each test then waits, through LocalServer.deliverUntil, for a screen state, a
 * label or a toast, acts by clicks or the screen's handler methods, and checks the started intent
 * or the calls the server received. tearDown stops the server after every test.
 */
package com.pelmezo.ktvdaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.services.MusicService;
import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdaren.util.AppCleanup;
import com.pelmezo.ktvdarenlib.XMLHandler.AdListHandler;
import com.pelmezo.ktvdarenlib.network.LocalServer;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The recommendation tab: the recommended works, one opened in the player, and the daily check-in. */
@RunWith(AppTestRunner.class)
public class RecommendTabActivityTest {
    private LocalServer server;
    private RecommendTabActivity screen;

    @Before
    public void setUp() throws Exception {
        // Started first because each work's audio address below is built from server.base().
        server = Screens.start(7);
        // a class shows when it has at least four works
        StringBuilder works = new StringBuilder();
        // Work i gets content id 40+i, nick name Lin i, music id 501+i and audio path
        // userdata/audio/(501+i).mp3; so work 1 is id 41, Lin1, music 502, the values the player
        // test expects.
        for (int i = 0; i < 4; i++) {
            works.append("<tagRecommendContent><RecommendContentid>").append(40 + i).append("</RecommendContentid>")
                    .append("<RecommendContentname>Lin").append(i).append("</RecommendContentname><MusicId>")
                    .append(501 + i).append("</MusicId><MusicName>Blue Sky ").append(i).append("</MusicName><MusicBasicPath>")
                    .append(server.base()).append("userdata/audio/").append(501 + i).append(".mp3</MusicBasicPath></tagRecommendContent>");
        }
        // Answers are looked up by path, so they must be in place before setup builds the screen
        // and sends its first requests.
        server.answers.put("/RecommendService.aspx", "<?xml version=\"1.0\"?><tagSystemRecommendClass><tagRecommendTopClass>"
                + "<TopClassid>9</TopClassid><TopDataType>1</TopDataType><TopClassname>New works</TopClassname>"
                + works + "</tagRecommendTopClass></tagSystemRecommendClass>");
        // checked_in false makes the tab show its idle check-in label, which the check-in tests
        // wait for first.
        server.answers.put("/users/checkinstats", "{\"code\":0,\"result\":1,\"data\":{\"checked_in\":false}}");
        screen = Robolectric.buildActivity(RecommendTabActivity.class).setup().get();
        // Moves the main looper's clock 300 ms so that work posted during setup runs before any
        // test body.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @After
    public void tearDown() {
        Screens.stop(server);
    }

    private String checkin() {
        return ((TextView) screen.findViewById(R.id.txt_chechin_status)).getText().toString();
    }

    @Test
    public void aRecommendedWorkOpensInThePlayer() throws Exception {
        LocalServer.deliverUntil(() -> screen.recommendState == 1); // the server's list, not a cached one
        // The single top class sits at index 0 of the adapter, titled from TopClassname.
        assertEquals("New works", screen.listAdapter.getSource(0).getTitle());
        // Class 0, work 1: the extras checked below are exactly work 1 from setUp.
        screen.openRecommendItem(0, 1);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlaySongAty.class.getName(), play.getComponent().getClassName());
        assertEquals(502, play.getIntExtra("songId", 0));
        assertEquals("Blue Sky 1", play.getStringExtra("title"));
        assertEquals(41, play.getIntExtra("userId", 0));
        assertEquals("Lin1", play.getStringExtra("nickname"));
        // the player hands the work to the music service, which fetches it from its address
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Built by hand and registered as the binder for its component, so the player's
        // bindService reaches this very instance.
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class), service.onBind(null));
        Robolectric.buildActivity(PlaySongAty.class, play).setup();
        // Started-service intents are only recorded by the shadow application; those for
        // MusicService are drained here and handed to onStartCommand by hand.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (MusicService.class.getName().equals(i.getComponent().getClassName())) {
                service.onStartCommand(i, 0, 1);
            }
        }
        LocalServer.Call call = Screens.call(server);
        // Reads the received calls in order until the one for work 1's audio file arrives.
        while (!"/userdata/audio/502.mp3".equals(call.path)) {
            call = Screens.call(server); // the player's info and cover calls
        }
        AppCleanup.release();
    }

    @Test
    public void aSongBannerOpensTheSongInThePlayer() throws Exception {
        // The banner goes through the app's own ad XML handler, so the screen gets an ad built the
        // same way as from a server reply.
        AdListHandler ads = new XmlParser<AdListHandler>().parse(new AdListHandler(), ("<?xml version=\"1.0\"?><root>"
                + "<tagAd><AdId>2</AdId><AdType>3</AdType><NewsContent>Sea Wind</NewsContent><NewsActorID>102</NewsActorID>"
                + "<NewsActorHeadPic100>http://127.0.0.1:1/head.png</NewsActorHeadPic100><NewsActorName>Zhou</NewsActorName>"
                + "<SongID>502</SongID><FlowersCount>3</FlowersCount><ListenCount>9</ListenCount><MusicSize>4000</MusicSize>"
                + "<MusicBasicPath>http://127.0.0.1:1/502.mp3</MusicBasicPath></tagAd></root>").getBytes("UTF-8"));
        screen.onAdClicked(ads.getAds().get(0));
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(502, play.getIntExtra("songId", 0));
        assertEquals("Sea Wind", play.getStringExtra("title"));
        assertEquals("Zhou", play.getStringExtra("nickname"));
        // The paths travel as serializable extras, so they are compared through toString.
        assertEquals("http://127.0.0.1:1/502.mp3", play.getSerializableExtra("songPath").toString());
        assertEquals("http://127.0.0.1:1/head.png", play.getSerializableExtra("headPath").toString());
        assertEquals(3, play.getIntExtra("flowerCount", 0));
        assertEquals(9, play.getIntExtra("listenedCount", 0));
    }

    @Test
    public void checkingInOnceADay() throws Exception {
        // Waits until the idle check-in label from setUp's canned status is shown.
        LocalServer.deliverUntil(() -> "每日签到".equals(checkin()));
        // a refusal lets the user try again
        server.answers.put("/users/checkin", "{\"code\":0,\"result\":0,\"data\":0}");
        screen.findViewById(R.id.checkin_bonus).performClick();
        // The label switches to its pending text at once on click, before any reply.
        assertEquals("签到中...", checkin());
        LocalServer.deliverUntil(() -> "签到失败，请重试！".equals(Screens.toast()));
        // After the refusal the label is back to its idle text, so the button can be pressed
        // again.
        assertEquals("每日签到", checkin());

        server.answers.put("/users/checkin", "{\"code\":0,\"result\":1,\"data\":5}");
        screen.findViewById(R.id.checkin_bonus).performClick();
        LocalServer.deliverUntil(() -> "今日已签到".equals(checkin()));
        // Drains every call received so far, so the poll after the next click sees only requests
        // that click makes.
        while (server.poll() != null) {
            // the calls so far
        }
        screen.findViewById(R.id.checkin_bonus).performClick();
        // Gives a click after a successful check-in 300 ms to send anything; the poll must then
        // find no request.
        Thread.sleep(300);
        assertNull(server.poll());
    }

    @Test
    public void aFailedCheckInWithoutDataLetsTheUserTryAgain() throws Exception {
        LocalServer.deliverUntil(() -> "每日签到".equals(checkin()));
        // This reply has no data field at all, so the failure path must not depend on it.
        server.answers.put("/users/checkin", "{\"code\":0,\"result\":0}");
        screen.findViewById(R.id.checkin_bonus).performClick();
        LocalServer.deliverUntil(() -> "签到失败，请重试！".equals(Screens.toast()));
        assertEquals("每日签到", checkin());
    }
}
