/*
 * Submits the home search when Enter is pressed with non-empty text. It freezes the adapter, hides
 * the soft keyboard if the input method is active, and then calls submitSearch.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class HomeSearchKeyListener implements View.OnKeyListener {

    final LiveHomeAty activity;

    HomeSearchKeyListener(LiveHomeAty activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // With empty text, Enter is consumed (returns true) and nothing else happens. Any other
        // key passes through unchanged.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (TextUtils.isEmpty(this.activity.searchEdit.getText())) {
                return true;
            }
            // The freeze happens before the search. SearchTextWatcher unfreezes the adapter once
            // the text is cleared.
            if (this.activity.adapter != null) {
                this.activity.adapter.freeze();
            }
            // On Enter the keyboard is hidden, and the activity then searches with the entered
            // text. The method still returns false.
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }

            this.activity.submitSearch();
        }
        return false;
    }

}
