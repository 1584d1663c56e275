/*
 * Reads the default display's size and density once, from the Activity given on the first
 * getInstance call. It then exposes the content height, which is the screen height less an
 * estimated status bar, and the density.
 */
package com.pelmezo.ktvdaren.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtil {
    private int screenHeight;
    private int screenWidth;
    private int statusBarHeight;
    // screen height minus the status bar
    private int contentHeight;
    private int contentWidth;
    /**
     * 2.0 holds only until readScreenMetrics replaces it, which the constructor always runs.
     */
    private float density = 2.0f;

    private ScreenUtil(Activity activity) {
        readScreenMetrics(activity);
    }

    private void readScreenMetrics(Context context) {
        android.view.Display display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        density = displayMetrics.density;
        // The status bar is taken as 25 dp rounded up: at density 1.5 that is 38 px, so a 1280 px
        // screen leaves 1242.
        statusBarHeight = (int) Math.ceil(25 * density);
        contentHeight = screenHeight - statusBarHeight;
        contentWidth = screenWidth;
    }

    private static ScreenUtil instance;

    public static ScreenUtil getInstance(Activity activity) {
        // Values are measured once; later calls return the same numbers even if the display
        // changes.
        if (instance == null) {
            instance = new ScreenUtil(activity);
        }
        return instance;
    }

    public int getContentHeight() {
        return contentHeight;
    }

    public float getDensity() {
        return density;
    }
}
