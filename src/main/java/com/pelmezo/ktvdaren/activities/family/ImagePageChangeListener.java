/*
 * Tracks the page shown in the family image viewer: each selection stores the index on the
 * activity and updates the title counter.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.support.v4.view.ViewPager;

import com.pelmezo.ktvdaren.util.AlbumCache;

class ImagePageChangeListener implements ViewPager.OnPageChangeListener {
    final FamilyImageViewerAty owner;

    ImagePageChangeListener(FamilyImageViewerAty familyImageViewerAty) {
        this.owner = familyImageViewerAty;
    }

    @Override // android.support.v4.view.ViewPager.OnPageChangeListener
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override // android.support.v4.view.ViewPager.OnPageChangeListener
    public void onPageScrollStateChanged(int state) {
        System.out.println("onPageScrollStateChanged------" + state);
    }

    @Override // android.support.v4.view.ViewPager.OnPageChangeListener
    public void onPageSelected(int position) {
        System.out.println("onPageSelected------" + position);
        // currentItem is updated for every page, even when the title is not.
        this.owner.currentItem = position;
        // The title changes only for positions inside AlbumCache. The counter is 1-based and %2d
        // pads each number to two characters, so position 0 of 12 photos shows " 1 / 12".
        if (position < AlbumCache.size()) {
            this.owner.titleView.setText(String.format("%2d / %2d", Integer.valueOf(position + 1), Integer.valueOf(this.owner.photoCount)));
        }
    }
}
