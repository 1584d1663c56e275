/*
 * Stand-in for the support library's MultiDex (served only as an AAR). The JVM and Robolectric load
 * every class from the class path, so there are no secondary dex files to install: install is a no-op.
 */
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
