/*
 * Holds share settings as public static fields that other classes read and write directly. Values
 * last until they are overwritten.
 */
package com.umeng.api.social;

import android.content.Context;

import com.umeng.api.share.ShareService;

import java.util.Map;

public class ShareConfig {
    public static enum ContentType {
        TEXT, PICTURE, UNKNOW
    }

    /**
     * Must be set before either Renren login handler's onComplete runs, because they open
     * preferences through it.
     */
    public static Context appContext = null;

    public static ShareService.Platform shareType = null;
    public static boolean initialized = false;
    public static String fallbackKey = "fake_key";
    public static String shareUrl = "";
    public static String imagePath = null;
    public static byte[] imageData = null;
    public static String shareText = null;

    public static ContentType contentType = ContentType.UNKNOW;
    public static Map<String, String> extraParams = null;
}
