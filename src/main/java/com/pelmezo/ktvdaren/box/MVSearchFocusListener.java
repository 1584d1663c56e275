/*
 * Logs each focus change of the view it is attached to, with the activity's log tag and the new
 * focus state, and changes nothing else.
 */
package com.pelmezo.ktvdaren.box;

import android.view.View;

import com.pelmezo.ktvdarenlib.util.Logger2;

class MVSearchFocusListener implements View.OnFocusChangeListener {
    final ThunderBoxMVSearchActivity activity;

    MVSearchFocusListener(ThunderBoxMVSearchActivity activity) {
        this.activity = activity;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        Logger2.d(activity.logTag, "焦点发生变化 fouch  = " + hasFocus);
    }
}
