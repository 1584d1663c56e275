package com.pelmezo.ktvdaren.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmezo.command.ServiceBridge;
import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.network.LocalServer;
import com.pelmezo.ktvdarenlib.network.NetworkManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Ordering songs on the room box: the song list comes from the service, a tapped song goes to the
 * room server, and the box's queue, pushed back to the phone, marks the song as ordered.
 */
@RunWith(AppTestRunner.class)
public class ThunderBoxDiangeTabActivityTest {
    private LocalServer server;
    private ServiceBridge bridge;

    /** A room bound as the welcome screen binds it: the box's messages go to a BoxMessageHandler. */
    static ServiceBridge bindRoom(LocalServer server) {
        server.answers.put("/room/bind", "{\"code\":1,\"checkcode\":\"c9\",\"roomname\":\"R8\"}");
        server.answers.put("/room/sdkinit", "{\"code\":1}");
        ServiceBridge bridge = ServiceBridge.getInstance(RuntimeEnvironment.getApplication());
        bridge.setListener(null); // a binding screen of an earlier test may have left its callback
        // The phone is on the room's Wi-Fi at 127.0.0.1.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        ServiceBridge.Config config = new ServiceBridge.Config();
        config.serverType = ServiceBridge.ServerType.HTTP_SERVER;
        config.requestUrl = server.base().substring(0, server.base().length() - 1);
        config.roomInfo = "r8";
        config.httpAppId = "app";
        config.httpAppSecret = "key";
        config.userId = "7";
        config.userDisplayName = "nick";
        config.commandListener = new BoxMessageHandler(config.serverType);
        assertTrue(bridge.configure(config));
        assertTrue(bridge.startServer());
        STBSession.create(bridge.getSessionId());
        return bridge;
    }

