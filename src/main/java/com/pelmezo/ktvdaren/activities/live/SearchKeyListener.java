/*
 * Filters the audience list on Enter using the current search text. Empty text consumes the key
 * and does nothing else. Enter with text, and every other key, return false, so default handling
 * continues.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

class SearchKeyListener implements View.OnKeyListener {

    final LiveAudiencesAty activity;

    SearchKeyListener(LiveAudiencesAty activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (TextUtils.isEmpty(this.activity.searchInput.getText())) {
                return true;
            }
            if (this.activity.adapter != null) {
                this.activity.adapter.getFilter().filter(this.activity.searchInput.getText());
            }
        }
        return false;
    }

}
