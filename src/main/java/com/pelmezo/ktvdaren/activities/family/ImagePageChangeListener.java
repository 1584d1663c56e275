package com.pelmezo.ktvdaren.activities.family;

import android.support.v4.view.ViewPager;

import com.pelmezo.ktvdaren.util.AlbumCache;

/**
 * Tracks the shown photo and writes a position title such as " 3 /  8".
 */
class ImagePageChangeListener implements ViewPager.OnPageChangeListener {
    final FamilyImageViewerAty owner;

    ImagePageChangeListener(FamilyImageViewerAty familyImageViewerAty) {
        this.owner = familyImageViewerAty;
    }

    @Override // android.support.v4.view.ViewPager.OnPageChangeListener
    public void onPageScrolled(int i, float f, int i2) {
    }

    @Override // android.support.v4.view.ViewPager.OnPageChangeListener
    public void onPageScrollStateChanged(int i) {
        System.out.println("onPageScrollStateChanged------" + i);
    }

    @Override // android.support.v4.view.ViewPager.OnPageChangeListener
    public void onPageSelected(int i) {
        System.out.println("onPageSelected------" + i);
        this.owner.currentItem = i;
        // The title changes only while the index is inside the album cache, but the count shown is
        // photoCount.
        if (i < AlbumCache.size()) {
            // Shows a 1-based position; index 2 of 8 photos becomes " 3 /  8".
            this.owner.titleView.setText(String.format("%2d / %2d", Integer.valueOf(i + 1), Integer.valueOf(this.owner.photoCount)));
        }
    }
}
