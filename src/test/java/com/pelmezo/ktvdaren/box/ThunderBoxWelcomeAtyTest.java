/*
 * Tests drive the welcome screen from an address given in its intent, with LocalServer answering
 * the config request at "/qr/abc" and the bind request. They check the bridge's state, the
 * session, the last toast and the next started activity. setUp saves user 7 "nick", whose id and
 * nick the bind query must carry. tearDown stops RoomBox, the bridge and the session so that no
 * test leaves state for the next. The last test runs the whole path from a scan on the main screen
 * through RoomBox, which records each request it hears and keeps the room's queue.
 */
package com.pelmezo.ktvdaren.box;

import static com.pelmezo.ktvdaren.box.ThunderBoxDiangeTabActivityTest.next;
import static com.pelmezo.ktvdaren.box.ThunderBoxDiangeTabActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;

import com.pelmezo.command.ServiceBridge;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.MainActivity;
import com.pelmezo.ktvdaren.box.live.ThunderBoxGiftsAty;
import com.pelmezo.ktvdaren.testing.AppHost;
import com.pelmezo.ktvdaren.testing.RoomScan;
import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.network.LocalServer;
import com.pelmezo.ktvdarenlib.network.NetworkManager;

import java.net.URI;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.RoomBox;

/**
 * Binding the room box from its QR code: the code's address gives the room's config, the bridge
 * binds to the room server it names, and the room screen opens.
 */
