/*
 * Puts focus on the search field and opens the soft keyboard for it; nothing happens while the
 * input manager or the field is missing.
 */
package com.pelmezo.ktvdaren.box;

import com.pelmezo.ktvdarenlib.util.Logger2;

class ShowSearchInputRunnable implements Runnable {
    final ThunderBoxMVSearchActivity activity;

    ShowSearchInputRunnable(final ThunderBoxMVSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.inputMethodManager != null && activity.searchInput != null) {
            Logger2.d(activity.logTag, "初始拼音窗口选中，焦点获取");
            // The field is made focusable first because requestFocus does nothing for a view that
            // isn't focusable; requestFocusFromTouch also takes focus in touch mode.
            activity.searchInput.setFocusable(true);
            activity.searchInput.requestFocus();
            activity.searchInput.requestFocusFromTouch();
            activity.inputMethodManager.showSoftInput(activity.searchInput, 0);
        }
    }
}
