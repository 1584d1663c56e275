package com.pelmezo.ktvdaren.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import com.android.sdksandbox.flags.CustomFeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.pelmezo.ktvdaren.im.IMService;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdaren.services.KtvdarenResidentServer;
import com.pelmezo.ktvdaren.services.MusicService;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the Robolectric host lacks for the app's start, as a device has it: the screens host their
 * tabs through LocalActivityManager, which with the SDK sandbox flag on asks a package manager
 * call that Robolectric does not serve (so the flag is off); and bindService hands out the binder
 * of the service that the screens bind (Robolectric hands null unless told); and the phone is on
 * the Wi-Fi network "KTV" at 127.0.0.1 (the room box stand-in's QR texts name that network), and
 * has an accelerometer (shake to order) and its storage mounted, with room; and the device's database
 * folder, where the singer and favourites databases are unpacked, is the app's database folder;
 * and its running tasks list the app's task while one of its screens is in front.
 */
public final class AppHost {
    private AppHost() {}

    /** The broadcast service that the screens started, created and started; null if none did. */
    public static ServiceController<BroadCastServer> startedBroadcasts() {
        ServiceController<BroadCastServer> broadcasts = null;
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (BroadCastServer.class.getName().equals(started.getComponent().getClassName())) {
                broadcasts = Robolectric.buildService(BroadCastServer.class, started).create().startCommand(0, 1);
            }
        }
        return broadcasts;
    }

    public static void prepare() {
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", new CustomFeatureFlags((n, p) -> false));
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> c : java.util.List.of(KtvdarenResidentServer.class, MusicService.class, IMService.class)) {
            Intent i = new Intent(app, c);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(i, i.getComponent(),
                    Robolectric.buildService(c, i).create().get().onBind(i));
        }
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(wifi).setSSID("KTV");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(
                ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 18, 1 << 18, 1 << 18); // 1 GB free
        app.sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)));
        app.registerActivityLifecycleCallbacks(new FrontTask());
        Path databases = Paths.get("/data/data", app.getPackageName(), "databases");
        try {
            Files.createDirectories(databases.getParent());
            Files.deleteIfExists(databases);
            Files.createSymbolicLink(databases, app.getDatabasePath("x").getParentFile().toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Lists the app's task in ActivityManager.getRunningTasks while one of its screens is resumed. */
    private static final class FrontTask implements Application.ActivityLifecycleCallbacks {
        private final Set<Activity> resumed = new HashSet<>();

        private void list(Activity a) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = a.getComponentName();
            shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(
                    resumed.isEmpty() ? List.of() : List.of(task));
        }

        @Override public void onActivityResumed(Activity a) { resumed.add(a); list(a); }
        @Override public void onActivityPaused(Activity a) { resumed.remove(a); list(a); }
        @Override public void onActivityCreated(Activity a, Bundle state) {}
        @Override public void onActivityStarted(Activity a) {}
        @Override public void onActivityStopped(Activity a) {}
        @Override public void onActivitySaveInstanceState(Activity a, Bundle state) {}
        @Override public void onActivityDestroyed(Activity a) {}
    }
}
