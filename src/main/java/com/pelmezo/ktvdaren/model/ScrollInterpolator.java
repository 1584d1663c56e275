/*
 * Eases scrolls out with the quintic curve (t-1)^5 + 1, which maps 0 to 0 and 1 to 1 and moves
 * fastest at the start.
 */
package com.pelmezo.ktvdaren.model;

import android.view.animation.Interpolator;

class ScrollInterpolator implements Interpolator {
    final BannerViewPager pager;

    ScrollInterpolator(BannerViewPager bannerViewPager) {
        pager = bannerViewPager;
    }

    @Override
    public float getInterpolation(float t) {
        t -= 1.0f;
        return t * t * t * t * t + 1.0f;
    }
}
