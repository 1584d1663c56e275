/*
 * Moves a BannerViewPager forward one page, then reposts the pager's autoPlayRunnable on the main
 * handler 5000 ms later. The cycle stops when the pager's adapter reports fewer than two pages or
 * autoPlayPending is false. While loopingPaused is set it keeps reposting but leaves the page
 * where it is.
 */
package com.pelmezo.ktvdaren.model;

import android.support.v4.view.PagerAdapter;

import com.pelmezo.ktvdaren.util.CacheImageUtil;

class AutoPlayRunnable implements Runnable {
    final BannerViewPager pager;

    AutoPlayRunnable(BannerViewPager myBanner) {
        pager = myBanner;
    }

    @Override
    public void run() {
        final PagerAdapter adapter = pager.getAdapter();
        int realCount = adapter == null ? 0 : adapter.getCount();
        if (realCount < 2) {
            return;
        }
        if (!pager.autoPlayPending) {
            return;
        }
        if (!pager.loopingPaused) {
            int position = pager.getCurrentItem();
            pager.setCurrentItem(position + 1);
        }
        CacheImageUtil.getMainHandler().postDelayed(pager.autoPlayRunnable, 5000);
    }
}
