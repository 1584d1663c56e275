/*
 * Volley image listener that puts a loaded badge bitmap into the charm activity's head image view.
 * A bitmap delivered immediately is set directly. One that arrives later is cross-faded in from a
 * default badge drawable, which the constructor decodes once.
 */
package com.pelmezo.ktvdaren.activities;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.VolleyError;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.util.CacheImageUtil;

class BadgeImageListener implements ImageLoader.ImageListener {
    private Drawable defaultDrawable;
    final CharmActivity activity;

    BadgeImageListener(CharmActivity parent) {
        activity = parent;
        defaultDrawable = new BitmapDrawable(BitmapFactory.decodeResource(
                activity.getResources(), R.drawable.default_badge));
    }
    
    @Override
    public void onErrorResponse(VolleyError error) {
        
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean immediate) {
        if (response.getBitmap() != null)
        {
            BitmapDrawable drawable = new BitmapDrawable(response.getBitmap());
            // immediate is true when Volley serves the bitmap during the request call itself, so
            // no fade is applied.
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
            // A response without a bitmap goes to the error handler, which does nothing, so the
            // view keeps its current image.
            onErrorResponse(null);
        }
    }

}
