/*
 * Reacts to edits of the audience search field; only onTextChanged does anything, and it resets
 * the activity adapter's filter when the field becomes empty, while the other two callbacks do
 * nothing.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * Clearing the audience search text shows every audience member again without pressing Enter;
 * non-empty text is filtered on Enter by SearchKeyListener.
 */
class SearchInputWatcher implements TextWatcher {
    final LiveAudiencesAty activity;

    SearchInputWatcher(LiveAudiencesAty activity) {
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
        // The audience filter lets an empty keyword match everyone.
        if (TextUtils.isEmpty(s) && (this.activity.adapter != null)) {
            // A null adapter is skipped, so clearing the text before a list exists has no effect;
            // TextUtils.isEmpty treats null and zero-length text alike.
            this.activity.adapter.getFilter().filter("");
        }
    }
}
