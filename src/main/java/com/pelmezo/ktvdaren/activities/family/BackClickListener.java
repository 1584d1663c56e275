/*
 * Click listener that simply finishes the FamilyPostContentActivity it was built with.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final FamilyPostContentActivity activity;

    BackClickListener(FamilyPostContentActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
