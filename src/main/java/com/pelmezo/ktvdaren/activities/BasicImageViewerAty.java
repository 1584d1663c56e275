/*
 * Base for a full-screen image viewer screen. onCreate drops the title bar, inflates the viewer
 * layout, binds its views and four slide animations, attaches listeners to the back button and to
 * two of the animations, and then hands over to setupContent in the subclass. showChrome and
 * hideChrome animate the top bar and, in view mode 1, the bottom panel; each runs only when the
 * chromeVisible, touchLocked and busy flags allow it. Subclasses supply the view mode and the
 * content.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;

public abstract class BasicImageViewerAty extends Activity {

    protected ImageButton backButton;
    public TextView titleView;
    protected LinearLayout topBar;
    protected LinearLayout bottomPanel;
    protected ImageView topShadow;
    protected ImageView bottomShadow;
    protected Animation slideUpIn;
    protected Animation slideUpOut;
    protected Animation slideDownIn;
    protected Animation slideDownOut;

    protected ViewPager viewPager = null;

    /**
     * showChrome acts only while this is true and hideChrome only while it is false; neither
     * method changes it.
     */
    protected boolean chromeVisible = false;
    /**
     * Setting either this flag or busy blocks both showChrome and hideChrome.
     */
    protected boolean touchLocked = false;
    protected boolean busy = false;

    private int savedPosition = 0;
    private int currentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.basic_image_viewer_aty);

        // Order matters: the listeners need the views and animations bound first, and setupContent
        // can then use all of them.
        bindViews();
        bindListeners();
        setupContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    /**
     * Mode 1 shows the bottom panel along with the top bar; any other value leaves the panel
     * hidden and shows the bottom shadow instead.
     */
    protected abstract int getViewMode();

    private void bindViews() {
        backButton = (ImageButton) findViewById(R.id.btn_goback);
        titleView = (TextView) findViewById(R.id.tv_image_viewer_title);
        topBar = (LinearLayout) findViewById(R.id.new_photoalbum_top_bar);
        bottomPanel = (LinearLayout) findViewById(R.id.new_photoalbum_set);
        topShadow = (ImageView) findViewById(R.id.img_top_shadow);
        bottomShadow = (ImageView) findViewById(R.id.img_bottom_shadow);
        viewPager = (ViewPager) findViewById(R.id.more_viewPager);
        slideUpIn = AnimationUtils.loadAnimation(this, R.anim.trans_up_in);
        slideUpOut = AnimationUtils.loadAnimation(this, R.anim.trans_up_out);
        slideDownIn = AnimationUtils.loadAnimation(this, R.anim.trans_down_in);
        slideDownOut = AnimationUtils.loadAnimation(this, R.anim.trans_down_out);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new ImageViewerCloseListener(this));
        slideDownIn.setAnimationListener(new ViewerFadeInListener(this));
        slideUpOut.setAnimationListener(new ViewerFadeOutListener(this));
    }

    /**
     * Hides the top shadow, shows the top bar and slides it in; clearAnimation first stops any
     * slide still running so that the new one starts from the beginning.
     */
    protected void showChrome() {
        if (chromeVisible && !touchLocked && !busy) {
            topShadow.setVisibility(View.INVISIBLE);
            topBar.setVisibility(View.VISIBLE);
            topBar.clearAnimation();
            topBar.startAnimation(slideDownIn);

            if (getViewMode() == 1) {
                bottomShadow.setVisibility(View.INVISIBLE);
                // findViewById gives null if the layout lacks this panel, so every use checks for
                // it.
                if (bottomPanel != null) {
                    bottomPanel.setVisibility(View.VISIBLE);
                    bottomPanel.clearAnimation();
                    bottomPanel.startAnimation(slideUpIn);
                }
            } else {
                bottomShadow.setVisibility(View.VISIBLE);
                if (bottomPanel != null) {
                    bottomPanel.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Only starts the slide-out animations and leaves the bars' visibility as it is; outside mode
     * 1, only the top bar animates.
     */
    protected void hideChrome() {
        if (!chromeVisible && !touchLocked && !busy) {
            topBar.clearAnimation();
            topBar.startAnimation(slideUpOut);
            if (getViewMode() == 1) {
                if (bottomPanel != null) {
                    bottomPanel.clearAnimation();
                    bottomPanel.startAnimation(slideDownOut);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the pager and both bars of their child views and stops their animations; the null
        // checks cover a destroy that happens before the views are bound.
        if (viewPager != null) {
            viewPager.removeAllViews();
        }

        if (topBar != null) {
            topBar.clearAnimation();
            topBar.removeAllViews();
        }

        if (bottomPanel != null) {
            bottomPanel.clearAnimation();
            bottomPanel.removeAllViews();
        }

    }

    protected abstract void setupContent();

    /**
     * Empty hook that subclasses may override.
     */
    protected void onChromeReady() {
    }

    /**
     * Plain storage for the subclass's paging; nothing in this class reads these values.
     */
    protected void setCurrentPosition(int pos) {
        currentPosition = pos;
    }

    protected int getCurrentPosition() {
        return currentPosition;
    }

    protected void setSavedPosition(int pos) {
        savedPosition = pos;
    }

    protected int getSavedPosition() {
        return savedPosition;
    }
}
