package com.pelmezo.ktvdaren.model;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.android.volley.toolbox.p;
import com.android.volley.w;

/**
 * Shows the loaded bitmap, or the placeholder if there is an error or no bitmap.
 */
class RegionBlurListener implements p.d {

    final RegionBluredImageView imageView;
    final Drawable placeholder;

    RegionBlurListener(RegionBluredImageView imageView, Drawable placeholder) {

        this.imageView = imageView;
        this.placeholder = placeholder;
    }

    @Override
    public void a(w error) {

        imageView.setImageDrawable(placeholder);
    }

    @Override
    public void a(p.c_2 response, boolean isImmediate) {

        Bitmap bitmap = response.b();
        if (bitmap == null) {
            imageView.setImageDrawable(placeholder);
        } else {
            imageView.setImageBitmap(bitmap);
        }

    }

}
