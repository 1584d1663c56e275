/*
 * Fades the pages of the family view pager by setting each child's alpha to the scrolled value it
 * receives. The result is the same for every index.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.view.animation.Transformation;

import com.pelmezo.ktvdaren.model.NewViewPager;

class FamilyPageTransformer implements NewViewPager.ChildTransformer {

    final FamilyActivityGroup group;

    FamilyPageTransformer(FamilyActivityGroup group) {
        this.group = group;
    }

    @Override
    public void transform(int index, float scrolled, Transformation transformation) {
        transformation.setAlpha(scrolled);
    }

}
