/*
 * On a tap, hands the Diange tab's list its adapter again, then opens ThunderBoxMVSearchActivity
 * with the "stb_type" extra set to 1.
 */
package com.pelmezo.ktvdaren.box;

import android.content.Intent;
import android.view.View;

class MvSearchClickListener implements View.OnClickListener {
    final ThunderBoxDiangeTabActivity activity;

    MvSearchClickListener(ThunderBoxDiangeTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Resetting the adapter makes the list rebuild its rows from the activity's adapter before
        // the search screen opens.
        activity.listView.setAdapter(activity.adapter);

        Intent search = new Intent(activity, ThunderBoxMVSearchActivity.class);
        search.putExtra("stb_type", 1);
        activity.startActivity(search);
    }
}
