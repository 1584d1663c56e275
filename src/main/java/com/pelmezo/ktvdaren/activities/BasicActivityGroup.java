/*
 * Hosts a set of tabs as pages of a view pager, where each tab has its own stack of activities
 * from the base class and each page shows the decor view of that stack's top activity. setupTabs
 * must run first: it maps each tab id to a pager position in tabIndexes, creates the pager and
 * loads the pages; until then tabIndexes and the pager are null. The activities list holds the top
 * activity of each tab in ascending tab-id order, and the default adapter shares that list, so
 * refreshActivities updates the page data in place. The adapter, reloadActivities and
 * resumeChildWithId move ItemController selection states between 0, 1 and 2 as pages are attached
 * and detached. The page listener passes scroll and selection events on to the abstract hooks as
 * tab ids.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.model.ItemController;
import com.pelmezo.ktvdaren.model.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public abstract class BasicActivityGroup extends AbstractActivityGroup {

    private static final String TAG = BasicActivityGroup.class.getSimpleName();

    private List<Activity> activities;

    private MyViewPager viewPager;
    /**
     * Maps each tab id to its pager position. SparseIntArray keeps its keys sorted, so keyAt(i)
     * walks the tabs in ascending id order, and get returns 0 for an unknown id.
     */
    private SparseIntArray tabIndexes;
    /**
     * True only while reloadActivities swaps the adapter; during that time destroyItem skips its
     * selection reset.
     */
    private boolean reloading = false;
    ChildPagerAdapter pagerAdapter;
    /**
     * Ids of tabs whose page instantiateItem has created and destroyItem has not yet removed; each
     * id appears at most once.
     */
    private List<Integer> detachedIds;
    /**
     * Snapshot of detachedIds taken at the start of a reload and compared afterwards with the ids
     * recorded by the new adapter.
     */
    private List<Integer> savedDetachedIds;
    private boolean pendingSwitch = false;
    /**
     * Set only inside switchTab while it lifts a switch lock that was on, so the lock can be put
     * back after the move.
     */
    private boolean switchLocked = false;
    /**
     * Tab id of the selected page, set by setupTabs and onPageSelected; switchTab relies on the
     * page listener to update it.
     */
    private int currentId = 0;
    private int tabCount = 0;

    public BasicActivityGroup() {
        super(false);
    }

    @Override
    protected void initViews() {

    }

    /**
     * Positions follow the order of tabIds: for tabIds {7, 3, 9} and currentID 3, tabIndexes maps
     * 7→0, 3→1, 9→2 and currentIndex becomes 1. Entries from earlier calls are not cleared, and a
     * null tabIds leaves tabCount as it was.
     */
    protected void setupTabs(int[] tabIds, int currentID) {
        if (tabIndexes == null) {
            tabIndexes = new SparseIntArray();
        }
        // Stays -1 when currentID is not among tabIds; onChildAttached is then not called before
        // the first load.
        int currentIndex = -1;

        if (tabIds != null) {
            tabCount = tabIds.length;
            for (int i = 0; i < tabCount; ++i) {

                tabIndexes.put(tabIds[i], i);

                if (tabIds[i] == currentID) {
                    currentIndex = i;
                }
            }
        }
        for (int i = 0; i < tabCount; i++) {
        }
        viewPager = createViewPager();
        refreshActivities();

        if (viewPager != null) {

            if (currentIndex != -1) {
                // Lets the subclass attach the current tab before the adapter is built; the list
                // is rebuilt straight away to pick up any change to that tab's stack.
                onChildAttached(currentID);
                refreshActivities();
            }
            reloadActivities();
            currentId = currentID;

            Log.d(TAG, "curID = " + currentID + "   value = " + tabIndexes.get(currentID));

            viewPager.setOnPageChangeListener(new PageChangeListener());
            // Page margin in pixels is 20 × density / 1.5, so density 1.5 gives 20 px and density
            // 3.0 gives 40 px; the cast truncates.
            viewPager.setPageMargin((int) (20 * this.getResources().getDisplayMetrics().density / 1.5f));
            // get returns 0 when currentID is not a tab, so in that case the pager opens on the
            // first page.
            viewPager.setCurrentItem(tabIndexes.get(currentID));
            setCurrentKey(currentID);
            if (getTopActivity(tabIndexes == null ? -1 : currentID) instanceof BasicActivity) {
                ((BasicActivity) getTopActivity(tabIndexes == null ? -1 : currentID)).onWindowSelected();
            }
        }
    }

    /**
     * Builds one slot per tab in ascending id order, holding the top of that tab's stack or null
     * when the tab has no stack; for ids {3, 7, 9} with only tab 7 stacked, the list is [null,
     * top7, null]. The list object is reused rather than replaced because the default adapter
     * holds the same reference. Needs tabIndexes from setupTabs.
     */
    protected void refreshActivities() {
        if (activities == null) {
            activities = new ArrayList<Activity>();
        } else {
            activities.clear();
        }

        for (int i = 0; i < tabIndexes.size(); ++i) {
            if (activityStacks != null && activityStacks.get(tabIndexes.keyAt(i)) != null) {
                activities.add(activityStacks.get(tabIndexes.keyAt(i)).lastElement());
            } else {
                activities.add(null);
            }
        }
    }

    /**
     * Moves the pager even when switching is disabled by lifting the pager's lock around
     * setCurrentItem and restoring it afterwards. An unknown id moves the pager to position 0.
     */
    public void switchTab(int id) {
        if (isSwitchDisabled()) {
            switchLocked = true;
            setSwitchDisabled(false);
        }
        viewPager.setCurrentItem(tabIndexes.get(id));
        setCurrentKey(id);
        // The activities list is indexed by the key's rank, not by its pager position, hence
        // indexOfKey.
        if (activities.get(tabIndexes.indexOfKey(id)) != null)
            activities.get(tabIndexes.indexOfKey(id)).getWindow().getDecorView().setFocusable(false);
        if (switchLocked) {
            setSwitchDisabled(true);
            switchLocked = false;
        }
    }

    @Override
    void startActivityInWindow(int windowId, int flags, Class<?> cls, Bundle extras) {
        pushActivity(windowId, flags, cls, extras);
        reloadActivities();
    }

    /**
     * Does nothing until setupTabs has created the pager.
     */
    public void reloadActivities() {
        if (viewPager != null) {
            Log.d(TAG, "reLoadActivity begin !");
            reloading = true;
            // detachedIds is nulled so that instantiateItem calls on the new adapter record ids
            // from scratch; the old list is kept for comparison.
            savedDetachedIds = detachedIds;
            detachedIds = null;
            refreshActivities();
            pagerAdapter = createAdapter(activities);
            if (pagerAdapter != null)
                viewPager.setAdapter(pagerAdapter);
            boolean hasBeenReload;
            // For each tab that had a page before the reload but has not been recreated since,
            // stack items in state 0 or 2 move to state 1 with a change notice. This is the same
            // reset destroyItem does outside a reload. For example, saved [3, 7] and new [7]
            // resets only tab 3.
            if (savedDetachedIds != null)
                for (int i = 0; i < savedDetachedIds.size(); i++) {
                    hasBeenReload = false;
                    if (detachedIds != null && detachedIds.size() > 0) {
                        for (int k = 0; k < detachedIds.size(); k++) {
                            if (savedDetachedIds.get(i).intValue() == detachedIds.get(k).intValue()) {
                                hasBeenReload = true;
                                break;
                            }
                        }
                    }
                    if (!hasBeenReload && activityStacks.get(savedDetachedIds.get(i)) != null) {
                        // Ids in savedDetachedIds were added by instantiateItem, which records a
                        // tab even when it has no stack; such tabs are skipped.
                        for (int k = 0; k < activityStacks.get(savedDetachedIds.get(i)).size(); k++) {
                            Activity activity = activityStacks.get(savedDetachedIds.get(i)).get(k);
                            if (activity != null && activity instanceof ItemController
                                    && (((ItemController) activity).getSelectedIndex() == 0 || ((ItemController) activity).getSelectedIndex() == 2)) {
                                ((ItemController) activity).setSelectedIndex(1);
                                ((ItemController) activity).notifySelectionChanged();
                            }
                        }
                    }
                }
            // Cleared only after the loop, so destroyItem resets states again when a page is
            // removed normally.
            reloading = false;
        }
    }

    public int getCurrentId() {
        return currentId;
    }

    /** The tab (window) shown now; the same id as getCurrentId. */
    public int getCurrentTab() {
        return currentId;
    }

    /** The top activity of the given tab (window). */
    public Activity getTabActivity(int tabId) {
        return getTopActivity(tabId);
    }

    public void setCurrentTab(int tabId) {
        switchTab(tabId);
    }

    public void switchToTab(int tabId) {
        switchTab(tabId);
    }

    /**
     * Returns the activity id of the current tab's top activity, whether it is a BasicActivity or
     * a nested group, or -1 when there is no top or it is of another type.
     */
    public int getCurrentChildId() {
        return getTopActivity(currentId) != null && getTopActivity(currentId) instanceof BasicActivityGroup ? ((BasicActivityGroup) getTopActivity(currentId)).getActivityId()
                : getTopActivity(currentId) != null && getTopActivity(currentId) instanceof BasicActivity ? ((BasicActivity) getTopActivity(currentId)).getActivityId() : -1;
    }

    /**
     * True when any page view now in the pager carries the tag; the loop keeps scanning after a
     * match.
     */
    public boolean hasChildWithTag(int tag) {
        boolean hasFound = false;
        if (viewPager != null)
            for (int i = 0; i < viewPager.getChildCount(); i++) {
                // instantiateItem sets a tag only when the activity id is non-negative; a child
                // without a tag does not match.
                if (Integer.valueOf(tag).equals(viewPager.getChildAt(i).getTag()))
                    hasFound = true;
            }
        return hasFound;
    }

    /**
     * Finds the tab whose stack holds an activity with this id; if several tabs match, the last in
     * ascending id order wins. The check then uses the id of that tab's top activity, which may
     * differ from the one searched for. Only when that top's page is in the pager are stack items
     * in state 1 moved to 2 and cleared, and only then is true returned.
     */
    public boolean resumeChildWithId(int id) {
        int key = -1;
        int acID = -1;
        boolean isResumed = false;

        //找到id对应的key
        for (int i = 0; i < tabIndexes.size(); ++i) {
            if (activityStacks != null && activityStacks.get(tabIndexes.keyAt(i)) != null) {
                for (int j = 0; j < activityStacks.get(tabIndexes.keyAt(i)).size(); ++j) {
                    Activity activity = activityStacks.get(tabIndexes.keyAt(i)).get(j);
                    if (activity != null) {
                        key = (activity instanceof BasicActivity) && ((BasicActivity) activity).getActivityId() == id ? tabIndexes.keyAt(i) : key;
                        key = (activity instanceof BasicActivityGroup) && ((BasicActivityGroup) activity).getActivityId() == id ? tabIndexes.keyAt(i) : key;
                    }
                }
            }
        }
        // key stays -1 when no stack holds an activity with this id.
        if (key >= 0) {
            Activity act = activityStacks.get(key).lastElement();
            acID = act instanceof BasicActivity ? ((BasicActivity) act).getActivityId() : acID;
            acID = act instanceof BasicActivityGroup ? ((BasicActivityGroup) act).getActivityId() : acID;
            if (acID >= 0 && hasChildWithTag(acID)) {
                for (int i = 0; i < activityStacks.get(key).size(); i++) {
                    Activity activity = activityStacks.get(key).get(i);
                    if (activity instanceof ItemController && ((ItemController) activity).getSelectedIndex() == 1) {
                        ((ItemController) activity).setSelectedIndex(2);
                        ((ItemController) activity).clearSelection();
                    }
                }
                isResumed = true;
            }
        }
        return isResumed;
    }

    /**
     * Factory for the pager adapter; an override that returns null makes reloadActivities keep the
     * current adapter.
     */
    public ChildPagerAdapter createAdapter(List<Activity> list) {
        return new ChildPagerAdapter(list);
    }

    //implemented methods pattern

    public boolean isSwitchDisabled() {
        // Returns true when the pager has switching disabled, and false
        // when there is no pager.
        return viewPager != null ? viewPager.getDisableSwitchTab() : false;
    }

    public void setSwitchDisabled(boolean switchDisabled) {
        if (viewPager != null)
            viewPager.setDisableSwitchTab(switchDisabled);
    }

    //abstract methods pattern

    protected abstract MyViewPager createViewPager();

    /**
     * Called with a tab id before that tab's page is built, both from setupTabs and from
     * instantiateItem.
     */
    public abstract void onChildAttached(int childId);

    public abstract void onPageScrollStateChanged(int state);

    /**
     * Called from onPageSelected with the id of the tab at the newly selected position, before the
     * old tab's top gets onWindowDeselected.
     */
    public abstract void onChildDeselected(int childId);

    /**
     * Receives the tab id of the page being scrolled, not its position.
     */
    public abstract void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    @Override
    protected ViewGroup createContainer() {
        return null;
    }

    @Override
    public void onWindowCreated(int id) {

    }

    @Override
    public void onWindowPaused(int id) {

    }

    @Override
    public void onWindowDestroyed(int id) {

    }

    @Override
    public void clearSelection() {
        super.clearSelection();
    }

    @Override
    public void notifySelectionChanged() {
        super.notifySelectionChanged();
    }

    @Override
    public void setChangeListener(ActivityChangeListener listener) {

    }

    @Override
    public boolean isGroupActive() {
        return false;
    }

    //view pager

    public class ChildPagerAdapter extends PagerAdapter {


        /**
         * With the default createAdapter this is the outer activities list itself, so
         * refreshActivities changes it in place; a null list becomes empty, which gives zero
         * pages.
         */
        private List<Activity> pageActivities;


        public ChildPagerAdapter(List<Activity> activities) {
            if (activities != null) {
                this.pageActivities = activities;
            } else {
                this.pageActivities = new ArrayList<Activity>();
            }
        }

        public void onActivityAttached(Activity childActivity) {

        }

        @Override
        public int getCount() {
            return pageActivities.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Page keys are the decor views that instantiateItem returns, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public void restoreState(Parcelable parcel, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        /**
         * Finds the tab rank whose pager position matches, using rank 0 when none does. It records
         * the tab id in detachedIds once, lets the subclass attach the tab, then rebuilds the list
         * so that a new top is used. When the slot is null, no view is added and null is returned.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            int index = 0;
            for (int i = 0; i < tabIndexes.size(); ++i) {
                if (tabIndexes.valueAt(i) == position) {
                    index = i;
                    break;
                }
            }
            boolean hasDetachedInArray = false;

            if (detachedIds == null)
                detachedIds = new ArrayList<Integer>();
            for (int i = 0; i < detachedIds.size(); ++i) {
                if (detachedIds.get(i).equals(tabIndexes.keyAt(index))) {
                    hasDetachedInArray = true;
                    break;
                }
            }
            if (!hasDetachedInArray)
                detachedIds.add(new Integer(tabIndexes.keyAt(index)));

            if (index >= 0 && index < pageActivities.size()) {

                onChildAttached(tabIndexes.keyAt(index));
                refreshActivities();
                Activity activity = pageActivities.get(index);

                if (pageActivities.get(index) != null) {
                    activity = pageActivities.get(index);


                    View child = activity.getWindow().getDecorView();
                    int carouselId = activity != null && activity instanceof BasicActivityGroup ? ((BasicActivityGroup) activity).getActivityId()
                            : (activity != null && activity instanceof BasicActivity ? ((BasicActivity) activity).getActivityId() : -1);
                    // Only pages of activities with a non-negative id get a tag, which
                    // hasChildWithTag looks for. Tagged pages also move their tab's stack items
                    // from state 1 to 2 and clear their selection, the reverse of destroyItem.
                    if (carouselId >= 0) {
                        child.setTag(carouselId);
                        for (int i = 0; i < activityStacks.get(tabIndexes.keyAt(index)).size(); i++) {
                            Activity stackedActivity = activityStacks.get(tabIndexes.keyAt(index)).get(i);
                            if (stackedActivity != null && stackedActivity instanceof ItemController
                                    && ((ItemController) stackedActivity).getSelectedIndex() == 1) {
                                ((ItemController) stackedActivity).setSelectedIndex(2);
                                ((ItemController) stackedActivity).clearSelection();
                            }
                        }
                    }

                    // showActivity left the decor in the window container; a view has one parent.
                    if (child.getParent() instanceof ViewGroup) ((ViewGroup) child.getParent()).removeView(child);
                    ((MyViewPager) container).addView(child, 0, new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.FILL_PARENT, android.widget.LinearLayout.LayoutParams.FILL_PARENT));


                    onActivityAttached(activity);

                    return child;
                }
            }
            return null;

        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells ViewPager that every page is gone on a data change, so each page
            // is destroyed and rebuilt.
            return POSITION_NONE;
        }

        @Override
        public void startUpdate(View container) {

        }

        @Override
        public void finishUpdate(View container) {

        }

        /**
         * Maps the position to a tab rank the same way instantiateItem does, drops the tab id from
         * detachedIds, and removes the top activity's decor view from the pager. Outside a reload,
         * stack items in state 0 or 2 are set to 1 with a change notice; during a reload,
         * reloadActivities does this for tabs that were not rebuilt.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {

            int index = 0;
            for (int i = 0; i < tabIndexes.size(); ++i) {
                if (tabIndexes.valueAt(i) == position) {
                    index = i;
                    break;
                }
            }
            if (detachedIds != null && detachedIds.size() > 0) {
                for (int i = 0; i < detachedIds.size(); i++) {
                    // The Integer is unboxed for the comparison, so ids are matched by value.
                    if (detachedIds.get(i) == tabIndexes.keyAt(index)) {
                        detachedIds.remove(i);
                        break;
                    }
                }
                for (int i = 0; i < detachedIds.size(); i++) {
                    Log.d(TAG, "窗口移除   " + detachedIds.get(i));
                }
            }

            if (index >= 0 && index < pageActivities.size()) {

                Activity activity = pageActivities.get(index);
                if (activity != null) {
                    Log.d(TAG, ".........removeview = " + activity.getClass().getName());
                    ((MyViewPager) container).removeView(activity.getWindow().getDecorView());

                    //look for the itme selected, and set it unselected
                    if (!reloading) {
                        for (int i = 0; i < activityStacks.get(tabIndexes.keyAt(index)).size(); i++) {
                            Activity stackedActivity = activityStacks.get(tabIndexes.keyAt(index)).get(i);
                            if (stackedActivity != null && stackedActivity instanceof ItemController
                                    && (((ItemController) stackedActivity).getSelectedIndex() == 0 || ((ItemController) stackedActivity).getSelectedIndex() == 2)) {
                                ((ItemController) stackedActivity).setSelectedIndex(1);
                                ((ItemController) stackedActivity).notifySelectionChanged();
                            }
                        }
                    }
                }
            }

        }


    }

    /**
     * Turns pager positions back into tab ids through the rank whose value equals the position,
     * using rank 0 when none matches.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            int index = 0;
            for (int i = 0; i < tabIndexes.size(); ++i) {
                if (tabIndexes.valueAt(i) == position) {
                    index = i;
                    break;
                }
            }
            BasicActivityGroup.this.onPageScrolled(tabIndexes == null ? null : tabIndexes.keyAt(index),
                    positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            BasicActivityGroup.this.onPageScrollStateChanged(state);
        }

        @Override
        public void onPageSelected(int position) {

            int index = 0;
            for (int i = 0; i < tabIndexes.size(); ++i) {
                if (tabIndexes.valueAt(i) == position) {
                    index = i;
                    break;
                }
            }
            BasicActivityGroup.this.onChildDeselected(tabIndexes == null ? null : tabIndexes.keyAt(index));
            // currentId still names the previous tab here, so the old top is deselected before
            // currentId moves to the new tab and the new top is selected.
            if (getTopActivity(currentId) instanceof BasicActivity) {
                ((BasicActivity) getTopActivity(currentId)).onWindowDeselected();
            }
            currentId = tabIndexes == null ? -1 : tabIndexes.keyAt(index);
            if (getTopActivity(tabIndexes == null ? -1 : tabIndexes.keyAt(index)) instanceof BasicActivity) {
                ((BasicActivity) getTopActivity(tabIndexes == null ? -1 : tabIndexes.keyAt(index))).onWindowSelected();
            }
            setCurrentKey(tabIndexes.keyAt(index));

        }

    }
}
