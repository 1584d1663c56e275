package com.pelmezo.ktvdaren.model;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * Shows the loaded bitmap, or the placeholder if there is an error or no bitmap; the placeholder
 * comes after an empty bitmap, which drops the earlier image's blur.
 */
class RegionBlurListener implements ImageLoader.ImageListener {

    final RegionBluredImageView imageView;
    final Drawable placeholder;

    RegionBlurListener(RegionBluredImageView imageView, Drawable placeholder) {

        this.imageView = imageView;
        this.placeholder = placeholder;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        imageView.setImageBitmap(null);
        imageView.setImageDrawable(placeholder);
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

        Bitmap bitmap = response.getBitmap();
        if (bitmap == null) {
            imageView.setImageBitmap(null);
            imageView.setImageDrawable(placeholder);
        } else {
            imageView.setImageBitmap(bitmap);
        }

    }

}
