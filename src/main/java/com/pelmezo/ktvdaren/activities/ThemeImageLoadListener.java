/*
 * Shows a Volley-loaded image in the recording activity's thumbnail view, falling back to the
 * bundled theme drawable when loading fails or returns no bitmap.
 */
package com.pelmezo.ktvdaren.activities;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.pelmezo.ktvdaren.R;

class ThemeImageLoadListener implements ImageLoader.ImageListener {

    /**
     * Activity whose thumbnailImage view receives every load result.
     */
    final RecordingAty activity;

    ThemeImageLoadListener(RecordingAty activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.thumbnailImage.setImageBitmap(null);
        activity.thumbnailImage
                .setImageResource(R.drawable.themeimage);
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        Bitmap bm = response.getBitmap();
        // A null bitmap, as in Volley's immediate callback for an uncached image, shows the
        // placeholder until a later response delivers the real bitmap.
        if (bm == null) {
            activity.thumbnailImage.setImageBitmap(null);
            activity.thumbnailImage
                    .setImageResource(R.drawable.themeimage);
        } else {
            activity.thumbnailImage.setImageBitmap(bm);
        }
    }
}
