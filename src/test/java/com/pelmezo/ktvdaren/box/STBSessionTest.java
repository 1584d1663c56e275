/*
 * Tests STBSession, the room-box session, and BoxMessageHandler, which reads each message body by
 * its type into the session's state. Listeners are told of a change only when their ChangeMask has
 * the message type's bit, and that notice comes later through the main looper. The state itself
 * changes at once. A session is created with an id, and handle returns false for a message
 * carrying another id. tearDown destroys the session after each test, so none leaks into the next.
 */
package com.pelmezo.ktvdaren.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelmezo.command.ServiceBridge;
import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdarenlib.network.LocalServer;
import com.pelmezo.protocol.message.MessageData;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The room-box session: BoxMessageHandler turns the box's messages into changes its listeners hear. */
@RunWith(AppTestRunner.class)
public class STBSessionTest {
    private final List<String> heard = new ArrayList<>();

    @After
    public void tearDown() {
        // The session is reached statically through getInstance, so it must be destroyed between
        // tests.
        STBSession.destroy();
    }

    private static MessageData message(int type, String body) {
        MessageData data = new MessageData();
        data.type = type;
        data.body = body;
        return data;
    }

    private STBSession.SessionListener listener(String name, STBSession session, int... bits) {
        // The listener records its name followed by the change's type, e.g. "controls7".
        STBSession.SessionListener l = what -> heard.add(name + what);
        STBSession.ChangeMask mask = new STBSession.ChangeMask();
        for (int bit : bits) {
            mask.setBit(bit);
        }
        STBSession.addListener(l, session, mask);
        return l;
    }

    @Test
    public void orderedSongsScreenShowsTheQueueItAsksTheRoomServerFor() throws Exception {
        LocalServer server = new LocalServer();
        // bindRoom connects a room through ServiceBridge against server; the bridge is stopped and
        // reset in finally.
        ServiceBridge bridge = ThunderBoxDiangeTabActivityTest.bindRoom(server);
        try {
            server.answers.put("/song/list", "{\"code\":1,\"musicinfo\":[{\"musicno\":\"M1\",\"musicname\":\"A\",\"singername\":\"S\"},"
                    + "{\"musicno\":\"M2\",\"musicname\":\"B\",\"singername\":\"T\"}]}");
            ThunderBoxYiDianAty screen = Robolectric.buildActivity(ThunderBoxYiDianAty.class).setup().get();
            LocalServer.deliverUntil(() -> screen.adapter.getCount() == 2);
            // The queue request names the room as roominfo r8.
            assertEquals("r8", ThunderBoxDiangeTabActivityTest.next(server, "/song/list").query.get("roominfo"));
            assertEquals("B", screen.adapter.getSong(1).getName());
            // The server's queue is looked up by song name.
            assertTrue(STBSession.getInstance().isInServerPlaylist("A"));

            // The room server skipped the current song.
            STBSession.getInstance().playNextLocally();
            shadowOf(Looper.getMainLooper()).idle();
            // After a local skip and an idle, the screen shows one song, M2, the second of the two
            // served.
            assertEquals(1, screen.adapter.getCount());
            assertEquals("M2", screen.adapter.getSong(0).getId());
        } finally {
            bridge.stop();
            bridge.reset();
            server.stop();
        }
    }

    @Test
    public void boxStatesReachOnlyTheListenersOfTheirChange() {
        STBSession session = STBSession.create(5);
        BoxMessageHandler handler = new BoxMessageHandler(ServiceBridge.ServerType.STB_STANDALONE);
        STBSession.SessionListener controls = listener("controls", session, 7, 13);
        listener("effects", session, 50);

        // Bodies are "key:value" pairs: type 7 sets paused, 13 the volume 40, 50 the title "hall"
        // and 15 the channel -2. No listener has bit 15, so only three notices are heard.
        assertTrue(handler.handle(5, message(7, "Pause:1 ClientID:0")));
        assertTrue(handler.handle(5, message(13, "ModfiyType:40")));
        assertTrue(handler.handle(5, message(50, "Effect:hall")));
        assertTrue(handler.handle(5, message(15, "ToneType:-2")));
        // a message of an earlier session changes nothing
        assertFalse(handler.handle(4, message(7, "Pause:0")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[controls7, controls13, effects50]", heard.toString());
        assertTrue(session.isPaused());
        assertEquals(40, session.getVolume());
        assertEquals("hall", session.getTitle());
        assertEquals(-2, session.getChannel());

        // A listener removed before the change is delivered hears nothing more.
        assertTrue(handler.handle(5, message(7, "Pause:0")));
        STBSession.removeListener(session, controls);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, heard.size());
        assertFalse(session.isPaused());
    }

    @Test
    public void standaloneQueueAndRecordingsComeAsJson() {
        STBSession session = STBSession.create(6);
        BoxMessageHandler handler = new BoxMessageHandler(ServiceBridge.ServerType.STB_STANDALONE);
        listener("list", session, 1, 46);

        // Type 1 carries the queue as a JSON array; the entry's index 3 becomes its order.
        handler.handle(6, message(1, "[{\"music_no\":\"M7.mp3\",\"music_name\":\"A\",\"index\":3}]"));
        assertEquals(1, session.getItemCount());
        assertEquals(3, session.getItems().get(0).getOrder());
        // isInPlaylist finds M7.mp3 when asked for M7.mkv, so the extension is not compared; M8 is
        // absent.
        assertTrue(session.isInPlaylist("M7.mkv"));
        assertFalse(session.isInPlaylist("M8.mp3"));

        // In type 46 an entry's state becomes its score, and an entry without a state gets 101.
        handler.handle(6, message(46, "{\"data\":[{\"musicno\":\"R1\",\"state\":40},{\"musicno\":\"R2\"}]}"));
        assertEquals(40, session.getUploadTasks().get(0).getScore());
        assertEquals(101, session.getUploadTasks().get(1).getScore());

        // a body that is no song list leaves no queue
        handler.handle(6, message(1, "busy"));
        assertNull(session.getItems());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[list1, list46, list1]", heard.toString());
    }
}
