/*
 * A Volley image listener that sets a loaded bitmap as a View's background, optionally through a
 * DrawableConverter. It shows a placeholder when loading fails or no bitmap is available yet. Both
 * constructors mark BackgroundReleaseAware views to release their background reference. The
 * resource constructor prepares the placeholder once. The converter-only constructor sets
 * resetOnEmpty, so the placeholder is rebuilt on each failure. Immediate responses are set
 * directly, while later ones go through ImageLoader2's fade.
 */
package com.pelmezo.ktvdarenlib.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.BackgroundReleaseAware;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader2;

public class ViewBackgroundTarget implements ImageLoader.ImageListener {

    /**
     * When true, applyCurrentDrawable asks the converter for a fresh placeholder via
     * transform(null, true), or sets a null background if there is no converter.
     */
    private boolean resetOnEmpty = false;
    private View view;
    private Drawable currentDrawable;
    private int placeholderId;

    private DrawableConverter converter;

    /**
     * @param placeholderId
     *            0 or other id
     */
    public ViewBackgroundTarget(View view, int placeholderId, DrawableConverter converter) {
        this.view = view;
        this.placeholderId = placeholderId;
        this.converter = converter;

        // If the id is 0, or the resource does not decode to a bitmap, currentDrawable stays null
        // and failures clear the background.
        if (this.placeholderId != 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(view.getContext().getResources(), this.placeholderId);
            if (bitmap != null) {
                if (converter != null) {
                    currentDrawable = converter.transform(bitmap, true);
                } else {
                    currentDrawable = new BitmapDrawable(view.getContext().getResources(), bitmap);
                }
            }
        }

        // This is called in both constructors, so every view this target draws into is marked.
        enableBackgroundRelease(view);
    }

    public ViewBackgroundTarget(View view, DrawableConverter converter) {
        this.view = view;
        // The value -2 marks the converter-only constructor. The field is not read afterwards.
        this.placeholderId = -2;
        this.converter = converter;

        enableBackgroundRelease(view);

        resetOnEmpty = true;
    }

    private void enableBackgroundRelease(View view) {
        // Views that do not implement BackgroundReleaseAware are left unchanged.
        if (view instanceof BackgroundReleaseAware) {
            BackgroundReleaseAware backgroundReleaseAware = (BackgroundReleaseAware) view;
            backgroundReleaseAware.setShouldReleaseBackgroundRef(true);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        applyCurrentDrawable();
    }

    private void applyCurrentDrawable() {
        if (resetOnEmpty) {
            if (converter != null) {
                currentDrawable = converter.transform(null, true);
            } else {
                currentDrawable = null;
            }
        }
        this.view.setBackgroundDrawable(currentDrawable);
    }

    @Override
    public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
        // On a cache miss Volley calls this first with a null bitmap, so the placeholder appears
        // until the real image arrives.
        if (response.getBitmap() != null) {
            final Drawable drawable;
            if (converter != null) {
                drawable = converter.transform(response.getBitmap(), false);
            } else {
                drawable = new BitmapDrawable(response.getBitmap());
            }
            // A cached bitmap is set without a fade. A bitmap that arrives later fades in through
            // ImageLoader2.
            if (isImmediate) {
                view.setBackgroundDrawable(drawable);
            } else {
                ImageLoader2.setDrawableWithFade(view, drawable);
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
