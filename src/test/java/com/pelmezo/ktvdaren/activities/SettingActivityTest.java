/*
 * Tests SettingActivity and the screens and services it starts, each against a LocalServer from
 * Screens.start. open(uid) starts the server as the given user, builds the screen and idles the
 * main looper. Some tests instead call AppHost.prepare and build MainActivity first, when the
 * app's task or location client must exist beforehand. Tests click a row, build the activity or
 * service from the intent the screen recorded, and wait with LocalServer.deliverUntil or looper
 * idling. tearDown stops the server, which every test must have started.
 */
package com.pelmezo.ktvdaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.AudioRecord;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.location.LocationManager;
import com.pelmezo.ktvdaren.net.LocationHolder;
import com.pelmezo.ktvdaren.recording.RecordingConfig;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdaren.services.DownloadServer;
import com.pelmezo.ktvdaren.testing.AppHost;
import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.LocationInfo;
import com.pelmezo.ktvdarenlib.network.LocalServer;
import com.pelmezo.ktvdarenlib.util.SharedPrefsConfig;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Settings: the update check, clearing the cache, the area located and picked, the record delay, the account rows, leaving the app. */
@RunWith(AppTestRunner.class)
public class SettingActivityTest {
    private LocalServer server;
    private SettingActivity screen;

    /**
     * A uid of 0 opens the screen as a guest, as the account-row test does.
     */
    private void open(int uid) throws Exception {
        server = Screens.start(uid);
        screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Idling runs the main-thread work posted during creation, so views are settled before the
        // test clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        Screens.stop(server);
    }

    /**
     * Builds the SearchEditionInfo reply. IsUpdate 0 makes the check say the app is current, and 1
     * makes it offer version 2.0 with the notes as its text. EditionPath ktv2.apk is the file the
     * update host serves.
     */
    private static String edition(int isUpdate) {
        return "<?xml version=\"1.0\"?><root><tagEdition><Edition>2.0</Edition><EditionPath>ktv2.apk</EditionPath>"
                + "<UpdateLog>faster search</UpdateLog><IsUpdate>" + isUpdate + "</IsUpdate></tagEdition></root>";
    }

    @Test
    public void theUpdateCheckSaysWhenTheAppIsCurrentAndOffersANewerOne() throws Exception {
        open(7);
        server.answers.put("/AgreementService.aspx", edition(0));
        screen.findViewById(R.id.check_update).performClick();
        // Screens.call takes the request the click sent; its query carries op, UpdateWay and
        // SystemMarket.
        LocalServer.Call call = Screens.call(server);
        assertEquals("SearchEditionInfo", call.query.get("op"));
        assertEquals("1", call.query.get("UpdateWay"));
        assertEquals("1", call.query.get("SystemMarket"));
        LocalServer.deliverUntil(() -> "当前已是最新版本".equals(Screens.toast()));

        // the download service that the screen started comes up idle: the upgrade is offered with its notes
        Intent started = shadowOf(screen).getAllStartedServices().stream()
                .filter(i -> DownloadServer.class.getName().equals(i.getComponent().getClassName())).findFirst().get();
        // The service is created and given a start command (flags 0, startId 1) before the second
        // check, so the offer has a running service behind it.
        Robolectric.buildService(DownloadServer.class, started).create().startCommand(0, 1);
        server.answers.put("/AgreementService.aspx", edition(1));
        screen.findViewById(R.id.check_update).performClick();
        LocalServer.deliverUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        // The dialog shows the UpdateLog text from the reply.
        assertEquals("faster search", ((TextView) offer.findViewById(R.id.update_dialog_txt)).getText().toString());
        assertEquals("立即升级", ((TextView) offer.findViewById(R.id.update_dialog_ok)).getText().toString());
    }

