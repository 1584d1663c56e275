/*
 * Tab taps reach selectTab through TabClickListener. A tap on the tab already showing posts a
 * runnable to the main handler and stops; any other tap switches the window, sets currentTabId and
 * lets updateTabBar repaint the selection from it. The me tab depends on AccountManager reporting
 * NORMAL: without it a login dialog opens, or startWoTabTask parks a WoTabTask in pendingAction
 * for onRestart to run after a completed login and drop otherwise. The sidebar group registers
 * itself through onSidebarAttached and reports its moves through onSidebarChanged, and
 * resetSidebar uses that report to choose between opening and closing.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.MyViewPager;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdaren.util.LoginHelper;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;

/**
 * The main tabs inside MainActivity's sidebar container: home (HomeGroupActivity), square
 * (GuangchangCustomActivityGroup), sing (ChanggeActivityGroup) and me (the own space,
 * NewKongJianTabAty with WoStatus 1). Each tab is a window of this group, switched by the tab bar
 * at the bottom; the me tab needs a login. Children hide the tab bar while they show content
 * pushed over it (onWindowCreated) and bring it back (onWindowDestroyed, onWindowPaused).
 */
public class MainActivityGroup extends BasicActivityGroup implements BasicSidebarActivityGroup.SidebarListener {

    /** Window ids of the tabs. The menu key toggles the sidebar only on the home tab (52). */
    static final int TAB_HOME = 52;
    /**
     * These ids double as the window ids passed to setupTabs, switchTab and onChildAttached, so
     * each value must stay unique among the four.
     */
    static final int TAB_SQUARE = 55;
    static final int TAB_SING = 56;
    static final int TAB_ME = 57;

    final String logTag = "MainActivityGroup";

    /**
     * Null until onSidebarAttached runs; resetSidebar and onChildDeselected check for this and do
     * nothing before then.
     */
    private BasicSidebarActivityGroup sidebar;
    /**
     * Hidden by onWindowCreated and shown again by onWindowDestroyed or onWindowPaused.
     */
    private View tabBar;
    private View homeTab;
    private View squareTab;
    private View singTab;
    private View meTab;

