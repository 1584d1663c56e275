/*
 * Turns a loaded or default bitmap into the drawable shown for a GuangchangMessageItemView, using
 * shared CoverImageCache resources. A default image becomes the cached CD drawable. A real bitmap
 * becomes a shadowed composite over the cached hechang bitmap when the song entity's getSingerKey
 * is true, and a plain BitmapDrawable otherwise. The album image is made visible on every call.
 */
package com.pelmezo.ktvdaren.model;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.pelmezo.ktvdarenlib.network.ViewBackgroundTarget;
import com.pelmezo.ktvdarenlib.util.BitmapUtils;

class GuangchangImageCallback implements ViewBackgroundTarget.DrawableConverter {
    final GuangchangMessageItemView view;

    GuangchangImageCallback(GuangchangMessageItemView view) {
        this.view = view;
    }

    @Override
    public Drawable transform(Bitmap bitmap, boolean isDefault) {
        Drawable drawable;
        if(isDefault) {
            drawable = CoverImageCache.getInstance(view.getContext()).defaultCdDrawable;
        } else {
            // The composite path needs a non-null songEntity. A missing entity falls through to
            // the plain drawable.
            if((view.songEntity != null) && view.songEntity.getSingerKey()) {
                if(isDefault) {
                    drawable = CoverImageCache.getInstance(view.getContext()).blurredDrawable;
                } else {
                    // createScaledShadow combines the cached hechang bitmap with the loaded cover,
                    // using 3 and the view's densityScale, and the result is wrapped with the
                    // view's resources.
                    Bitmap blurredBitmap = BitmapUtils.createScaledShadow(CoverImageCache.getInstance(view.getContext()).hechangBitmap, bitmap, 3, view.densityScale);
                    drawable = new BitmapDrawable(view.getResources(), blurredBitmap);
                }
            } else {
                if(isDefault) {
                    drawable = CoverImageCache.getInstance(view.getContext()).defaultCdDrawable;
                } else {
                    drawable = new BitmapDrawable(bitmap);
                }
            }
        }
        view.albumImage.setVisibility(View.VISIBLE);
        return drawable;
    }
}
