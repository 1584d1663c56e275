/*
 * Drives a whole app start as one Robolectric test. It prepares the host, a location fix and a
 * service runner, starts the launcher screen, and then follows up to six started screens, printing
 * each screen's view tree and saving a PNG of it. The idle loops and settle() advance the main
 * looper against real time, so that replies from AppServer can arrive between steps. runServices
 * hooks Robolectric's list of started services, so each start reaches one live instance per
 * service class on the main thread. The services map and startId are static and serve the whole
 * run; main() makes the same test runnable outside surefire.
 */
package com.pelmezo.ktvdaren.tools;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.LoginEntryActivity;
import com.pelmezo.ktvdaren.activities.MainActivity;
import com.pelmezo.ktvdaren.testing.AppHost;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import standin.AppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * "Start the app": resolves the LAUNCHER activity from the merged manifest, starts it under
 * Robolectric, follows each activity it starts, prints each screen's view tree and writes a PNG of
 * each (target/screenshots/<Activity>.png). Run with
 *   mvn -q test -Dtest=LaunchApp            (surefire)
 * or
 *   mvn -q test-compile exec:exec@run-app   (plain JVM via main())
 */
@RunWith(com.pelmezo.ktvdaren.testing.AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    public static void main(String[] args) {
        // JUnitCore honours @RunWith, so the test runs under AppTestRunner here as well. The exit
        // code is 0 only when every test passed.
        Result r = new JUnitCore().run(LaunchApp.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        // The app's servers: the stand-in on loopback (stubs/hosts names it for every host of the
        // app), the secure V3 base on its plain HTTP.
        AppServer.start();
        // The ^ anchor limits the change to a leading "https:".
        ServerUrls.serviceV3SecureUrl = ServerUrls.serviceV3SecureUrl.replaceFirst("^https:", "http:");
        try {
            start();
        } finally {
            // The server stops even when the start throws.
            AppServer.stop();
        }
    }

    private void start() throws Exception {
        // The host, the location fix and the service hook are all in place before the launcher
        // screen is built, so its start finds them.
        AppHost.prepare();
        locate();
        Application app = RuntimeEnvironment.getApplication();
        runServices(app);
        System.out.println("Application: " + app.getClass().getName());
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> ris = app.getPackageManager().queryIntentActivities(main, 0);
        // When several activities match, the first one is used.
        if (ris.isEmpty()) throw new AssertionError("no launcher activity in manifest");
        String cls = ris.get(0).activityInfo.name;
        System.out.println("Launcher activity: " + cls);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> ac = (Class<? extends Activity>) Class.forName(cls);
        // setClassName makes the intent explicit for the launcher class; setup() runs create
        // through resume.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(ac, main.setClassName(app, cls)).setup();
        Activity a = c.get();
        // At most six screens are followed, and the walk ends early when no screen is left.
        for (int i = 0; a != null && i < 6; i++) {
            show(a, a.getClass().getSimpleName());
            // Let the screen's start steps run, then follow the activity it starts; the guide
            // goes on when its last page's button is pressed.
            for (int t = 0; t < 100 && shadowOf(app).peekNextStartedActivity() == null; t++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                Thread.sleep(100);
            }
            ViewPager guide = a.findViewById(R.id.flashasp_viewpager);
            // The guide is advanced only when nothing has started and the screen has the guide
            // pager.
            if (shadowOf(app).peekNextStartedActivity() == null && guide != null) {
                // Jumps to the last page without animation, then idles so that page is in place
                // before its button is clicked.
                guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
                shadowOf(Looper.getMainLooper()).idle();
                a.findViewById(R.id.flashasp_button_go).performClick();
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            // An intent with no component ends the walk.
            if (next == null || next.getComponent() == null) break;
            System.out.println("Started: " + next.getComponent().getClassName());
            c = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup();
            a = c.get();
        }
        if (a instanceof MainActivity) { // the main screen's other tabs (home shows first)
            show(a, "MainActivity-main_tab_home"); // with the replies the first view came before
            // The tab buttons are looked up in the activity that getMainActivity returns, not in a
            // itself.
            Activity tabs = ((MainActivity) a).getMainActivity();
            for (int tab : new int[] {R.id.main_tab_square, R.id.main_tab_sing, R.id.main_tab_me}) {
                tabs.findViewById(tab).performClick();
                settle();
                if (tab == R.id.main_tab_me) {
                    // Sign-in runs only on the me tab, before that tab is shown.
                    signIn(app, c);
                }
                // The entry name makes file names such as "MainActivity-main_tab_me".
                show(a, "MainActivity-" + app.getResources().getResourceEntryName(tab));
            }
            // the resident service polls for push messages 30 s after it takes the config: the notification
            NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // Up to 15 rounds of settle(), each about 2 s of real time, so the wait lasts at most
            // about 30 s.
            for (int t = 0; t < 15 && shadowOf(notes).size() == 0; t++) {
                settle();
            }
            for (Notification n : shadowOf(notes).getAllNotifications()) {
                System.out.println("Notification:");
                // apply inflates the notification's RemoteViews into a view, which is printed one
                // level in.
                dump(n.contentView.apply(app, null), 1);
            }
        }
    }

    /**
     * The phone has a GPS fix in Hangzhou, whose address its geocoder knows, as a device has them:
     * the Baidu location stand-in reads both, and the area screen and area lists show the city.
     */
    private static void locate() {
        Application app = RuntimeEnvironment.getApplication();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.17);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(fix.getProvider(), fix);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("浙江省");
        address.setLocality("杭州市");
        address.setSubLocality("西湖区");
        // The geocoder is reached through the private fields "client" and "geocoder".
        // setFromLocation makes every lookup answer with this one address.
        shadowOf((Geocoder) ReflectionHelpers.getField(ReflectionHelpers.getField(
                com.pelmezo.ktvdaren.location.LocationManager.getInstance(), "client"), "geocoder")).setFromLocation(List.of(address));
    }

    /**
     * One instance per service class, keyed by class name, kept for the whole JVM run.
     */
    private static final Map<String, Service> services = new HashMap<>();
    /**
     * Shared by all services, so start ids rise across every start: the first start gets 1.
     */
    private static int startId;

    /**
     * Runs the services that the app starts, as a device does (Robolectric only records the
     * starts): the main thread takes each start up after the messages it already holds, so before
     * a reply that comes later, and hands it to onStartCommand of the one instance of its class,
     * made at its first start, or the one whose binder bindService hands out (AppHost).
     * Robolectric records a bindService as a start too; its intent names no action, which the
     * services pass over.
     */
    private static void runServices(Application app) {
        Handler main = new Handler(Looper.getMainLooper());
        ShadowInstrumentation instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        // Copies the starts already recorded into a list whose add also posts a drain. The post
        // runs later on the main looper, so by then super.add has stored the entry.
        List<Object> started = new ArrayList<Object>(ReflectionHelpers.<List<Object>>getField(instrumentation, "startedServices")) {
            @Override
            public boolean add(Object start) {
                main.post(() -> startServices(app, instrumentation));
                return super.add(start);
            }
        };
        // The hooked list replaces Robolectric's own field, wrapped so that all of its calls lock
        // on one monitor.
        ReflectionHelpers.setField(instrumentation, "startedServices", Collections.synchronizedList(started));
        // A drain posted now picks up the starts recorded before the hook was in place.
        main.post(() -> startServices(app, instrumentation));
    }

    private static void startServices(Application app, ShadowInstrumentation instrumentation) {
        // Drains every recorded start, including the ones that bindService recorded.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            String name = i.getComponent().getClassName();
            if (!services.containsKey(name)) {
                // Asks for the binder that AppHost registered for this component, using an intent
                // that carries only the component.
                IBinder bound = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(instrumentation,
                        "getServiceConnectionDataWrapper", ClassParameter.from(Intent.class, new Intent().setComponent(i.getComponent()))),
                        "binderForBindService");
                // The binder is an inner-class instance, so its this$0 field is the service that
                // created it. Without a binder, a fresh instance is built, and no lifecycle method
                // runs on it yet.
                services.put(name, bound != null ? ReflectionHelpers.getField(bound, "this$0") : Robolectric.buildService(
                        ReflectionHelpers.loadClass(app.getClassLoader(), name).asSubclass(Service.class), i).get());
                if (bound == null) {
                    services.get(name).onCreate(); // not ServiceController.create(), which runs the whole queue after it
                }
                System.out.println("Service: " + name);
            }
            // Flags are 0, and each start gets the next id.
            services.get(name).onStartCommand(i, 0, ++startId);
        }
    }

    /** Runs the main looper for about two seconds of real time, while the replies come in. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of 100 ms of looper time and 100 ms of sleep each.
        for (int t = 0; t < 20; t++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /**
     * The me tab asks a guest to sign in: its dialog's button opens the sign-in screen, which is
     * given a name and password and closes on the stand-in's reply; the main screen comes back.
     */
    private static void signIn(Application app, ActivityController<? extends Activity> main) throws Exception {
        View ask = null;
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            // Every window root is searched, and the first confirm button found is kept.
            ask = ask != null ? ask : window.findViewById(R.id.confirm_pw_btn_positive);
        }
        // Without the dialog, sign-in is skipped.
        if (ask == null) return;
        ask.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println("Started: " + next.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginEntryActivity.class, next).setup().get();
        login.findViewById(R.id.login_bttn_login).performClick(); // an empty name first
        // Prints the toast that the empty-name attempt showed, read as the toast's text view.
        System.out.println("Toast: " + ((TextView) ShadowToast.getLatestToast().getView()).getText());
        ((EditText) login.findViewById(R.id.login_edit_username)).setText("demo");
        ((EditText) login.findViewById(R.id.login_edit_password)).setText("demo");
        show(login, "LoginEntryActivity");
        login.findViewById(R.id.login_bttn_login).performClick();
        // Waits up to 100 rounds of 100 ms for the sign-in screen to finish.
        for (int t = 0; t < 100 && !login.isFinishing(); t++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        System.out.println("Signed in: " + login.isFinishing());
        // Takes the main screen back through pause, stop, restart and resume, as when the sign-in
        // screen closes over it.
        main.pause().stop().restart().resume();
        settle();
    }

    private static void show(Activity a, String name) throws Exception {
        System.out.println("Screen: " + name);
        View root = a.getWindow().getDecorView();
        dump(root, 0);
        // The bitmap takes the size that the decor view was laid out with.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // The path is relative to the working directory.
        File out = new File("target/screenshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    private static void dump(View v, int depth) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append(v.getClass().getSimpleName());
        // %08x pads the id to eight hex digits.
        if (v.getId() != View.NO_ID) sb.append(String.format(" id=0x%08x", v.getId()));
        if (v instanceof TextView) sb.append(" text=\"").append(((TextView) v).getText()).append('"');
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Each level down is indented by two more spaces.
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }
}