    @Test
    public void anUpdateOpenedFromItsNotificationLeavesTheCheckFreeToRunAgain() throws Exception {
        server = Screens.start(7);
        AppHost.prepare(); // the phone lists the app's task while its screen is in front
        screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The download service is only created here, from the next service the screen started.
        Robolectric.buildService(DownloadServer.class, shadowOf(screen).getNextStartedService()).create();
        // Port 80 on this machine stands for the update host that the app builds its download
        // address from.
        LocalServer host = new LocalServer(80); // the update host, at the address the app names
        host.answers.put("/sysres/version/ktv2.apk", "APK");
        // Deleting any earlier copy makes the accept step really download from the host.
        new File(StoragePaths.downloadDir, "ktv2.apk").delete();
        server.answers.put("/AgreementService.aspx", edition(1));
        // The finally block frees port 80 even when an assertion fails, so later tests can bind it
        // again.
        try {
            screen.findViewById(R.id.check_update).performClick();
            LocalServer.deliverUntil(() -> ShadowDialog.getLatestDialog() != null);
            Dialog offer = ShadowDialog.getLatestDialog();
            offer.findViewById(R.id.update_dialog_ok).performClick();
            // The notification is tapped only after LocationHolder.instance reports state 3.
            LocalServer.deliverUntil(() -> LocationHolder.instance.getState() == 3);
            // the download's notification is tapped: the installer opens, and the check runs again
            NotificationManager nm = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
            // Sending the content intent of notification id 1 does what a tap on it does.
            shadowOf(nm).getNotification(1).contentIntent.send();
            screen.findViewById(R.id.check_update).performClick();
            // Passes once a dialog other than the first offer is the latest, meaning the second
            // check got as far as showing one.
            LocalServer.deliverUntil(() -> ShadowDialog.getLatestDialog() != offer);
        } finally {
            host.stop();
        }
    }

    @Test
    public void clearingTheCacheDeletesItsFiles() throws Exception {
        open(7);
        File cached = new File(StoragePaths.cacheDir, "img/a.jpg");
        File xml = new File(StoragePaths.rootDir, "XmlCache/b.xml");
        // The single | runs both calls. mkdirs returns false when the folder already exists, and
        // createNewFile returns false when the file does, so the assertion fails only if both were
        // there already.
        assertTrue(cached.getParentFile().mkdirs() | cached.createNewFile());
        assertTrue(xml.getParentFile().mkdirs() | xml.createNewFile());
        screen.findViewById(R.id.clear_cache).performClick();
        // the popup stays up at least 3 s of real time
        for (long end = System.currentTimeMillis() + 8000; !"清除缓存已完成".equals(Screens.toast())
                && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("清除缓存已完成", Screens.toast());
        assertFalse(cached.exists());
        assertFalse(xml.exists());
    }

    @Test
    public void thePickedAreaShowsWithoutItsSuffix() throws Exception {
        open(7);
        screen.findViewById(R.id.location_setting).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(AreaSearchActivity.class.getName(), pick.getComponent().getClassName());
        // In this case the returned name loses its final character on screen, as the expected text
        // shows.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("AreaNameJC", "杭州市"));
        assertEquals("杭州", ((TextView) screen.findViewById(R.id.location_setting_city)).getText().toString());
    }

    /** The device's GPS fix, and the address its geocoder gives for it. */
    private static void fixInHangzhou() {
        // The reading is stamped with the current time, so its age is near zero when the location
        // client reads it.
        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.17);
        fix.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(fix.getProvider(), fix);
        // The client is released first, so the geocoder reached below belongs to the new client
        // that the next getInstance makes.
        LocationManager.getInstance().release(); // the app's location client as a new start makes it
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("浙江省");
        address.setLocality("杭州市");
        // Both fields are private, so reflection reaches the client and its Geocoder; the shadow
        // then answers every lookup with the one address.
        shadowOf((Geocoder) ReflectionHelpers.getField(ReflectionHelpers.getField(LocationManager.getInstance(), "client"),
                "geocoder")).setFromLocation(List.of(address));
    }

    @Test
    public void theAreaScreenShowsTheCityOfTheFix() throws Exception {
        fixInHangzhou();

        server = Screens.start(7);
        AppHost.prepare();
        // The main screen must be set up before settings, because it starts the locating whose
        // city the area screen shows.
        Robolectric.buildActivity(MainActivity.class).setup(); // starts locating
        shadowOf(Looper.getMainLooper()).idle();
        screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        screen.findViewById(R.id.location_setting).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        AreaSearchActivity area = Robolectric.buildActivity(AreaSearchActivity.class, pick).setup().get();
        // headerView is a private field of the area screen, read by reflection.
        View header = ReflectionHelpers.getField(area, "headerView");
        assertEquals(View.VISIBLE, header.findViewById(R.id.areasearch_located).getVisibility());
        assertEquals("杭州市", ((TextView) header.findViewById(R.id.areasearch_located_name)).getText().toString());
    }

