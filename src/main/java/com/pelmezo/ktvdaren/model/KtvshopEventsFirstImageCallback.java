/*
 * Wraps each bitmap loaded for a KtvshopEventsItemView's first image in a BitmapDrawable built
 * with the view's resources. Only when the default bitmap is used does it also report the first
 * image and that bitmap to the view's onImageLoaded.
 */
package com.pelmezo.ktvdaren.model;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.pelmezo.ktvdarenlib.network.ImageViewTarget;

class KtvshopEventsFirstImageCallback implements ImageViewTarget.DrawableConverter {
    final KtvshopEventsItemView view;

    KtvshopEventsFirstImageCallback(KtvshopEventsItemView view) {
        this.view = view;
    }

    @Override
    public Drawable transform(Bitmap bitmap, boolean isDefault) {
        if(isDefault) {
            view.onImageLoaded(view.firstImage, bitmap);
        }
        return new BitmapDrawable(view.getResources(), bitmap);
    }
}
