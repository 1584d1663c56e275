/*
 * Unfreezes the home adapter whenever the search text becomes empty, undoing the freeze
 * HomeSearchKeyListener applies on submit. Non-empty text leaves the adapter as it is.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {

    final LiveHomeAty activity;

    SearchTextWatcher(LiveHomeAty activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (TextUtils.isEmpty(s) && (this.activity.adapter != null)) {
            this.activity.adapter.unfreeze();
        }
    }

}
