/*
 * Receives Volley ImageLoader results for a FamilyMembersItemView's head image and shows the
 * loaded bitmap or a default head picture. Every outcome, whether an error, a response with no
 * bitmap or a bitmap, ends with onHeadImageLoaded on the item view, so that hook runs after
 * whichever image is set.
 */
package com.pelmezo.ktvdaren.model;

import android.graphics.drawable.BitmapDrawable;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader2;
import com.pelmezo.ktvdaren.R;

class FamilyMembersImageCallback implements ImageLoader.ImageListener {
    final FamilyMembersItemView view;

    FamilyMembersImageCallback(FamilyMembersItemView view) {
        this.view = view;
    }

    @Override
    public void onErrorResponse(VolleyError vError) {
        // An error shows the default head image before reporting completion.
        view.headImage.setImageResource(R.drawable.personalinfo_defaultheadimage_style2);
        view.onHeadImageLoaded();
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer container, boolean bImmediate) {
        if (container.getBitmap() != null) {
            // A bitmap returned immediately comes from cache and is set directly. One that arrives
            // later goes through ImageLoader2.setDrawableWithFade.
            if (bImmediate) {
                view.headImage.setImageBitmap(container.getBitmap());
            } else {
                ImageLoader2.setDrawableWithFade(view.headImage, new BitmapDrawable(container.getBitmap()));
            }
        } else {
            // Volley's ImageLoader first reports an immediate response with no bitmap for an
            // uncached request. The default then serves as a placeholder, and onHeadImageLoaded
            // can run once for it and again when the bitmap arrives.
            view.headImage.setImageResource(R.drawable.personalinfo_defaultheadimage_style2);
        }

        view.onHeadImageLoaded();
    }
}
