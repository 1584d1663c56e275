/*
 * Focus listener that writes each focus change to the debug log under the FamilyMembersActivity
 * tag, with the new hasFocus value, and changes no state.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.view.View;

import com.pelmezo.ktvdarenlib.util.Logger2;

/**
 * a debug purpose listener to observe focus change events
 *
 */
class FocusChangeLogger3 implements View.OnFocusChangeListener {
    final FamilyMembersActivity activity;

    FocusChangeLogger3(FamilyMembersActivity a) {
        activity = a;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Logger2.debug("FamilyMembersActivity", "焦点发生变化 fouch  = " + hasFocus);
    }
}
