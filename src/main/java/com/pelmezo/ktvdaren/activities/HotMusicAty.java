/*
 * Shows a two-tab chart screen: a TabLayout with the TAB_TITLES titles and one fragment per tab,
 * where a tab click shows the fragment at the same index and hides the others. Stack push, pop and
 * clear are reported to the parent group with the fixed window id 10. View tree bitmaps are
 * recycled when the selection changes and restored when the selection is cleared.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.TabLayout;
import com.pelmezo.ktvdaren.util.BitmapViewHelper;

import java.util.ArrayList;
import java.util.List;

public class HotMusicAty extends BasicActivity implements TabLayout.OnItemClickListener {
    public static final String TAG = HotMusicAty.class.getSimpleName();
    public static final String TAB_TITLES[] = new String[]{"火箭榜", "周榜"};

    private TabLayout tabLayout;
    private List<ToastFragment> fragments = new ArrayList<ToastFragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to come before setContentView, or the framework throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.hot_music_aty);

        initTabs();
    }

    private void showFragment(int index) {
        // The index is used directly, so it must be below the fragment count. A fragment is added
        // to the container the first time it is shown, and all the others are hidden in the same
        // transaction.
        Fragment f = fragments.get(index);
        if (f != null) {
            android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!f.isAdded()) {
                transaction.add(R.id.hot_music_root_container, f);
            }
            transaction.show(f);
            for (Fragment fragment : fragments) {
                if (fragment != f) {
                    transaction.hide(fragment);
                }
            }
            transaction.commit();
        }
    }

    /**
     * 初始化标签栏和各个标签对应的Fragment，默认显示第一个。
     */
    private void initTabs() {
        tabLayout = (TabLayout) findViewById(R.id.tabmenu_tablayout);
        tabLayout.setItems(TAB_TITLES);
        tabLayout.setOnItemClickListener(this);

        // Fragment order must match TAB_TITLES because the tab index and the list index are the
        // same, and the list must be filled before showFragment(0).
        fragments.add(new HotMusicFragment());
        fragments.add(new HotMusicFragment2());

        tabLayout.setSelected(0);
        showFragment(0);
    }

    @Override
    public void onItemClick(View parent, int index) {
        showFragment(index);
    }

    @Override
    protected void onStackPush(int window) {
        getParentGroup().onWindowCreated(10);
    }

    @Override
    protected void onStackPop(int window) {
        getParentGroup().onWindowDestroyed(10);
    }

    @Override
    protected void onStackClear(int window) {
        getParentGroup().onWindowPaused(10);
    }

    @Override
    public void notifySelectionChanged() {
        super.notifySelectionChanged();
        View v = getWindow().getDecorView();
        BitmapViewHelper.recycleViewTree(v);
    }

    @Override
    public void clearSelection() {
        super.clearSelection();
        View v = getWindow().getDecorView();
        BitmapViewHelper.restoreViewTree(v);
    }

}
