// Stand-in for darks-logs (darks.log.Logger), a logging library not served by a Maven registry:
// only the members the app calls. Each logger writes to the Android log under its name.
package darks.log;

import android.app.Application;
import android.util.Log;

public class Logger {

    /** The Android settings of the library: the application whose context the logs belong to. */
    public static class Android {
        private static Application application;

        public static void setApplication(Application app) {
            application = app;
        }
    }

    private final String name;

    private Logger(String name) {
        this.name = name;
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }

    public void debug(Object msg) {
        Log.d(name, String.valueOf(msg));
    }

    public void warn(Object msg) {
        Log.w(name, String.valueOf(msg));
    }

    public void error(Object msg) {
        Log.e(name, String.valueOf(msg));
    }
}
