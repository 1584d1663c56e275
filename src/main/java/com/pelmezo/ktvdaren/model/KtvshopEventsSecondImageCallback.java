/*
 * Wraps the bitmap for a KtvshopEventsItemView's second image in a BitmapDrawable using the view's
 * resources. When the bitmap is the default one, it also passes secondImage and the bitmap to
 * onImageLoaded.
 */
package com.pelmezo.ktvdaren.model;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.pelmezo.ktvdarenlib.network.ImageViewTarget;

class KtvshopEventsSecondImageCallback implements ImageViewTarget.DrawableConverter {
    final KtvshopEventsItemView view;

    KtvshopEventsSecondImageCallback(KtvshopEventsItemView view) {
        this.view = view;
    }

    @Override
    public Drawable transform(Bitmap bitmap, boolean isDefault) {
        if(isDefault) {
            view.onImageLoaded(view.secondImage, bitmap);
        }
        return new BitmapDrawable(view.getResources(), bitmap);
    }
}
