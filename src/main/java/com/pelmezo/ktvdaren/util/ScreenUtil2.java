/*
 * A static, lazily filled cache of bar heights from dimension resources and of screen size and
 * density from the default display. Each getter uses 0 to mean not yet read: it reads the value on
 * first use and returns the cached one afterwards. The first context passed therefore decides the
 * values for the rest of the process.
 */
package com.pelmezo.ktvdaren.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.pelmezo.ktvdaren.R;

public class ScreenUtil2 {
    private static int topBarFullHeight = 0;
    private static int bottomBarHeight = 0;
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    private static int topBarSubmenuHeight = 0;
    private static int topBarHeightL2;
    private static int spare = 0;
    private static float density = 0;

    public static int getTopBarFullHeight(Context context) {
        // A resource that resolves to 0 px is read again on every call, since 0 is also the
        // not-read marker.
        if (topBarFullHeight == 0)
            topBarFullHeight = context.getResources().getDimensionPixelSize(
                    R.dimen.topbar_full_height_with_bound);
        return topBarFullHeight;
    }

    public static int getTopBarSubmenuHeight(Context context) {
        if (topBarSubmenuHeight == 0)
            topBarSubmenuHeight = context.getResources().getDimensionPixelSize(
                    R.dimen.topbar_submenu_full_height);
        return topBarSubmenuHeight;
    }

    public static int getBottomBarHeight(Context context) {
        if (bottomBarHeight == 0)
            bottomBarHeight = context.getResources().getDimensionPixelSize(
                    R.dimen.bottombar_height);
        return bottomBarHeight;
    }

    public static int getScreenWidth(Context context) {
        if (screenWidth == 0) {
            Display display = ((WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            // Width and height are cached separately, so each reflects the orientation at its own
            // first call and does not follow later rotation.
            screenWidth = display.getWidth();
        }

        return screenWidth;
    }

    public static int getScreenHeight(Context context) {
        if (screenHeight == 0) {
            Display display = ((WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            screenHeight = display.getHeight();
        }
        return screenHeight;
    }

    public static int dpToPx(Context context, int dp) {
        if (density == 0) {
            android.view.Display display = ((WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            // Density is cached apart from the width and height fields, from the full display
            // metrics.
            density = displayMetrics.density;
        }

        // Rounds up: 10 dp at density 1.5 gives 15 px, and 3 dp gives ceil(4.5) = 5 px.
        return (int) Math.ceil(dp * density);
    }

    public static int getTopBarHeightL2(Context context) {
        if (topBarHeightL2 == 0)
            topBarHeightL2 = context.getResources().getDimensionPixelSize(
                    R.dimen.v3_topbar_height_l2);
        return topBarHeightL2;
    }
}