    /** The tab the bar shows as selected; a me tab waiting for a login is shown already. */
    int currentTabId = TAB_HOME;
    /** The tab to go back to when the login for the me tab is refused. */
    int previousTabId = TAB_HOME;
    /** Runs once the user has logged in. */
    private Runnable pendingAction;
    /** The state the sidebar is going to, as MyViewGroup reports it: 0 closed. */
    private int sidebarState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout comes first, the base class looks up the container and pager in it.
        setContentView(R.layout.main_activity_group);
        super.onCreate(savedInstanceState);
        // Home is the first window shown, which matches the TAB_HOME starting values of
        // currentTabId and previousTabId.
        setupTabs(new int[] { TAB_HOME, TAB_SQUARE, TAB_SING, TAB_ME }, TAB_HOME);
        // Tabs change by the tab bar only, never by a swipe.
        setSwitchDisabled(true);
        // Paints the initial selection (home) once the tab views are in place.
        updateTabBar();
        new ServiceRequest("AgreementService.aspx", "getwelcomepic", "").execute(new WelcomePageCallback(this, this));
    }

    @Override
    protected void initViews() {
        tabBar = findViewById(R.id.main_tab_bar);
        tabBar.setOnTouchListener(new ConsumeTouchListener(this));
        homeTab = findViewById(R.id.main_tab_home);
        squareTab = findViewById(R.id.main_tab_square);
        singTab = findViewById(R.id.main_tab_sing);
        meTab = findViewById(R.id.main_tab_me);
        // One listener serves all four tab views; TabClickListener tells them apart by view id.
        View.OnClickListener listener = new TabClickListener();
        homeTab.setOnClickListener(listener);
        squareTab.setOnClickListener(listener);
        singTab.setOnClickListener(listener);
        meTab.setOnClickListener(listener);
    }

    @Override
    protected ViewGroup createContainer() {
        return (ViewGroup) findViewById(R.id.main_container);
    }

    @Override
    protected MyViewPager createViewPager() {
        return (MyViewPager) findViewById(R.id.main_viewpager);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A login finished while the user was away runs what waited for it.
        if (AccountManager.getInstance().getState() == AccountManager.AccountState.NORMAL) {
            // takePendingAction clears the field before the action runs, so a later restart cannot
            // run the same action twice.
            Runnable action = takePendingAction();
            if (action != null) {
                action.run();
            }
        } else {
            // The login did not complete: the waiting action is dropped and the bar goes back to
            // the window actually showing, undoing a me tab that was marked selected ahead of the
            // login.
            takePendingAction();
            currentTabId = getCurrentId();
            updateTabBar();
        }
    }

    /** Returns the action waiting for a login and forgets it. */
    final Runnable takePendingAction() {
        Runnable action = pendingAction;
        pendingAction = null;
        return action;
    }

    /** Opens the me tab now if a user is logged in, else after the login. */
    final void startWoTabTask(WoTabTask task) {
        // Any older waiting action is dropped first, so only the latest request runs after a
        // login.
        takePendingAction();
        if (AccountManager.getInstance().getState() == AccountManager.AccountState.NORMAL) {
            task.run();
        } else {
            // Left for onRestart, which runs it only when the account state is NORMAL on return.
            pendingAction = task;
            LoginHelper.gotoLogin(this);
        }
    }

    /** Switches to the me tab, or says so when it is already showing. */
    class WoTabTask implements Runnable {
        final MainActivityGroup activity = MainActivityGroup.this;

        @Override
        public void run() {
            // A me tab already showing is not switched again; ShowSpaceToastRunnable is posted to
            // the main handler instead.
            if (getCurrentId() == TAB_ME) {
                CacheImageUtil.getMainHandler().post(new ShowSpaceToastRunnable(this));
            } else {
                switchTab(TAB_ME);
            }
            // Set on both paths so the bar shows me selected even when no switch was needed.
            currentTabId = TAB_ME;
            updateTabBar();
        }
    }

    private void selectTab(int tabId) {
        switch (tabId) {
        case TAB_HOME:
            // Tapping home or square while it is already showing only posts its runnable and
            // returns, leaving the window and the bar unchanged.
            if (getCurrentId() == TAB_HOME) {
                CacheImageUtil.getMainHandler().post(new ShowHomeToastRunnable(this));
                return;
            }
            break;
        case TAB_SQUARE:
            if (getCurrentId() == TAB_SQUARE) {
                CacheImageUtil.getMainHandler().post(new ShowSquareToastRunnable(this));
                return;
            }
            break;
        case TAB_ME:
            // previousTabId keeps the window to return to if the login is refused; currentTabId
            // and the bar change before the login so me already looks selected while the dialog is
            // up.
            previousTabId = getCurrentId();
            currentTabId = TAB_ME;
            updateTabBar();
            if (AccountManager.getInstance().getState() == AccountManager.AccountState.NORMAL) {
                new WoTabTask().run();
            } else {
                // MainTabListener receives the dialog's outcome; no switch happens on this path
                // until then.
                LoginHelper.createLoginDialog(this, new MainTabListener(this));
            }
            return;
        default:
            break;
        }
        // Reached for the sing tab on every tap, and for home or square only when another window
        // was showing.
        switchTab(tabId);
        currentTabId = tabId;
        updateTabBar();
    }

    /** Shows the sing tab, e.g. when a song is picked elsewhere. */
    public void showSongTab() {
        // Unlike selectTab there is no runnable for a sing tab already showing; it is simply
        // marked again.
        if (getCurrentId() != TAB_SING) {
            switchTab(TAB_SING);
        }
        currentTabId = TAB_SING;
        updateTabBar();
    }

    /** Opens the left sidebar, or closes it when it is open. */
    public void resetSidebar() {
        // Before the sidebar has attached there is nothing to toggle.
        if (sidebar == null) {
            return;
        }
        // sidebarState is the state the sidebar is heading to, as last reported by
        // onSidebarChanged, so a toggle while it moves acts on its target rather than its starting
        // state.
        if (sidebarState != 0) {
            sidebar.closeSidebar();
        } else {
            sidebar.openSidebar();
        }
    }

    public BasicSidebarActivityGroup getSidebar() {
        return sidebar;
    }

    private void updateTabBar() {
        // Each tab is selected only when its id equals currentTabId, so at most one shows as
        // selected; an id outside the four would clear all of them.
        homeTab.setSelected(currentTabId == TAB_HOME);
        squareTab.setSelected(currentTabId == TAB_SQUARE);
        singTab.setSelected(currentTabId == TAB_SING);
        meTab.setSelected(currentTabId == TAB_ME);
    }

    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Maps each tab view's id to its window id; clicks from any other view are ignored.
            switch (v.getId()) {
            case R.id.main_tab_home:
                selectTab(TAB_HOME);
                break;
            case R.id.main_tab_square:
                selectTab(TAB_SQUARE);
                break;
            case R.id.main_tab_sing:
                selectTab(TAB_SING);
                break;
            case R.id.main_tab_me:
                selectTab(TAB_ME);
                break;
            default:
                break;
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves every touch unconsumed.
        return false;
    }

    // ---- the sidebar ---------------------------------------------------------------------------

    @Override
    public void onSidebarAttached(BasicSidebarActivityGroup group) {
        sidebar = group;
    }

    /** what is the sidebar's state and arg1 the state it is going to. */
    @Override
    public void onSidebarChanged(int what, int arg1, int arg2) {
        // Only arg1 is kept; what and arg2 are ignored.
        sidebarState = arg1;
    }

    // ---- children ------------------------------------------------------------------------------

    @Override
    public void onChildAttached(int childId) {
        switch (childId) {
        case TAB_HOME:
            // Each tab gets its activity when its window attaches; the second argument runs 1 to 4
            // in tab order, and only the me tab passes extras.
            showActivity(childId, 1, HomeGroupActivity.class, null);
            break;
        case TAB_SQUARE:
            showActivity(childId, 2, GuangchangCustomActivityGroup.class, null);
            break;
        case TAB_SING:
            showActivity(childId, 3, ChanggeActivityGroup.class, null);
            break;
        case TAB_ME: {
            Bundle extras = new Bundle();
            extras.putInt("WoStatus", 1);
            showActivity(childId, 4, NewKongJianTabAty.class, extras);
            break;
        }
        default:
            break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onChildDeselected(int childId) {
        if (sidebar != null) {
            // The left sidebar is enabled when the id passed is TAB_HOME and disabled for any
            // other id.
            sidebar.setLeftSidebarEnable(childId == TAB_HOME);
        }
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    /** A child shows content over the tab bar: the bar hides. */
    @Override
    public void onWindowCreated(int id) {
        tabBar.setVisibility(View.GONE);
    }

    @Override
    public void onWindowDestroyed(int id) {
        // Both destroying and pausing a child window bring the bar back, so it does not stay
        // hidden after the child's overlay goes away.
        tabBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onWindowPaused(int id) {
        tabBar.setVisibility(View.VISIBLE);
    }
}
