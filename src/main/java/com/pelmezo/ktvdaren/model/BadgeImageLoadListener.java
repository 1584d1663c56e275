/*
 * Volley image callback for one badge slot of a BadgesItemView: index picks the ImageView in
 * badgeImages, which is made visible and faded to the loaded bitmap.
 */
package com.pelmezo.ktvdaren.model;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader2;

class BadgeImageLoadListener implements ImageLoader.ImageListener
{
    final BadgesItemView itemView;
    final int index;

    BadgeImageLoadListener(BadgesItemView itemView, int index)
    {
        this.itemView = itemView;
        this.index = index;
    }

    /**
     * Errors leave the slot as it was.
     */
    @Override
    public void onErrorResponse(VolleyError error)
    {

    }

    @SuppressWarnings("deprecation")
    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
    {
        // Volley can call onResponse immediately with a null bitmap before the load finishes, so
        // only a non-null bitmap is shown.
        if (response.getBitmap() != null)
        {
            itemView.badgeImages[index].setVisibility(View.VISIBLE);
            ImageLoader2.setDrawableWithFade(itemView.badgeImages[index], new BitmapDrawable(
                    response.getBitmap()));
        }
    }
}
