package com.pelmezo.ktvdaren.box.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdarenlib.network.LocalServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The box's live room: the room server names the MQTT broker, whose room topic says who is on.
 * No broker is reachable here, so the room takes its error path.
 */
@RunWith(AppTestRunner.class)
public class ThunderBoxLiveRoomAtyTest {
    /**
     * A fresh server per test: setUp creates it and tearDown stops it, so answers put in one test
     * never reach another.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
    }

    @After
    public void tearDown() {
        // MqttHelper's connection state is static, so it is released between tests; the subscribe
        // check in onlyTheRoomTopicSaysWhoIsOn expects it in this released state.
        MqttHelper.release();
        server.stop();
    }

    /**
     * Answers /room/live with the given JSON, starts the room with room info r8 and returns only
     * once the room is finishing and its latest toast shows the expected error text; any other
     * outcome fails the calling test.
     */
    private ThunderBoxLiveRoomAty open(String settings) throws Exception {
        server.answers.put("/room/live", settings);
        // requesturl is the server base without its final character.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThunderBoxLiveRoomAty.class)
                .putExtra("roominfo", "r8").putExtra("roomname", "R8")
                .putExtra("requesturl", server.base().substring(0, server.base().length() - 1));
        ThunderBoxLiveRoomAty room = Robolectric.buildActivity(ThunderBoxLiveRoomAty.class, intent).setup().get();
        // The first request the room sends must carry the roominfo extra as a query parameter.
        assertEquals("r8", server.next().query.get("roominfo"));
        // Deliveries are pumped until both conditions hold, because the room finishes and shows
        // its toast only after its requests come back.
        LocalServer.deliverUntil(() -> room.isFinishing() && ShadowToast.getLatestToast() != null);
        assertEquals("\u7f51\u7edc\u9519\u8bef", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        return room;
    }

    @Test
    public void roomConnectsToTheBrokerItIsGivenAndClosesWhenItIsAway() throws Exception {
        int port;
        // Binding port 0 on loopback picks a free port, and closing the socket right away leaves
        // nothing listening on it, so the room's broker connection fails.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        ThunderBoxLiveRoomAty room = open("{\"code\":1,\"dms\":\"tcp://127.0.0.1:" + port + "\"}");
        // The failed connection must leave both the room's flag and MqttHelper not connected.
        assertFalse(room.connected);
        assertFalse(MqttHelper.isConnected());
    }

    @Test
    public void settingsRefusedOrABrokerAddressOfAnotherFormCloseTheRoom() throws Exception {
        open("{\"code\":0}");
        open("{\"code\":1,\"dms\":\"broker:1883\"}");
    }

    @Test
    public void onlyTheRoomTopicSaysWhoIsOn() throws Exception {
        try {
            // Before any room has opened, subscribing must fail with the client-not-connected
            // reason code.
            MqttHelper.subscribe("r8", null);
            fail("subscribed without a client");
        } catch (MqttException e) {
            assertEquals(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED, e.getReasonCode());
        }
        // A refused settings answer is enough to get a room instance, and the callback is then
        // driven directly, with no broker.
        ThunderBoxLiveRoomAty room = open("{\"code\":0}");
        RoomMqttCallback callback = new RoomMqttCallback(room);
        // Only the r8 message may set the session: the r9 one belongs to another topic, and the
        // non-JSON one on r8 must leave userid 5 and state 2 in place.
        callback.messageArrived("r8", new MqttMessage("{\"state\":2,\"userid\":\"5\"}".getBytes(StandardCharsets.UTF_8)));
        callback.messageArrived("r9", new MqttMessage("{\"state\":2,\"userid\":\"6\"}".getBytes(StandardCharsets.UTF_8)));
        callback.messageArrived("r8", new MqttMessage("not json".getBytes(StandardCharsets.UTF_8)));
        // Idling the main looper runs whatever the callback posted to the UI thread before the
        // session is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5", room.getRoomSession().getUserId());
        assertEquals(2, room.getRoomSession().getState());
        // The flag is set by hand, because the real connection never came up, so the test can see
        // connectionLost clear it.
        room.connected = true;
        callback.connectionLost(new Exception("gone"));
        assertFalse(room.connected);
        assertTrue(room.isFinishing());
    }
}
