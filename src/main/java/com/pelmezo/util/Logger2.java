/*
 * Logging hooks with empty bodies, so each call discards its tag and message.
 */
package com.pelmezo.util;

/**
 * 日志输出, 目前不输出任何内容
 */
public class Logger2 {


    public static void logInfo(String tag, String info) {
    }

    public static void logWarning(String tag, String info) {
    }

    public static void logError(String tag, String info) {
    }
}