@RunWith(AppTestRunner.class)
public class ThunderBoxWelcomeAtyTest {
    /**
     * Answers requests by path; each test adds the answers it needs on top of the config answer
     * registered in setUp.
     */
    private LocalServer server;
    private Application app;
    /**
     * Set only by the test that calls NetworkManager.init, so tearDown releases the NetworkManager
     * only when that test started it.
     */
    private boolean networked;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        app = RuntimeEnvironment.getApplication();
        UserInfoEntity user = new UserInfoEntity();
        user.setUserid(7);
        user.setUsernick("nick");
        // The saved account is what the bind request reads its userid and username from, asserted
        // as "7" and "nick" in the first test.
        AccountManager.getInstance().saveAccount(app, user);
        // Drops the last character of base(), as bindRoom does for requestUrl, so the requesturl
        // in the config answer names this same server.
        String base = server.base().substring(0, server.base().length() - 1);
        server.answers.put("/qr/abc", "{\"code\":1,\"roominfo\":\"r8\",\"requesturl\":\"" + base + "\"}");
    }

    @After
    public void tearDown() {
        RoomBox.stop();
        if (networked) {
            NetworkManager.getInstance().release();
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // The bridge is one instance per application, shared by every test, so it is stopped and
        // reset here.
        ServiceBridge bridge = ServiceBridge.getInstance(app);
        bridge.stop();
        bridge.reset();
        // The welcome screen may have left its callback on the bridge; clearing it keeps the next
        // test's bind from calling into a closed screen.
        bridge.setListener(null);
        STBSession.destroy();
        server.stop();
    }

    /** The welcome screen for the scanned address; with no Wi-Fi to join it binds once the network is up. */
    private ActivityController<ThunderBoxWelcomeAty> scanned(String path) {
        // The address is this server's base plus the path, so "qr/abc" reaches the config answer
        // registered in setUp.
        Intent intent = new Intent(app, ThunderBoxWelcomeAty.class).putExtra("url", server.base() + path);
        ActivityController<ThunderBoxWelcomeAty> screen = Robolectric.buildActivity(ThunderBoxWelcomeAty.class, intent).setup();
        // With no Wi-Fi to join, the screen binds once the network is up; this broadcast tells it
        // the network is up.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return screen;
    }

    @Test
    public void scannedRoomIsBoundAndItsScreenOpens() throws Exception {
        server.answers.put("/room/bind", "{\"code\":1,\"checkcode\":\"c9\",\"roomname\":\"R8\"}");
        ThunderBoxWelcomeAty screen = scanned("qr/abc").get();
        // Deliveries run until the screen finishes itself, which it does once the bind is done.
        LocalServer.deliverUntil(screen::isFinishing);

        LocalServer.Call bind = next(server, "/room/bind");
        assertEquals("r8", bind.query.get("roominfo"));
        assertEquals("7", bind.query.get("userid"));
        assertEquals("nick", bind.query.get("username"));
        ServiceBridge bridge = ServiceBridge.getInstance(app);
        // State 4 after a successful bind, against 0 after a refused one in the test below.
        assertEquals(4, bridge.getState());
        assertEquals("R8", bridge.getHttpBinding().getRoomName());
        // The session is created with the bridge's session id, so both name the same binding.
        assertEquals(bridge.getSessionId(), STBSession.getInstance().getSessionId());
        assertEquals("\u7ed1\u5b9a\u6210\u529f", toast());
        assertEquals(ThunderBoxRoomAty.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Besides opening the room screen, the bound bridge announces the binding with an
        // ACTION_BOUND broadcast.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> ServiceBridge.ACTION_BOUND.equals(i.getAction())));
    }

    /** A free Wi-Fi code ("@KTV"): the phone left KTV as the screen opened, so the screen joins it again and binds there. */
    @Test
    public void aFreeWifiCodeBindsOnceThePhoneHasJoinedItsWifiAgain() throws Exception {
        server.answers.put("/room/bind", "{\"code\":1,\"checkcode\":\"c9\",\"roomname\":\"R8\"}");
        server.answers.put("/room/sdkinit", "{\"code\":1}");
        AppHost.prepare(); // the phone is on KTV
        Intent intent = new Intent(app, ThunderBoxWelcomeAty.class).putExtra("url", server.base() + "qr/abc").putExtra("ssid", "@KTV");
        ActivityController<ThunderBoxWelcomeAty> screen = Robolectric.buildActivity(ThunderBoxWelcomeAty.class, intent).setup();
        // The KTV connection set by AppHost.prepare is kept so it can be restored after the phone
        // briefly moves to "Home".
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo ktv = wifi.getConnectionInfo();
        WifiInfo home = ShadowWifiInfo.newInstance();
        shadowOf(home).setSSID("Home");
        shadowOf(wifi).setConnectionInfo(home);
        // Focus comes while the phone is on "Home", so the screen sees that it has left KTV and
        // must join it again.
        screen.windowFocusChanged(true);
        // The disconnect comes first and the KTV connection is restored before the CONNECTED
        // broadcast, so the screen reads KTV when it hears that Wi-Fi is up.
        app.sendBroadcast(wifiState(NetworkInfo.DetailedState.DISCONNECTED));
        shadowOf(wifi).setConnectionInfo(ktv);
        app.sendBroadcast(wifiState(NetworkInfo.DetailedState.CONNECTED));
        LocalServer.deliverUntil(screen.get()::isFinishing);
        assertEquals("\u7ed1\u5b9a\u6210\u529f", toast());
    }

    /**
     * Builds the Wi-Fi state broadcast; the last argument marks the network connected only for
     * CONNECTED, so DISCONNECTED gives a Wi-Fi info that is not connected.
     */
    private static Intent wifiState(NetworkInfo.DetailedState state) {
        return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, state == NetworkInfo.DetailedState.CONNECTED));
    }

    @Test
    public void refusedBindOrBadCodeBringsBackTheBindButton() throws Exception {
        // Code 0 is a refusal: the bind must leave the bridge at state 0 with no session.
        server.answers.put("/room/bind", "{\"code\":0}");
        ActivityController<ThunderBoxWelcomeAty> first = scanned("qr/abc");
        ThunderBoxWelcomeAty screen = first.get();
        LocalServer.deliverUntil(() -> "\u7ed1\u5b9a\u5931\u8d25".equals(toast()));
        assertEquals(0, ServiceBridge.getInstance(app).getState());
        assertNull(STBSession.getInstance());
        // On a refusal the screen stays open, shows the bind button again and starts no other
        // screen.
        assertFalse(screen.isFinishing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.thunderbox_welcome_bttn).getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The address answers with no config: the code is wrong.
        first.destroy();
        // "<html>" is not a JSON config, so the address counts as giving wrong information.
        server.answers.put("/qr/bad", "<html>");
        scanned("qr/bad");
        LocalServer.deliverUntil(() -> "\u4e8c\u7ef4\u7801\u63d0\u4f9b\u7684\u4fe1\u606f\u6709\u8bef".equals(toast()));
        assertEquals(0, ServiceBridge.getInstance(app).getState());
    }

    @Test
    public void aCodeWithoutAnAddressClosesTheScreenAlsoWhenTheNetworkIsUp() {
        // The intent carries no "url" extra, so the screen has no address to ask.
        ThunderBoxWelcomeAty screen = Robolectric.buildActivity(ThunderBoxWelcomeAty.class,
                new Intent(app, ThunderBoxWelcomeAty.class)).setup().get();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // With no address there is no server call, so running the main looper's pending work is
        // enough for the screen to finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals("\u4e8c\u7ef4\u7801\u63d0\u4f9b\u7684\u4fe1\u606f\u6709\u8bef\uff0c\u7ed1\u5b9a\u5931\u8d25", toast());
    }

    /**
     * The room server's way in, scanned from the main screen: UrlQrHandler decodes the room code
     * "x&room address&Wi-Fi&password&x" for the welcome screen; the room server stand-in binds the
     * phone, takes two songs, an insert of one, a skip, a pause, a barrage line and a gift, and its
     * queue shows in the ordered songs.
     */
    @Test
    public void roomCodeBindsThePhoneToTheRoomServerWhichTakesItsCommands() throws Exception {
        RoomBox box = RoomBox.start("127.0.0.2");
        // the hosts that the room screens name themselves (recommended songs, gifts) reach this server
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The room screens name their own hosts, so all HTTP goes through the proxy, which is this
        // server's port.
        System.setProperty("http.proxyPort", Integer.toString(URI.create(server.base()).getPort()));
        server.answers.put("/hot/", "{\"code\":1,\"data\":[{\"musicNo\":11,\"musicname\":\"\u7a3b\u9999\",\"singer\":\"Jay\"},"
                + "{\"musicNo\":12,\"musicname\":\"SongB\",\"singer\":\"B\"}]}");
        server.answers.put("/gifts/", "{\"code\":1,\"data\":[{\"id\":3,\"name\":\"Rose\",\"price\":10}]}");
        // The device id is set as in the other test class's setUp, before NetworkManager.init.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "d1");
        NetworkManager.init();
        networked = true;
        // The main screen does the scan; the decoded code must start the welcome screen.
        MainActivity main = RoomScan.mainScreen();
        // the README's room code for 127.0.0.2, read with the native stand-ins' empty key
        RoomScan.scan(main, "http://127.0.0.2:8008/qr/88487E7A3FDEB72FC43A8D25BA1100DAD86215F87E46B5507C38E22133A0A12E");
        Intent scanned = shadowOf(app).getNextStartedActivity();
        assertEquals(ThunderBoxWelcomeAty.class.getName(), scanned.getComponent().getClassName());
        // Focus is given as a real window gets it, since the screen reacts to focus before
        // binding.
        ThunderBoxWelcomeAty welcome = Robolectric.buildActivity(ThunderBoxWelcomeAty.class, scanned).setup()
                .windowFocusChanged(true).get();
        LocalServer.deliverUntil(welcome::isFinishing);
        assertEquals("\u7ed1\u5b9a\u6210\u529f", toast());
        // heard returns the recorded request, which also serves as the assertion message; the
        // query carries userid 7 and username "nick7".
        assertTrue(box.heard("GET /room/bind"), box.heard("GET /room/bind").contains("userid=7&username=nick7"));
        assertTrue(box.heard("GET /room/sdkinit"), box.heard("GET /room/sdkinit").contains("ip=127.0.0.1"));
        // The "43:" message reaches the box over its own channel after the bind and names the
        // phone's address and account.
        LocalServer.deliverUntil(() -> box.heard("43:") != null);
        assertTrue(box.heard("43:"), box.heard("43:").startsWith("43:DeviceIp:127.0.0.1 AccountNumber:singer7 "));
        // The main screen shows its box button once bound, and the room screen is started next.
        LocalServer.deliverUntil(() -> main.findViewById(R.id.leftmenubar_bttn_box).getVisibility() == View.VISIBLE);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ThunderBoxRoomAty.class.getName(), next.getComponent().getClassName());

        // two recommended songs ordered from the room screen
        ThunderBoxRoomAty room = Robolectric.buildActivity(ThunderBoxRoomAty.class, next).setup().get();
        ListView list = room.findViewById(R.id.lv);
        Adapter songs = ThunderBoxLKWelcomeActivityTest.shown(list);
        LocalServer.deliverUntil(() -> songs.getCount() == 2);
        // Each click waits until the queue has grown to i + 1, so the two orders arrive in list
        // order; n is copied because the lambda needs an effectively final value.
        for (int i = 0; i < 2; i++) {
            songs.getView(i, null, list).findViewById(R.id.tv_td_box_recmd_song_order).performClick();
            int n = i + 1;
            LocalServer.deliverUntil(() -> box.queue().size() == n);
        }
        assertEquals(List.of("\u7a3b\u9999", "SongB"), box.queue());
        room.findViewById(R.id.td_box_top_ordered_songs).performClick();
        ThunderBoxYiDianAty ordered = Robolectric.buildActivity(ThunderBoxYiDianAty.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        LocalServer.deliverUntil(() -> ordered.adapter.getCount() == 2);
        // The ordered songs screen shows the box's queue in the same order, so index 1 is the
        // second song.
        assertEquals("SongB", ordered.adapter.getSong(1).getName());
        // 插入歌曲 on the second: it stays next, with no second copy
        ordered.adapter.getView(1, null, list).findViewById(R.id.mediaselected_item_expand).performClick();
        // Item 0 of the row's menu dialog is the insert.
        ShadowDialog.getLatestDialog().<ListView>findViewById(R.id.item_menu_list).performItemClick(null, 0, 0);
        LocalServer.deliverUntil(() -> box.heard("POST /song/insert") != null);
        // After the insert the queue still holds two songs in the same order, as the second song
        // was already next.
        assertEquals(List.of("\u7a3b\u9999", "SongB"), box.queue());

        // skip and pause from the play control
        room.findViewById(R.id.play_control_next).performClick();
        // Skipping removes the playing song from the box's queue, leaving one row on the ordered
        // songs screen.
        LocalServer.deliverUntil(() -> ordered.adapter.getCount() == 1);
        room.findViewById(R.id.play_control_play).performClick();
        // Play/pause sends the toggle request, and the session must then report paused.
        LocalServer.deliverUntil(() -> STBSession.getInstance().isPaused());
        assertTrue(box.heard("GET /song/ptoggle") != null);

        // a barrage line and a gift
        room.findViewById(R.id.td_box_menu_item_barrage).performClick();
        BarrageActivity barrage = Robolectric.buildActivity(BarrageActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) barrage.findViewById(R.id.barrage_edit_content)).setText("hello room");
        barrage.findViewById(R.id.barrage_bttn_send).performClick();
        LocalServer.deliverUntil(() -> box.heard("POST /room/fan") != null);
        // The barrage text is sent in the JSON body as "txt".
        assertTrue(box.heard("POST /room/fan"), box.heard("POST /room/fan").contains("\"txt\":\"hello room\""));
        room.findViewById(R.id.td_box_menu_item_give_present).performClick();
        ThunderBoxGiftsAty gifts = Robolectric.buildActivity(ThunderBoxGiftsAty.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ListView giftList = gifts.findViewById(R.id.gifts_listview);
        // The gift list fills from the "/gifts/" answer; tapping its only row sends the present
        // with that gift's id, 3.
        LocalServer.deliverUntil(() -> giftList.getCount() == 1);
        giftList.performItemClick(null, 0, 0);
        LocalServer.deliverUntil(() -> box.heard("POST /room/present") != null);
        assertTrue(box.heard("POST /room/present"), box.heard("POST /room/present").contains("\"pid\":3"));
    }
}
