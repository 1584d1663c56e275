package com.pelmezo.ktvdarenlib.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageViewTarget implements com.android.volley.toolbox.p.d {

    private boolean useFallback = false;
    private ImageView imageView;
    private Drawable currentDrawable;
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

        if (this.placeholderId != 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(imageView.getContext().getResources(), this.placeholderId);
            if (bitmap != null) {
                if (converter != null) {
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

        currentDrawable = placeholderDrawable;
    }

    @Override
    public void a(com.android.volley.w error) {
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
    public void a(final com.android.volley.toolbox.p.c_2 response, boolean isImmediate) {
        if (response.b() != null) {
            final Drawable drawable;
            if (converter != null) {
                drawable = converter.transform(response.b(), false);
            } else {
                drawable = new BitmapDrawable(imageView.getContext().getResources(), response.b());
            }
            if (isImmediate) {
                imageView.setImageDrawable(drawable);
            } else {
                com.android.volley.toolbox.p.a(imageView, drawable);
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
