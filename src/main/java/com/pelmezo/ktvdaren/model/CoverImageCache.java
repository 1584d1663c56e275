/*
 * Holds cover images that are decoded once from resources and shared process-wide. The first
 * getInstance call decodes R.drawable.hechang and R.drawable.default_cd, wraps the latter in a
 * drawable and builds a shadowed drawable from both bitmaps. Later calls return the same objects
 * until reset clears the instance; the next getInstance then decodes everything again.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.util.BitmapUtils;

class CoverImageCache {
    private static CoverImageCache instance;

    public Drawable blurredDrawable;
    public Drawable defaultCdDrawable;
    public Bitmap defaultCdBitmap;
    public Bitmap hechangBitmap;


    /**
     * Synchronized so that concurrent first calls build only one instance. The context is read
     * only during that first build.
     */
    public static synchronized CoverImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new CoverImageCache();

            // The value given to createShadow is 3 / scale, which is 2 × density. At density 3.0,
            // scale is 0.5 and the int cast gives 6; at density 2.625 the result 5.25 is truncated
            // to 5.
            float scale = 1.5f / context.getResources().getDisplayMetrics().density;

            Resources resources = context.getResources();
            instance.hechangBitmap = BitmapFactory.decodeResource(resources, R.drawable.hechang);
            instance.defaultCdBitmap = BitmapFactory.decodeResource(resources, R.drawable.default_cd);
            instance.defaultCdDrawable = new BitmapDrawable(context.getResources(), instance.defaultCdBitmap);
            instance.blurredDrawable = new BitmapDrawable(
                    BitmapUtils.createShadow(instance.hechangBitmap,
                    instance.defaultCdBitmap, (int) (3 / scale)));
           
        }
        return instance;
    }


    /**
     * Only drops the held instance. Drawables and bitmaps already handed out stay with their
     * holders, and the next getInstance builds new ones.
     */
    public static void reset() {
        instance = null;
    }
}
