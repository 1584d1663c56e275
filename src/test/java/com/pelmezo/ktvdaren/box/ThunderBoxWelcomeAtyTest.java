package com.pelmezo.ktvdaren.box;

import static com.pelmezo.ktvdaren.box.ThunderBoxDiangeTabActivityTest.next;
import static com.pelmezo.ktvdaren.box.ThunderBoxDiangeTabActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.pelmezo.command.ServiceBridge;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.network.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Binding the room box from its QR code: the code's address gives the room's config, the bridge
 * binds to the room server it names, and the room screen opens.
 */
@RunWith(AppTestRunner.class)
public class ThunderBoxWelcomeAtyTest {
    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        app = RuntimeEnvironment.getApplication();
        UserInfoEntity user = new UserInfoEntity();
        user.setUserid(7);
        user.setUsernick("nick");
        AccountManager.getInstance().saveAccount(app, user);
        String base = server.base().substring(0, server.base().length() - 1);
        server.answers.put("/qr/abc", "{\"code\":1,\"roominfo\":\"r8\",\"requesturl\":\"" + base + "\"}");
    }

    @After
    public void tearDown() {
        ServiceBridge bridge = ServiceBridge.getInstance(app);
        bridge.stop();
        bridge.reset();
        bridge.setListener(null);
        STBSession.destroy();
        server.stop();
    }

    /** The welcome screen for the scanned address; with no Wi-Fi to join it binds once the network is up. */
    private ActivityController<ThunderBoxWelcomeAty> scanned(String path) {
        Intent intent = new Intent(app, ThunderBoxWelcomeAty.class).putExtra("url", server.base() + path);
        ActivityController<ThunderBoxWelcomeAty> screen = Robolectric.buildActivity(ThunderBoxWelcomeAty.class, intent).setup();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return screen;
    }

    @Test
    public void scannedRoomIsBoundAndItsScreenOpens() throws Exception {
        server.answers.put("/room/bind", "{\"code\":1,\"checkcode\":\"c9\",\"roomname\":\"R8\"}");
        ThunderBoxWelcomeAty screen = scanned("qr/abc").get();
        LocalServer.deliverUntil(screen::isFinishing);

        LocalServer.Call bind = next(server, "/room/bind");
        assertEquals("r8", bind.query.get("roominfo"));
        assertEquals("7", bind.query.get("userid"));
        assertEquals("nick", bind.query.get("username"));
        ServiceBridge bridge = ServiceBridge.getInstance(app);
        assertEquals(4, bridge.getState());
        assertEquals("R8", bridge.getHttpBinding().getRoomName());
        assertEquals(bridge.getSessionId(), STBSession.getInstance().getSessionId());
        assertEquals("\u7ed1\u5b9a\u6210\u529f", toast());
        assertEquals(ThunderBoxRoomAty.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> ServiceBridge.ACTION_BOUND.equals(i.getAction())));
    }

    @Test
    public void refusedBindOrBadCodeBringsBackTheBindButton() throws Exception {
        server.answers.put("/room/bind", "{\"code\":0}");
        ActivityController<ThunderBoxWelcomeAty> first = scanned("qr/abc");
        ThunderBoxWelcomeAty screen = first.get();
        LocalServer.deliverUntil(() -> "\u7ed1\u5b9a\u5931\u8d25".equals(toast()));
        assertEquals(0, ServiceBridge.getInstance(app).getState());
        assertNull(STBSession.getInstance());
        assertFalse(screen.isFinishing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.thunderbox_welcome_bttn).getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The address answers with no config: the code is wrong.
        first.destroy();
        server.answers.put("/qr/bad", "<html>");
        scanned("qr/bad");
        LocalServer.deliverUntil(() -> "\u4e8c\u7ef4\u7801\u63d0\u4f9b\u7684\u4fe1\u606f\u6709\u8bef".equals(toast()));
        assertEquals(0, ServiceBridge.getInstance(app).getState());
    }
}
