/*
 * Hosts the three Sing tabs in a pager and keeps the tab buttons, the sliding pointer and the
 * collapsible top menu bar in step with the page shown. While super.onCreate runs, the base group
 * calls initViews, createViewPager and createContainer. It then calls onChildAttached to push each
 * window's activity. Tab taps go out through switchTab, and selection changes come back through
 * onChildDeselected. Child scroll events arrive as onWindowCreated and onWindowDestroyed; they
 * hide or show the menu bar and are passed up to a parent group when there is one.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.BasicTopMenubar;
import com.pelmezo.ktvdaren.model.MyViewPager;
import com.pelmezo.ktvdaren.model.SlidingPointer;

/**
 * The Sing tab group: window 7 picks a song (点歌), window 8 lists the queued accompaniments (已点)
 * and window 9 the recordings (已录). Opened on its own (with "targetStr"), it shows a back button
 * and that title, and hands "target", "targetStr", "preSearchText" and
 * "isPreDownloadAccompanyMode" on to the song-pick window.
 */
public class ChanggeActivityGroup extends BasicActivityGroup implements View.OnClickListener {

    /**
     * Parallel arrays: the tab at index i shows window WINDOW_IDS[i], and its activity is pushed
     * with ACTIVITY_IDS[i]. tabButtons follows the same order, so all three arrays must keep the
     * same length and order.
     */
    private static final int[] WINDOW_IDS = { 7, 8, 9 };
    private static final int[] ACTIVITY_IDS = { 4, 5, 6 };

    private Button[] tabButtons;
    SlidingPointer slidingPointer;
    private BasicTopMenubar topMenubar;
    private MyViewPager viewPager;
    private Bundle pickExtras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout comes first: the base class looks up the pager through createViewPager.
        setContentView(R.layout.changge_activity_group);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        pickExtras = new Bundle();
        // target and the pre-download flag are always present, with 0 and false when the caller
        // sent none. targetStr and preSearchText are copied only when given, so the song-pick
        // window can tell when they are absent.
        pickExtras.putInt("target", intent.getIntExtra("target", 0));
        String targetStr = intent.getStringExtra("targetStr");
        if (targetStr != null) {
            pickExtras.putString("targetStr", targetStr);
        }
        if (intent.getStringExtra("preSearchText") != null) {
            pickExtras.putString("preSearchText", intent.getStringExtra("preSearchText"));
        }
        pickExtras.putBoolean("isPreDownloadAccompanyMode",
                intent.getBooleanExtra("isPreDownloadAccompanyMode", false));

