package com.pelmezo.ktvdaren.activities;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.android.volley.toolbox.p;
import com.android.volley.w;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.util.CacheImageUtil;

/**
 * Volley image listener that puts the loaded badge into the head image, with a cross-fade from the
 * default badge when the image arrives later.
 */
class BadgeImageListener implements p.d {
    private Drawable defaultDrawable;
    final CharmActivity activity;

    BadgeImageListener(CharmActivity parent) {
        activity = parent;
        defaultDrawable = new BitmapDrawable(BitmapFactory.decodeResource(
                activity.getResources(), R.drawable.default_badge));
    }
    
    @Override
    public void a(w arg0) {
        
    }

    @Override
    public void a(p.c_2 response, boolean immediate) {
        if (response.b() != null)
        {
            BitmapDrawable drawable = new BitmapDrawable(response.b());
            // An image served at once, for example from cache, is set directly; one that arrives
            // later fades in.
            if (immediate)
            {
                activity.headImage.setImageDrawable(drawable);
            }
            else
            {
                CacheImageUtil.crossFadeDrawables(activity.headImage, defaultDrawable, drawable);
            }
        }
        else
        {
            // A response with no bitmap is handed to the error callback, which does nothing.
            a(null);
        }
    }

}
