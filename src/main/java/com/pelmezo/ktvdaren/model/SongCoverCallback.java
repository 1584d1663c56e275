/*
 * Turns a loaded song cover bitmap into the drawable to show. A failed load gives the shared
 * default CD drawable from CoverImageCache. A cover for an entity marked isHechang is combined
 * with the cache's hechang bitmap through BitmapUtils.createScaledShadow, and any other cover
 * becomes a plain BitmapDrawable.
 */
package com.pelmezo.ktvdaren.model;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.pelmezo.ktvdarenlib.network.ViewBackgroundTarget;
import com.pelmezo.ktvdarenlib.util.BitmapUtils;

class SongCoverCallback implements ViewBackgroundTarget.DrawableConverter {

    final RecommendMoreSongListItemView2 view;

    SongCoverCallback(RecommendMoreSongListItemView2 view) {
        this.view = view;
    }

    @Override
    public Drawable transform(Bitmap bitmap, boolean loadFailed) {
        if (loadFailed) {

            return CoverImageCache.getInstance(view.getContext()).defaultCdDrawable;

        } else {

            // A null entity skips this branch and gets the plain drawable.
            if (view.entity != null && view.entity.isHechang()) {
                return loadFailed ? CoverImageCache.getInstance(view.getContext()).blurredDrawable : new BitmapDrawable(
                        view.getResources(), BitmapUtils.createScaledShadow(CoverImageCache.getInstance(view.getContext())
                                .hechangBitmap, bitmap, 3, view.densityFactor));
            }
        }

        return loadFailed ? CoverImageCache.getInstance(view.getContext()).defaultCdDrawable : new BitmapDrawable(
                bitmap);
    }
}