    @Test
    public void theAreaScreenLocatesAgainWhenNoCityIsKept() throws Exception {
        fixInHangzhou();
        server = Screens.start(7);
        AppHost.prepare();
        Robolectric.buildActivity(MainActivity.class).setup(); // locates once, then drops its listener
        shadowOf(Looper.getMainLooper()).idle();
        new SharedPrefsConfig(RuntimeEnvironment.getApplication()).saveLocationInfo(new LocationInfo()); // no city kept
        // the new fix is announced through the broadcast service that the main screen starts
        ServiceController<BroadCastServer> broadcasts = AppHost.startedBroadcasts();
        try {
            screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
            screen.findViewById(R.id.location_setting).performClick();
            Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
            AreaSearchActivity area = Robolectric.buildActivity(AreaSearchActivity.class, pick).setup().get();
            View header = ReflectionHelpers.getField(area, "headerView");
            // The header becomes visible only after the new location arrives, so the test waits on
            // it.
            LocalServer.deliverUntil(() -> header.findViewById(R.id.areasearch_located).getVisibility() == View.VISIBLE);
            assertEquals("杭州市", ((TextView) header.findViewById(R.id.areasearch_located_name)).getText().toString());
        } finally {
            broadcasts.destroy();
        }
    }

    @Test
    public void aGuestHasNoAccountSecurityRowAndCanLeaveTheApp() throws Exception {
        // As guest (uid 0), the account security row is hidden.
        open(0);
        assertEquals(View.GONE, screen.findViewById(R.id.account_security_manager).getVisibility());
        screen.findViewById(R.id.exit_app).performClick();
        // The exit confirmation is a PopupWindow, not a Dialog, so it is found through the
        // application's shadow.
        View confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        confirm.findViewById(R.id.confirm_pw_btn_positive).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theRecordDelayIsMeasuredFromTheToneHeardAndStored() throws Exception {
        open(7);
        // External storage is reported mounted before the detection starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the microphone hears the tone 120 ms after it is played
        Map<AudioRecord, int[]> heard = new HashMap<>();
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                int[] at = heard.computeIfAbsent(record, r -> new int[1]);
                // Writes 16-bit little-endian samples two bytes at a time; the i + 1 bound leaves
                // a trailing odd byte unwritten.
                for (int i = offset, t; i + 1 < offset + size; i += 2) {
                    t = at[0]++;
                    // Silence lasts sampleRate * 120 / 1000 samples, for example 5292 at 44100 Hz,
                    // which is 120 ms; a sine of amplitude 10000 follows.
                    short v = t < record.getSampleRate() * 120 / 1000 ? 0 : (short) (10000 * Math.sin(t * 0.3));
                    data[i] = (byte) v;
                    data[i + 1] = (byte) (v >> 8);
                }
                // Reports the whole requested size as read, so the recorder never sees a short
                // read.
                return size;
            }
        });
        screen.findViewById(R.id.record_accompany_setting).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        RecordDelaySettingActivity delay = Robolectric.buildActivity(RecordDelaySettingActivity.class, next).setup().get();
        delay.findViewById(R.id.record_delay_setting_bttn_detect).performClick();
        // Integer.MAX_VALUE is the personal delay while none is stored, so the wait ends once
        // detection has saved a value.
        LocalServer.deliverUntil(() -> RecordingConfig.loadDelaySettings(delay, null).getPersonalDelay() != Integer.MAX_VALUE);
        assertEquals(120, RecordingConfig.loadDelaySettings(delay, null).getPersonalDelay());
        // After a measurement, the detect button's label changes to the re-detect text.
        assertEquals("重新检测", ((TextView) delay.findViewById(R.id.record_delay_setting_bttn_detect)).getText().toString());
    }

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        open(7);
        // The reply for /users/getconfig, which one of the opened screens requests.
        server.answers.put("/users/getconfig", "{\"code\":1,\"result\":0,\"data\":{\"p_way\":7}}");
        int[] rows = {R.id.record_accompany_setting, R.id.account_management, R.id.push_message_setting, R.id.about_mobilektv,
                R.id.service_protocol, R.id.copyright_statement};
        // Each row is clicked, and the started activity is built from its class name and intent.
        // Any screen that closes itself at once fails, with its class name as the message.
        for (int row : rows) {
            screen.findViewById(row).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            Activity opened = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(next.getComponent().getClassName(), opened.isFinishing());
        }
    }

    @Test
    public void theTermsScrolledDownAreNotAtTheirTop() throws Exception {
        open(7);
        screen.findViewById(R.id.service_protocol).performClick();
        MoreProtocolActivity terms = Robolectric.buildActivity(MoreProtocolActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        // After a scroll of 200 pixels, the web view no longer reports being at its top.
        terms.webView.scrollTo(0, 200);
        assertFalse(terms.webView.isAtTop());
    }
}
