/*
 * Writes debug, warn and error messages through one shared Logger named after the application's
 * package. init must run before any log call, because logger stays null until then.
 */
package com.pelmezo.ktvdarenlib.util;

import android.app.Application;

import darks.log.Logger;

/**
 * the app Log util class
 */
public final class AppLog {

    private static Logger logger = null;

    public static void init(Application app) {
        Logger.Android.setApplication(app);
        logger = Logger.getLogger(app.getPackageName());
    }

    /**
     * 打印debug日志，tag区分日志代块
     */
    public static void debug(String tag, String msg) {
        // A tag "Net" and message "ok" produce "[Net]   ok", with three spaces after the bracket.
        logger.debug("[" + tag + "]" + "   " + msg);
    }

    /**
     * 打印warn日志，tag区分日志代块
     */
    public static void warn(String tag, String msg) {
        logger.warn("[" + tag + "]" + "   " + msg);
    }

    /**
     * 打印error日志，tag区分日志代块
     */
    public static void error(String tag, String msg) {
        logger.error("[" + tag + "]" + "   " + msg);
    }
}
