/*
 * Hands decoded text to the scan screen and checks which screen or intent the chain of handlers
 * produces. scan() builds the screen only up to onCreate and then calls handleDecode directly.
 * opened() checks the started activity and asserts that no second one followed, which proves only
 * one handler acted. encrypt() builds room-code passwords the way the room handler decodes them,
 * so the Wi-Fi test can check the plain password that comes out.
 */
package com.pelmezo.ktvdaren.qrscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.pelmezo.ktvdaren.activities.QRCodeScanAty;
import com.pelmezo.ktvdaren.activities.QRCodeScanResultAty;
import com.pelmezo.ktvdaren.box.ThunderBoxLKWelcomeActivity;
import com.pelmezo.ktvdaren.box.ThunderTVWelcomActivity;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.testing.AppTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A scanned code goes through the scan screen's handlers in turn; the first that knows it acts. */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class QrResultHandlerTest {

    /** The scan screen after it decoded text. */
    private static QRCodeScanAty scan(String text) {
        // The scan screen reaches the application through this static field, so it is set before
        // the activity is built.
        KtvDarenApplication.application = RuntimeEnvironment.getApplication();
        QRCodeScanAty screen = Robolectric.buildActivity(QRCodeScanAty.class).create().get();
        // The Result carries no raw bytes and no result points, because the handlers use only the
        // text.
        screen.handleDecode(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
        return screen;
    }

    private static Intent opened(QRCodeScanAty screen, Class<?> target) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(target.getName(), next.getComponent().getClassName());
        assertNull("one handler only", shadowOf(screen).getNextStartedActivity());
        return next;
    }

    /** The box's Wi-Fi password as a room code carries it: each byte xor a rolling key, written as two letters. */
    private static String encrypt(String plain, int key) {
        StringBuilder sb = new StringBuilder();
        for (byte b : plain.getBytes(StandardCharsets.UTF_8)) {
            // Only bits 8 to 15 of the key mix into each byte, and the mask keeps e within 0..255
            // even when the wrapped int key turns negative. For 's' (115) with key 1314, key >> 8
            // is 5 and e is 115 ^ 5 = 118.
            int e = (b ^ (key >> 8)) & 0xff;
            // Each value becomes two letters, e / 26 then e % 26, so 118 is written as E then O.
            sb.append((char) ('A' + e / 26)).append((char) ('A' + e % 26));
            // The next key depends on the encrypted byte, so every later letter pair depends on
            // all earlier ones. After the first step the key is (1314 + 118) * 52845 + 22719 =
            // 75696759.
            key = (key + e) * 52845 + 22719;
        }
        return sb.toString();
    }

    @Test
    public void eachKindOfCodeOpensItsScreen() {
        QRCodeScanAty tv = scan("TVIP|tv1");
        assertEquals("TVIP|tv1", opened(tv, ThunderTVWelcomActivity.class).getStringExtra("2DCode"));
        // The TV handler also finishes the scan screen.
        assertTrue(tv.isFinishing());

        QRCodeScanAty box = scan("127.0.0.1&box7");
        assertEquals("127.0.0.1&box7", opened(box, ThunderBoxLKWelcomeActivity.class).getStringExtra("2DCode"));

        QRCodeScanAty text = scan("just words");
        assertEquals("just words", opened(text, QRCodeScanResultAty.class).getStringExtra("resultText"));

        QRCodeScanAty web = scan("http://www.example.org/page");
        Intent view = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.example.org/page", view.getDataString());
        assertNull(shadowOf(web).getNextStartedActivity());
    }

    @Test
    public void aBindCodeWhosePayloadIsNoCardIsPassedOn() {
        // This address reaches the bind handler, which declines it because its payload names no
        // card.
        QRCodeScanAty scan = scan("http://ecode.karaoke.example/a/no-card");
        // not a bind: the next handler opens it as a web address
        Intent view = shadowOf(scan).getNextStartedActivity();
        assertEquals("http://ecode.karaoke.example/a/no-card", view.getDataString());
    }

    @Test
    public void aRoomCodeJoinsTheRoomsWifiWithTheDecryptedPassword() {
        // After the marker come the box address, a filler, the network name, another filler and
        // the encrypted password. The handler decrypts the password with the same 1314 the test
        // encrypts with.
        scan("ROOMIP|127.0.0.1|x|RoomNet|x|" + encrypt("sing4me", 1314));
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> configs = wifi.getConfiguredNetworks();
        assertEquals(1, configs.size());
        // Wi-Fi configurations keep the network name and the password inside double quotes.
        assertEquals("\"RoomNet\"", configs.get(0).SSID);
        assertEquals("\"sing4me\"", configs.get(0).preSharedKey);
        // the same for a bind code (its room part is read by the handler)
        new WifiBindHandler(Robolectric.buildActivity(QRCodeScanAty.class).create().get(), 0, null)
                .connectRoom("127.0.0.1", "BindNet", encrypt("k2song", 0x522), true);
        configs = wifi.getConfiguredNetworks();
        assertEquals("\"BindNet\"", configs.get(1).SSID);
        assertEquals("\"k2song\"", configs.get(1).preSharedKey);

        // a room code without an address: told and closed, nothing opened or joined
        QRCodeScanAty bad = scan("ROOMIP|");
        assertTrue(bad.isFinishing());
        assertNull(shadowOf(bad).getNextStartedActivity());
        assertEquals(2, wifi.getConfiguredNetworks().size());
    }
}
