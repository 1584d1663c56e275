package com.pelmezo.ktvdaren.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.pelmezo.command.ServiceBridge;
import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.network.LocalServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Binding a standalone room box from its code "address&Wi-Fi name" while the phone is on that
 * Wi-Fi: the box (played on loopback) takes the login on TCP 9013 and the box screens open.
 */
@RunWith(AppTestRunner.class)
public class ThunderBoxLKWelcomeActivityTest {

    @Test
    public void scannedStandaloneBoxIsBound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserInfoEntity user = new UserInfoEntity();
        user.setUserid(7);
        user.setUsernick("nick");
        AccountManager.getInstance().saveAccount(app, user);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("KTV");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        StringBuilder login = new StringBuilder();
        ServiceBridge bridge = ServiceBridge.getInstance(app);
        try (ServerSocket box = new ServerSocket()) {
            box.setReuseAddress(true);
            box.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 9013));
            Thread boxThread = new Thread(() -> {
                try (Socket s = box.accept()) {
                    InputStream in = s.getInputStream();
                    while (login.indexOf("\r\n\r\n") < 0) {
                        login.append((char) in.read());
                    }
                    s.getOutputStream().write(new byte[] {1, 0, 0, 0, 1, 0, 0, 0});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            boxThread.start();
            Intent intent = new Intent(app, ThunderBoxLKWelcomeActivity.class).putExtra("2DCode", "127.0.0.1&KTV");
            ThunderBoxLKWelcomeActivity screen = Robolectric.buildActivity(ThunderBoxLKWelcomeActivity.class, intent)
                    .setup().windowFocusChanged(true).get();
            LocalServer.deliverUntil(screen::isFinishing);
            boxThread.join(5000);

            String text = new String(login.toString().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            assertTrue(text, text.startsWith("LOGIN:\r\nID:7\r\nNickName:nick\r\n"));
            assertEquals(ServiceBridge.ServerType.STB_STANDALONE, bridge.getServerType());
            assertEquals(bridge.getSessionId(), STBSession.getInstance().getSessionId());
            assertEquals(ThunderBoxLKActivityGroup.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        } finally {
            bridge.stop();
            bridge.reset();
            bridge.setListener(null);
            STBSession.destroy();
        }
    }
}
