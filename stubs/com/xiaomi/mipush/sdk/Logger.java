/*
 * Stand-in for the Xiaomi push SDK's Logger: keeps the app's logger, which the stand-in push
 * service (MiPushClient) writes its commands to.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    private static LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface newLogger) {
        logger = newLogger;
    }

    static void log(String content) {
        LoggerInterface l = logger;
        if (l != null) {
            l.log(content);
        }
    }
}
