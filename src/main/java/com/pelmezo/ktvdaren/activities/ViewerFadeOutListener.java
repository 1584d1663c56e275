/*
 * Animation listener that marks the viewer busy while the animation runs. When it ends, it sets
 * chromeVisible, clears busy, hides the top bar and the optional bottom panel, and shows both
 * shadows.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;
import android.view.animation.Animation;

class ViewerFadeOutListener implements android.view.animation.Animation.AnimationListener
    {
        final BasicImageViewerAty aty;

        ViewerFadeOutListener(BasicImageViewerAty aty)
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
            aty.busy = true;
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            aty.chromeVisible = true;
            aty.busy = false;
            aty.topBar.setVisibility(View.INVISIBLE);
            // bottomPanel alone is optional. topBar and both shadows must be non-null by the time
            // the animation ends.
            if (null != aty.bottomPanel)
            {
                aty.bottomPanel.setVisibility(View.INVISIBLE);
            }
            aty.topShadow.setVisibility(View.VISIBLE);
            aty.bottomShadow.setVisibility(View.VISIBLE);
        }
    }
