/*
 * Tests that drive MusicService only through start commands, sent with Robolectric's
 * ServiceController, while a LocalServer records every request the service makes. setUp points the
 * app's static application, context and service address at the test app and that server, and only
 * then creates the service. Each test sends intents and then reads the requests back through
 * calls(), or checks the service's playlist, its index and AppCleanup's current song. tearDown
 * destroys the service first, then releases the shared managers and stops the server.
 */
package com.pelmezo.ktvdaren.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdaren.util.AppCleanup;
import com.pelmezo.ktvdarenlib.config.AppContextHolder;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.MediaItem;
import com.pelmezo.ktvdarenlib.model.SongRecord;
import com.pelmezo.ktvdarenlib.network.LocalServer;
import com.pelmezo.ktvdarenlib.network.NetworkManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** The music player service: play commands stream the song from its address; next and previous walk the playlist. */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class MusicServiceTest {
    /**
     * Records each request the service sends; the tests read the requests back with next(), in the
     * order the server hands them out.
     */
    private LocalServer server;
    private Application app;
    private ServiceController<MusicService> service;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        app = RuntimeEnvironment.getApplication();
        // These statics are set before NetworkManager.init and before the service is created, so
        // every request the service builds goes to the local server.
        KtvDarenApplication.application = app;
        AppContextHolder.appContext = app;
        ServerUrls.serviceV2Url = server.base();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NetworkManager.init();
        // create() runs onCreate only; nothing plays until a command arrives through startCommand.
        service = Robolectric.buildService(MusicService.class).create();
    }

    @After
    public void tearDown() {
        // The service is destroyed before the managers it used are released and before the server
        // it talks to stops.
        service.destroy();
        AppCleanup.release();
        NetworkManager.getInstance().release();
        server.stop();
    }

    /**
     * The track number the tests check comes from setCount(no), not from the id 40 + no: song(5,
     * "five.mp3") has id 45, and the tests expect 5. The file address is server.base() +
     * "songs/five.mp3", the path the HEAD request names.
     */
    private MediaItem song(int no, String file) {
        return new SongRecord.Builder().setId(40 + no).setCount(no).setTitle("singer" + no)
                .setSinger(ImageSource.parse(server.base() + "songs/" + file)).build();
    }

    private void command(Intent intent) {
        // Every command goes in with flags 0 and start id 1.
        service.withIntent(intent).startCommand(0, 1);
    }

    /** The paths asked for, each with its op or method. */
    private Map<String, String> calls(int count) throws InterruptedException {
        // Keyed by path, so two requests to the same path keep only the later one, and the order
        // of the requests is lost.
        Map<String, String> calls = new HashMap<>();
        for (int i = 0; i < count; i++) {
            LocalServer.Call call = server.next();
            // A request with an "op" query maps to "op MusicId", for example "musiclistencount 5".
            // Any other request maps to its HTTP method, such as "HEAD".
            calls.put(call.path, call.query.containsKey("op") ? call.query.get("op") + " " + call.query.get("MusicId") : call.method);
        }
        return calls;
    }

    @Test
    public void playStreamsTheSongFromItsAddressAndReportsTheListen() throws Exception {
        // The play mode is set before the play command, which is the order this test covers.
        command(new Intent("com.pelmezo.ktvdaren.musicplayer.action.control.pref.playmode").putExtra("PlayMode", 1));
        command(new Intent("com.pelmezo.ktvdaren.musicplayer.action.control.play").putExtra("item", song(5, "five.mp3")));

        // Exactly two requests are awaited: the HEAD request for the song file and the listen
        // report to the service page.
        Map<String, String> calls = calls(2);
        assertEquals("HEAD", calls.get("/songs/five.mp3"));
        assertEquals("musiclistencount 5", calls.get("/UserMusicService.aspx"));
        assertEquals(1, service.get().getPlaylist().size());
        assertEquals(5, AppCleanup.getCurrentSongId());
    }

    @Test
    public void playForAnotherSongBeforeAnyPlayModeReplacesTheList() throws Exception {
        // The list is filled directly and no play-mode command is sent, so the play of song 5
        // replaces song 1 instead of adding to it.
        service.get().getPlaylist().add(song(1, "1.mp3"));
        command(new Intent("com.pelmezo.ktvdaren.musicplayer.action.control.play").putExtra("item", song(5, "five.mp3")));

        assertEquals("HEAD", calls(2).get("/songs/five.mp3"));
        assertEquals(1, service.get().getPlaylist().size());
        assertEquals(5, AppCleanup.getCurrentSongId());
    }

    @Test
    public void nextAndPreviousWrapAroundThePlaylist() throws Exception {
        // Three songs at indices 0 to 2 hold tracks 1 to 3.
        command(new Intent("com.pelmezo.ktvdaren.musicplayer.action.control.pref.playmode").putExtra("PlayMode", 2));
        for (int no = 1; no <= 3; no++) {
            service.get().getPlaylist().add(song(no, no + ".mp3"));
        }
        // With no song played yet, previous wraps to the last index, 2, which holds track 3. The
        // service reports the move in a broadcast carrying "position" and "item".
        command(new Intent("com.pelmezo.ktvdaren.musicplayer.action.control.previous"));
        Intent moved = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> i.getAction().endsWith("control.previous")).findFirst().get();
        assertEquals(2, moved.getIntExtra("position", -1));
        assertEquals(3, ((MediaItem) moved.getSerializableExtra("item")).getTrackNo());
        assertEquals("HEAD", calls(2).get("/songs/3.mp3"));

        // Next from index 2 wraps to index 0, which holds song 1.
        command(new Intent("com.pelmezo.ktvdaren.musicplayer.action.control.next"));
        assertEquals(0, service.get().getCurrentIndex());
        assertEquals(1, AppCleanup.getCurrentSongId());

        // an intent without an item or a user plays nothing and leaves the list alone
        assertNull(service.get().parseItemFromIntent(new Intent().putExtra("songId", 9)));
        assertEquals(3, service.get().getPlaylist().size());
    }
}
