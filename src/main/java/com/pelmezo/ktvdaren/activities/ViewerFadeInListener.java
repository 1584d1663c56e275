/*
 * Animation listener that locks touch input when the animation starts. When it ends, it clears
 * chromeVisible and unlocks touch; repeats are ignored.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.animation.Animation;

class ViewerFadeInListener implements android.view.animation.Animation.AnimationListener
    {
        final BasicImageViewerAty aty;

        ViewerFadeInListener(BasicImageViewerAty aty)
        {
            this.aty = aty;
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }

        @Override
        public void onAnimationStart(Animation animation)
        {
            // Touch stays locked until onAnimationEnd runs.
            aty.touchLocked = true;
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            aty.chromeVisible = false;
            aty.touchLocked = false;
        }
    }
