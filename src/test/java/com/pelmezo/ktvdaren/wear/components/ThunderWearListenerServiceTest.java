/*
 * Drives ThunderWearListenerService and the watch screens directly. receive builds a DataMapItem
 * by hand and runs DataChangedRunnable on it, as the service would after a data change, and shown
 * reads the notification posted under id 100. Every case starts from a cleared DataStore singleton
 * and a NotifyHelper marked as not showing, because both are shared state that outlives a single
 * case. The present-button case spans both devices: it starts the phone's W2PListenerService and
 * reaches a LocalServer through proxy system properties, which it resets in finally.
 */
package com.pelmezo.ktvdaren.wear.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.services.W2PListenerService;
import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdaren.wear.common.DataStore;
import com.pelmezo.ktvdaren.wear.common.NotifyHelper;
import com.pelmezo.ktvdarenlib.network.LocalServer;
import com.pelmezo.ktvdarenlib.network.NetworkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The watch side: the room's song queue and presents sent by the phone, its notification, the phone ending the session, its buttons reaching the phone. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class ThunderWearListenerServiceTest {
    /**
     * The common prefix of data paths and message paths: the item URI puts a node host before it,
     * and each case adds its specific route after it.
     */
    private static final String PATH = "/com/pelmezo/ktvdaren/path/";
    private final Application app = RuntimeEnvironment.getApplication();
    private ThunderWearListenerService service;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        DataStore.getInstance().clear();
        NotifyHelper.setShowing(false);
        // A fresh service for each case; only onCreate has run, and nothing has been started.
        service = Robolectric.buildService(ThunderWearListenerService.class).create().get();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The songs item the phone puts at path, as the service hands it on to the main thread. */
    private void receive(String path, String... songs) {
        DataMap map = new DataMap();
        // With no songs the map stays empty, which is how pop and command items are sent. The
        // stored queue is then left as it was, as the pop after the first update shows.
        if (songs.length > 0) {
            map.putStringArrayList("songs", new ArrayList<>(Arrays.asList(songs)));
        }
        byte[] data = map.toByteArray();
        // A minimal DataItem in which the URI and the bytes carry the item; freeze returns the
        // object itself, since nothing changes after construction.
        DataItem item = new DataItem() {
            public Uri getUri() {
                return Uri.parse("wear://phone" + PATH + path);
            }

            public byte[] getData() {
                return data;
            }

            public DataItem freeze() {
                return this;
            }
        };
        // Runs synchronously on the test thread, so stored songs, broadcasts and notifications can
        // be checked immediately afterwards.
        new DataChangedRunnable(service, DataMapItem.fromDataItem(item)).run();
    }

    private String shown() {
        // Null when nothing is posted under id 100; otherwise the title and text are joined by " /
        // " so one string compares both.
        Notification n = shadowOf(notifications).getNotification(100);
        return n == null ? null : n.extras.getString(Notification.EXTRA_TITLE) + " / " + n.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void songQueueIsStoredAndShownOnTheWatch() {
        receive("data/update", "Song A", "Song B");
        assertEquals(List.of("Song A", "Song B"), DataStore.getInstance().getSongs());
        // The first broadcast announces the queue update; the second carries the current song as
        // title and the following song as content.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("action/data/song/update", sent.get(0).getAction());
        assertEquals("Song A", sent.get(1).getStringExtra("title"));
        assertEquals("Song B", sent.get(1).getStringExtra("content"));
        // an update alone pops up nothing
        assertNull(shown());

        // A pop request shows the notification from the stored queue, with the first song as title
        // and a fixed prefix plus the next song as text.
        receive("notification/pop");
        assertEquals("Song A / 下一首：Song B", shown());
        // while it shows, each update refreshes it; an empty queue asks for songs
        receive("data/update", "Song B");
        // With one song left, the text keeps only the prefix.
        assertEquals("Song B / 下一首：", shown());
        // Clearing the list that getSongs returns empties the stored queue itself, because the
        // next command then finds no songs.
        DataStore.getInstance().getSongs().clear();
        receive("cmd/next_song");
        // With an empty queue, the title becomes a fixed prompt instead of a song name.
        assertEquals("请继续点歌 / 下一首：", shown());
    }

    @Test
    public void phoneEndingTheSessionClearsTheWatch() {
        receive("notification/pop", "Song A");
        // Stores an item URI so the dismiss can be seen to clear the URIs as well.
        DataStore.getInstance().addDataUri(Uri.parse("wear://phone" + PATH + "notification/pop"));
        // A dismiss arrives as a message, not as a data item, and carries no payload.
        service.onMessageReceived(new MessageEvent() {
            public String getPath() {
                return PATH + "notification/dismiss";
            }

            public byte[] getData() {
                return null;
            }

            public String getSourceNodeId() {
                return "phone";
            }
        });
        assertNull(shown());
        assertTrue(DataStore.getInstance().getSongs().isEmpty());
        assertTrue(DataStore.getInstance().getDataUris().isEmpty());
        // The third broadcast sent in this case is the dismiss action.
        assertEquals("action/dismiss", shadowOf(app).getBroadcastIntents().get(2).getAction());
        // Once everything is cleared, the service stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void theWatchsPresentButtonReachesThePhoneAndBringsItsPresents() throws Exception {
        LocalServer server = LocalServer.signedIn();
        // the presents' host is reached through this machine's proxy setting
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The port is read from the server's base URL.
        System.setProperty("http.proxyPort", String.valueOf(new java.net.URL(server.base()).getPort()));
        server.answers.put("/gifts/", "{\"code\":1,\"data\":\"[{\\\"id\\\":3,\\\"name\\\":\\\"Rose\\\",\\\"price\\\":10}]\"}");
        try {
            // the phone's listener, as the room binding starts it
            Robolectric.buildService(W2PListenerService.class, new Intent().putExtra("ThunderBox", true)).create().startCommand(0, 1);
            // The watch's command screen; idling the main looper lets posted start-up work finish
            // before the click.
            CmdShowAty watch = Robolectric.buildActivity(CmdShowAty.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            watch.findViewById(R.id.img_present).performClick();
            // The list screen is built from the intent that the click started. By the time it is
            // set up, /gifts/ has been requested from the server.
            PresentListAty list = Robolectric.buildActivity(PresentListAty.class, shadowOf(watch).getNextStartedActivity()).setup().get();
            assertEquals("/gifts/", server.next().path);
            // Delivers pending responses until the adapter holds the one present; that same
            // present is then in DataStore.
            LocalServer.deliverUntil(() -> list.adapter.getItemCount() == 1);
            assertEquals("Rose", DataStore.getInstance().getPresents().get(0).getName());
        } finally {
            // This cleanup runs even when an assertion fails, so later cases neither go through
            // the proxy nor keep the network manager alive.
            System.clearProperty("http.proxyHost");
            NetworkManager.getInstance().release();
            server.stop();
        }
    }

    @Test
    public void presentsAreReadFromThePhonesJson() {
        // The second entry has only an id, yet it is still read as a present.
        DataStore.getInstance().setPresents("[{\"id\":3,\"name\":\"Rose\",\"price\":10,\"content\":\"for you\"},{\"id\":4}]");
        assertEquals(2, DataStore.getInstance().getPresents().size());
        assertEquals("Rose", DataStore.getInstance().getPresents().get(0).getName());
        assertEquals(10, DataStore.getInstance().getPresents().get(0).getPrice());
        assertEquals(4, DataStore.getInstance().getPresents().get(1).getId());
        // text that is no array replaces the list with nothing
        DataStore.getInstance().setPresents("{\"id\":3");
        assertTrue(DataStore.getInstance().getPresents().isEmpty());
    }
}
