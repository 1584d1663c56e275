package com.pelmezo.ktvdaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.net.NetworkState;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdaren.testing.RoomScan;
import com.pelmezo.ktvdaren.util.RoomManager;
import com.pelmezo.ktvdaren.util.RoomSyncService;
import com.pelmezo.ktvdarenlib.network.LocalServer;
import com.pelmezo.ktvdaren.testing.AppHost;
import com.pelmezo.ktvdaren.testing.AppTestRunner;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import standin.RoomBox;

/**
 * A decoded code goes to the first handler that knows it: a web address to the browser, a room code
 * to the room, other text to the result screen.
 */
@RunWith(AppTestRunner.class)
public class QRCodeScanAtyTest {
    private QRCodeScanAty scanner;
    private LocalServer server;
    private RoomBox box;
    private ServiceController<BroadCastServer> broadcasts;

    @Before
    public void setUp() {
        // created only: resuming opens the camera and the beep, whose file descriptor this JVM won't open to Robolectric
        scanner = Robolectric.buildActivity(QRCodeScanAty.class).create().get();
    }

    @After
    public void tearDown() {
        if (box != null) {
            if (broadcasts != null) {
                broadcasts.destroy();
            }
            RoomBox.stop();
            RoomManager.getInstance(RuntimeEnvironment.getApplication()).release();
            NetworkState.roomCode = NetworkState.roomIp = NetworkState.serverIp = null;
            NetworkState.joined = false;
            // the room sync keeps the last login's uptime, which the next test's clock starts below
            ReflectionHelpers.setStaticField(RoomSyncService.class, "instance", null);
            Screens.stop(server);
        }
    }

    private Intent decode(String text) {
        scanner.handleDecode(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
        return shadowOf(scanner).getNextStartedActivity();
    }

    @Test
    public void unknownTextIsShownOnTheResultScreen() {
        Intent next = decode("table 12, ask for Li");
        assertEquals(QRCodeScanResultAty.class.getName(), next.getComponent().getClassName());
        assertTrue(scanner.isFinishing());

        QRCodeScanResultAty result = Robolectric.buildActivity(QRCodeScanResultAty.class, next).setup().get();
        assertEquals("未知扫描结果", ((TextView) result.findViewById(R.id.topbar_txt_title)).getText().toString());
        assertEquals("table 12, ask for Li", ((TextView) result.findViewById(R.id.qrcode_scan_result_tvResult)).getText().toString());
        result.findViewById(R.id.topbar_btn_back).performClick();
        assertTrue(result.isFinishing());
    }

    @Test
    public void aWebAddressOpensInTheBrowser() {
        Intent next = decode("http://songs.example/page?id=3");
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("http://songs.example/page?id=3", next.getDataString());
        assertNull(shadowOf(scanner).getNextStartedActivity());
    }

    /**
     * A room code "ROOMIP|room address" scanned from the main screen: the room's server (the
     * stand-in) announces itself, lists the room, takes the phone's login; then a shake orders the
     * user's work in that room.
     */
    @Test
    public void roomCodeJoinsTheRoomAndAShakeOrdersTheUsersWork() throws Exception {
        server = Screens.start(7);
        box = RoomBox.start("127.0.0.2");
        server.answers.put("/UserMusicService.aspx", "<?xml version=\"1.0\" encoding=\"utf-8\"?><tagGetUserSongsList>"
                + "<tagGetUserSongs><SongID>31</SongID><SongName>\u7a3b\u9999</SongName><MusicNo>1024</MusicNo></tagGetUserSongs>"
                + "</tagGetUserSongsList>");
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = RoomScan.mainScreen();
        // the broadcasts of the room's replies go out through the service that the main screen starts
        broadcasts = AppHost.startedBroadcasts();

        QRCodeScanAty scanner = RoomScan.scan(main, "ROOMIP|127.0.0.2");
        LocalServer.deliverUntil(scanner::isFinishing);
        assertEquals("Room 1", NetworkState.serverIp);
        assertEquals("GET ROOM WHERE DEPARTMENTID 1 type 0\r\n\r\n", box.heard("GET ROOM"));
        LocalServer.deliverUntil(() -> box.heard("43:") != null);
        assertTrue(box.heard("43:"), box.heard("43:").contains("AccountNumber:singer7"));
        LocalServer.Call works;
        do {
            works = Screens.call(server);
        } while (!"SearchAllUserMusic".equals(works.query.get("op")));
        assertEquals("7", works.query.get("Userid"));

        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        LocalServer.deliverUntil(() -> !shadowOf(sensors).getListeners().isEmpty());
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (float x : new float[] {0, 100}) {
            Thread.sleep(150);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {x, 0, 0}).build());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        LocalServer.deliverUntil(() -> box.heard("0:") != null);
        assertTrue(box.heard("0:"), box.heard("0:").contains("pInMediaSerialNo:1024"));
        assertEquals("GetStandby_Medias STB_IP:127.0.0.2\r\n\r\n", box.heard("GetStandby_Medias"));
        assertEquals(List.of("1024"), box.queue());
    }

    /** Joined to the box's room, the user scans a room that the box does not list: the phone is joined to no room. */
    @Test
    public void aFailedScanOfAnotherRoomLeavesThePhoneUnjoined() throws Exception {
        server = Screens.start(7);
        box = RoomBox.start("127.0.0.2");
        MainActivity main = RoomScan.mainScreen();
        broadcasts = AppHost.startedBroadcasts();
        QRCodeScanAty first = RoomScan.scan(main, "ROOMIP|127.0.0.2");
        LocalServer.deliverUntil(first::isFinishing);
        assertTrue(NetworkState.joined);

        QRCodeScanAty second = RoomScan.scan(main, "ROOMIP|127.0.0.3");
        LocalServer.deliverUntil(second::isFinishing);
        assertEquals("127.0.0.3", NetworkState.roomIp);
        assertFalse(NetworkState.joined);
    }
}