        ImageButton backButton = (ImageButton) findViewById(R.id.changge_menubar_back);
        TextView titleText = (TextView) findViewById(R.id.changge_menubar_title);
        // Started on its own the group can be left with the back button; as a tab of the main
        // group it has no back button.
        if (targetStr != null) {
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new BackClickListener(this));
            titleText.setText(targetStr);
        } else {
            backButton.setVisibility(View.GONE);
        }

        // topMenubar is assigned only in initViews, so this line relies on super.onCreate having
        // already run it.
        topMenubar.setOnMenuBarPositionListener(new VisibilityListener(this));
        setupTabs(WINDOW_IDS, WINDOW_IDS[0]);
        // Starts on window 7 without animating the pointer, since nothing has been shown yet.
        selectTabView(WINDOW_IDS[0], false);
    }

    @Override
    protected void initViews() {
        topMenubar = (BasicTopMenubar) findViewById(R.id.changge_menubar);
        slidingPointer = (SlidingPointer) findViewById(R.id.changge_topbar_slidingpointer);
        tabButtons = new Button[] { (Button) findViewById(R.id.changge_tab_diange),
                (Button) findViewById(R.id.changge_tab_yidian),
                (Button) findViewById(R.id.changge_tab_yilu) };
        for (Button tab : tabButtons) {
            tab.setOnClickListener(this);
        }
        // Splits the pointer into one slot per window, three here.
        slidingPointer.setPointedCount(WINDOW_IDS.length);
    }

    @Override
    protected MyViewPager createViewPager() {
        // Looked up once and cached, so repeated calls from the base group return the same pager.
        if (viewPager == null) {
            viewPager = (MyViewPager) findViewById(R.id.changge_viewpager);
        }
        return viewPager;
    }

    @Override
    protected ViewGroup createContainer() {
        return (ViewGroup) findViewById(R.id.changge_container);
    }

    @Override
    public void onClick(View v) {
        // Maps a tapped button to the window at the same index; for example, the third button
        // switches to window 9. Clicks from any other view fall through and do nothing.
        for (int i = 0; i < tabButtons.length; i++) {
            if (v == tabButtons[i]) {
                switchTab(WINDOW_IDS[i]);
                return;
            }
        }
    }

    /**
     * Linear search over the three ids. It returns -1 for an id this group does not own, and
     * callers treat that as nothing to do.
     */
    private int indexOfWindow(int windowId) {
        for (int i = 0; i < WINDOW_IDS.length; i++) {
            if (WINDOW_IDS[i] == windowId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Colours the chosen tab as selected and the other two as normal, then moves the pointer. For
     * example, window 8 gives index 1, so the middle button is highlighted and the pointer sits on
     * slot 1.
     */
    private void selectTabView(int windowId, boolean animate) {
        int index = indexOfWindow(windowId);
        if (index < 0) {
            return;
        }
        for (int i = 0; i < tabButtons.length; i++) {
            tabButtons[i].setTextColor(getResources().getColor(
                    i == index ? R.color.menubar_sub_tab_txt_selected : R.color.menubar_sub_tab_txt));
        }
        slidingPointer.selectIndex(index, animate);
    }

    @Override
    public void onChildAttached(int windowId) {
        int index = indexOfWindow(windowId);
        if (index < 0) {
            return;
        }
        // Only the song-pick window gets the picking extras.
        Bundle extras = windowId == WINDOW_IDS[0] ? new Bundle(pickExtras) : null;
        Class<?> cls = windowId == WINDOW_IDS[0] ? DiangeTabActivityStyle2.class
                : windowId == WINDOW_IDS[1] ? YidianTabActivity.class : NewLuyinTabActivity.class;
        // Example: window 8 gives index 1, activity id 5, YidianTabActivity and no extras.
        pushActivity(windowId, ACTIVITY_IDS[index], cls, extras);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // 1: a swipe starts, so the menu bar comes back as when a child scrolls up.
        if (state == 1) {
            onWindowDestroyed(getCurrentChildId());
        }
    }

    @Override
    public void onChildDeselected(int windowId) {
        // The pointer animates only when the window differs from the one getCurrentId reports;
        // otherwise it jumps straight there.
        selectTabView(windowId, windowId != getCurrentId());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /** A child of the current window pushed its content up: the menu bar slides away. */
    @Override
    public void onWindowCreated(int activityId) {
        // Events from any child other than the one currently shown are ignored, so a background
        // page scrolling cannot hide the bar.
        if (activityId == getCurrentChildId()) {
            topMenubar.hideMenubar();
            if (getParentGroup() != null) {
                // Forwarded so an enclosing group receives the same event.
                getParentGroup().onWindowCreated(activityId);
            }
        }
    }

    @Override
    public synchronized void onWindowDestroyed(int activityId) {
        if (activityId == getCurrentChildId()) {
            // Mirror of onWindowCreated: shows the bar again and tells the parent. A swipe start
            // also reaches this path through onPageScrollStateChanged.
            topMenubar.showMenubar();
            if (getParentGroup() != null) {
                getParentGroup().onWindowDestroyed(activityId);
            }
        }
    }

    @Override
    public void onWindowPaused(int activityId) {
        // Unlike the two methods above, this reacts to any child, not only the current one.
        topMenubar.showMenubarDirectly();
        if (getParentGroup() != null) {
            getParentGroup().onWindowPaused(activityId);
        }
    }

    /** The group counts as active while its menu bar is hidden. */
    @Override
    public boolean isGroupActive() {
        // False before initViews has set the bar.
        return topMenubar != null && topMenubar.isHiddenNow();
    }

    @Override
    public void setChangeListener(AbstractActivityGroup.ActivityChangeListener listener) {
        if (topMenubar != null) {
            // Uses the same setter that onCreate used for VisibilityListener.
            topMenubar.setOnMenuBarPositionListener(listener);
        }
    }

    /** Where the menu bar's lower edge is, for a child that lays out its own search box. */
    public int getMenuBarPosition(float offsetY) {
        // Returns 0 until the bar exists.
        return topMenubar != null ? topMenubar.getMenubarOffset(offsetY) : 0;
    }

    public void setMenuBarVisibility(int visibility) {
        if (topMenubar != null) {
            topMenubar.setVisibility(visibility);
        }
    }
}