    /** The box pushes a message to the phone's receiver (its port went to the room server). */
    static void push(int port, String message) throws Exception {
        byte[] data = message.getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket s = new DatagramSocket()) {
            s.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
        }
    }

    static LocalServer.Call next(LocalServer server, String path) throws InterruptedException {
        LocalServer.Call call;
        do {
            call = server.next();
        } while (call != null && !path.equals(call.path));
        return call;
    }

    /** The text of the last toast (ToastUtils shows it in its own view). */
    static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "d1");
        ServerUrls.serviceV2Url = server.base();
        NetworkManager.init();
        bridge = bindRoom(server);
    }

    @After
    public void tearDown() {
        bridge.stop();
        bridge.reset();
        STBSession.destroy();
        NetworkManager.getInstance().release();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    /** The 点歌 screen's hot list: the footer's scroll after a page's reply asks for the next page. */
    @Test
    public void hotListAsksForTheNextPageWhenScrolledToItsFooter() throws Exception {
        // the hot list's fixed host reaches this server
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(URI.create(server.base()).getPort()));
        server.answers.put("/hot/", "{\"code\":1,\"data\":[{\"musicNo\":11,\"musicname\":\"SongA\",\"singer\":\"A\"}]}");
        ThunderBoxDiangeTabAty screen = Robolectric.buildActivity(ThunderBoxDiangeTabAty.class).setup().get();
        assertEquals("1", next(server, "/hot/").query.get("p"));
        // the footer may come into view with the reply, asking at once
        LocalServer.deliverUntil(() -> !screen.songs.isEmpty());
        ListView list = screen.listView;
        list.setSelection(list.getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 300);
        assertEquals("2", next(server, "/hot/").query.get("p"));
    }

    @Test
    public void tappedSongIsOrderedAndTheBoxQueueMarksIt() throws Exception {
        int port = Integer.parseInt(next(server, "/room/sdkinit").query.get("port"));
        server.answers.put("/NewBzClass.aspx", "<?xml version=\"1.0\" encoding=\"utf-8\"?><tagAccompannysOrSingerOrClass>"
                + "<BzMusicTotal>2</BzMusicTotal>"
                + "<tagAccompannys><BzSongID>5</BzSongID><BzSongName>SongA</BzSongName><SingerName1>B</SingerName1>"
                + "<BzSongPath>/bz/M123.mp3</BzSongPath></tagAccompannys>"
                + "<tagAccompannys><BzSongID>6</BzSongID><BzSongName>SongC</BzSongName><SingerName1>D</SingerName1>"
                + "<BzSongPath>/bz/M456.mp3</BzSongPath></tagAccompannys></tagAccompannysOrSingerOrClass>");
        ThunderBoxDiangeTabActivity screen = Robolectric.buildActivity(ThunderBoxDiangeTabActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        LocalServer.Call list = next(server, "/NewBzClass.aspx");
        assertEquals("getclassdata", list.query.get("op"));
        assertEquals("34", list.query.get("classid"));
        LocalServer.deliverUntil(() -> screen.adapter.getCount() == 2);

        // The first song is tapped; the room server takes it.
        server.answers.put("/song/vod", "{\"code\":1,\"faildata\":[]}");
        int headers = screen.listView.getHeaderViewsCount();
        ThunderBoxGedanItemView row = (ThunderBoxGedanItemView) screen.adapter.getView(0, null, screen.listView);
        screen.onItemClick(screen.listView, row, headers, 0);
        JSONObject song = new JSONObject(next(server, "/song/vod").body).getJSONArray("musicinfo").getJSONObject(0);
        assertEquals("M123", song.getString("musicno"));
        LocalServer.deliverUntil(() -> "\u70b9\u6b4c\u6210\u529f!".equals(toast()));

        // The box's queue now holds it: the row shows it ordered, and a second tap only says so.
        push(port, "01:[{\"musicno\":\"M123\",\"musicname\":\"SongA\",\"singername\":\"B\"}]");
        LocalServer.deliverUntil(() -> STBSession.getInstance().getSongList() != null);
        row = (ThunderBoxGedanItemView) screen.adapter.getView(0, null, screen.listView);
        assertTrue(row.isSongSelected());
        assertFalse(((ThunderBoxGedanItemView) screen.adapter.getView(1, null, screen.listView)).isSongSelected());
        screen.onItemClick(screen.listView, row, headers, 0);
        assertEquals("\u5df2\u7ecf\u70b9\u8fc7\u8fd9\u9996\u6b4c\u5566\uff01", toast());

        // A song the room server turns down is reported as failed.
        server.answers.put("/song/vod", "{\"code\":0}");
        row = (ThunderBoxGedanItemView) screen.adapter.getView(1, null, screen.listView);
        screen.onItemClick(screen.listView, row, headers + 1, 0);
        LocalServer.deliverUntil(() -> "\u5bf9\u4e0d\u8d77\uff0c\u70b9\u6b4c\u5931\u8d25...".equals(toast()));
    }

    /** A closed singer's song screen is no longer redrawn when the box's queue changes. */
    @Test
    public void closedArtistScreenIsNotToldOfTheBoxQueue() throws Exception {
        int port = Integer.parseInt(next(server, "/room/sdkinit").query.get("port"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThunderBoxArtistSongActivity.class)
                .putExtra("artist_id", 401).putExtra("artist_name", "A");
        ActivityController<ThunderBoxArtistSongActivity> artist =
                Robolectric.buildActivity(ThunderBoxArtistSongActivity.class, intent).setup();
        int[] redraws = { 0 };
        artist.get().adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });
        artist.pause().stop().destroy();
        // told after the screen, in the same delivery
        boolean[] told = { false };
        STBSession.ChangeMask mask = new STBSession.ChangeMask();
        mask.setBit(1);
        STBSession.addListener(what -> told[0] = true, STBSession.getInstance(), mask);

        push(port, "01:[{\"musicno\":\"M123\",\"musicname\":\"SongA\",\"singername\":\"B\"}]");
        LocalServer.deliverUntil(() -> told[0]);
        assertEquals(0, redraws[0]);
    }
}
