/*
 * Logs each focus change of the search view under the activity's TAG, together with the new focus
 * state. It changes no state.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdarenlib.util.Logger2;

class SearchFocusListener2 implements View.OnFocusChangeListener {

    final AccountSearchTabActivity activity;

    SearchFocusListener2(AccountSearchTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Logger2.log(activity.TAG, "焦点发生变化 fouch  = " + hasFocus);
    }
}
