/*
 * Fades pager children by using the offset from NewViewPager directly as the alpha, ignoring
 * position. An offset of 0.25 draws the child at quarter opacity.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.animation.Transformation;

import com.pelmezo.ktvdaren.model.NewViewPager;

class PagerTransformer implements NewViewPager.ChildTransformer {
    final PlaySongAty activity;
    PagerTransformer(PlaySongAty activityParam) {
        activity = activityParam;
    }
    
	@Override
	public void transform(int position, float offset, Transformation transformation) {
        transformation.setAlpha(offset);
	}

}
