/*
 * Handles taps on the Diange tab's list footer. When the footer's status and position allow it, it
 * switches the footer to its loading look and asks the activity for more songs.
 */
package com.pelmezo.ktvdaren.box;

import android.view.View;

import com.pelmezo.ktvdaren.model.ListFooterLoadView;

class FooterLoadClickListener implements View.OnClickListener {
    final ThunderBoxDiangeTabActivity activity;

    FooterLoadClickListener(ThunderBoxDiangeTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ListFooterLoadView footer = (ListFooterLoadView)v;
        int status = footer.getStatus();
        // Only footer statuses 2 and 3 start a load; a tap in any other status is ignored.
        if(status == 2||status == 3) {
            // The load runs only when the footer's bottom edge reaches the list's full height.
            if(footer.getBottom() >= activity.listView.getHeight()) {
                footer.showLoading();
                activity.loadMoreSongs(null);
            }
        }
    }
}
