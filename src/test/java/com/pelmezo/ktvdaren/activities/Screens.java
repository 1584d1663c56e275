/*
 * Sets up the shared state for the screen tests and reads back what they observe. `start` must run
 * before a screen is built: it points every service URL at a new loopback server, fixes the device
 * id, resets the account singleton and optionally saves a logged-in user. It also swaps in feature
 * flags the emulated runtime can handle. `call` and `toast` read what a screen did, and `stop`
 * undoes `start` after each test.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.Application;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.network.LocalServer;
import com.pelmezo.ktvdarenlib.network.NetworkManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** What the screen tests share: the service addresses on a loopback server, a device id, and a user or none. */
final class Screens {
    private Screens() {
    }

    /** Starts the server and logs user 7 ("singer7") in, or leaves the app as a guest when uid is 0. */
    static LocalServer start(int uid) throws Exception {
        LocalServer server = new LocalServer();
        // All three service bases point at the same server, so tests tell calls apart by path and
        // query.
        ServerUrls.serviceV2Url = server.base();
        ServerUrls.serviceV3Url = server.base();
        ServerUrls.serviceV3SecureUrl = server.base();
        Application app = RuntimeEnvironment.getApplication();
        // Gives the device a fixed Android id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "d1");
        NetworkManager.init();
        // Clears the current user cached on the singleton, so a user saved by an earlier test
        // doesn't carry over into a guest run.
        ReflectionHelpers.setField(AccountManager.getInstance(), "currentUser", null);
        if (uid != 0) {
            UserInfoEntity user = new UserInfoEntity();
            user.setUserid(uid);
            user.setUsername("singer" + uid);
            user.setUsernick("nick" + uid);
            user.setSession("s-" + uid);
            user.setSkey("k-" + uid);
            // Thirty days in seconds (2,592,000), counted from the refresh time set next, which is
            // also in seconds.
            user.setSessionexpire(30 * 24 * 3600);
            user.setSessionRefreshDate(System.currentTimeMillis() / 1000);
            AccountManager.getInstance().saveAccount(app, user);
        }
        // Robolectric's package manager can't answer the SDK-sandbox check that starting an
        // ActivityGroup's child makes under this flag.
        FeatureFlags flags = ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS");
        // Wraps the real flags only once; on later calls the field already holds the fake, so it
        // is not wrapped again.
        if (!(flags instanceof FakeFeatureFlagsImpl)) {
            FakeFeatureFlagsImpl fake = new FakeFeatureFlagsImpl(flags);
            fake.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
            ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", fake);
        }
        return server;
    }

    /** The next call the server gets, running the main looper meanwhile (replies come back there). */
    static LocalServer.Call call(LocalServer server) throws InterruptedException {
        // One-slot array, because the lambda can't assign a local variable.
        LocalServer.Call[] got = new LocalServer.Call[1];
        LocalServer.deliverUntil(() -> (got[0] = server.poll()) != null);
        return got[0];
    }

    /** The text of the last toast shown, or null. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Assumes the toast's view is a TextView, as the app's toasts are built.
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    static void stop(LocalServer server) {
        // Releases the network manager before the server goes away.
        NetworkManager.getInstance().release();
        server.stop();
    }
}
