/*
 * Fades pager children by using the transform fraction f directly as alpha. The child index i is
 * ignored, and the position is not changed.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.animation.Transformation;

import com.pelmezo.ktvdaren.model.NewViewPager;

class PageFadeTransformer implements NewViewPager.ChildTransformer {
    final MyFavoratePlaySongActivity activity;

    PageFadeTransformer(MyFavoratePlaySongActivity myfavoratePlaySongActivity) {
        super();
        activity = myfavoratePlaySongActivity;
    }

    @Override
    public void transform(int i, float f, Transformation transformation) {
        transformation.setAlpha(f);
    }
}
