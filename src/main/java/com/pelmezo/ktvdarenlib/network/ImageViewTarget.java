/*
 * A Volley image listener that shows a loaded bitmap in an ImageView, optionally through a
 * DrawableConverter, and shows a placeholder drawable when loading fails or no bitmap is available
 * yet. The placeholder is prepared once in either constructor and stored in currentDrawable.
 * Immediate responses are set directly, while later ones go through ImageLoader2's fade.
 */
package com.pelmezo.ktvdarenlib.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader2;

public class ImageViewTarget implements ImageLoader.ImageListener {

    /**
     * When true, applyCurrentDrawable rebuilds the placeholder each time from
     * converter.transform(null, true), or clears it if there is no converter.
     */
    private boolean useFallback = false;
    private ImageView imageView;
    private Drawable currentDrawable;
    /**
     * A value of 0 means no placeholder resource. The drawable-based constructor stores -1. The
     * field is read only in the resource constructor.
     */
    private int placeholderId;

    private DrawableConverter converter;

    /**
     * @param placeholderId
     *            0 or other id
     */
    public ImageViewTarget(ImageView imageView, int placeholderId, DrawableConverter converter) {
        this.imageView = imageView;
        this.placeholderId = placeholderId;
        this.converter = converter;

        // If the id is 0, or the resource does not decode to a bitmap, currentDrawable stays null
        // and failures clear the image.
        if (this.placeholderId != 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(imageView.getContext().getResources(), this.placeholderId);
            if (bitmap != null) {
                if (converter != null) {
                    // The second argument true asks the converter for its placeholder form of the
                    // bitmap.
                    currentDrawable = converter.transform(bitmap, true);
                } else {
                    currentDrawable = new BitmapDrawable(imageView.getContext().getResources(), bitmap);
                }
            }
        }
    }

    /**
     * @param placeholderDrawable
     *            null or other drawable
     */
    public ImageViewTarget(ImageView imageView, Drawable placeholderDrawable, DrawableConverter converter) {
        this.imageView = imageView;
        this.placeholderId = -1;
        this.converter = converter;

        // A null drawable is allowed. In that case errors and pending loads leave the view without
        // an image.
        currentDrawable = placeholderDrawable;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        applyCurrentDrawable();
    }

    private void applyCurrentDrawable() {
        if (useFallback) {
            if (converter != null) {
                currentDrawable = converter.transform(null, true);
            } else {
                currentDrawable = null;
            }
        }
        this.imageView.setImageDrawable(currentDrawable);
    }

    @Override
    public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
        // Volley's ImageLoader calls this once right away with a null bitmap when the image is not
        // yet cached. That first call shows the placeholder until the real bitmap arrives.
        if (response.getBitmap() != null) {
            final Drawable drawable;
            if (converter != null) {
                drawable = converter.transform(response.getBitmap(), false);
            } else {
                drawable = new BitmapDrawable(imageView.getContext().getResources(), response.getBitmap());
            }
            // isImmediate is true when the bitmap was already cached at request time. Such images
            // are set without a fade, so cached items do not flicker.
            if (isImmediate) {
                imageView.setImageDrawable(drawable);
            } else {
                ImageLoader2.setDrawableWithFade(imageView, drawable);
            }
        } else {
            applyCurrentDrawable();
        }

    }

    public interface DrawableConverter {
        /**
         * if bitmap is null, empty placeholder drawable shoul be returned
         * 
         * @param placeholderDrawable
         *            true if wanted placeholder drawable
         */
        Drawable transform(Bitmap bitmap, boolean placeholderDrawable);
    }
}
