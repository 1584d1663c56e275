/*
 * Click handler that finishes the notice-editing activity, then dismisses the dialog held in that
 * activity's dialog field.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.view.View;

class NoticeCloseListener implements View.OnClickListener {
    final EditLiveRoomNoticeAty activity;

    NoticeCloseListener(EditLiveRoomNoticeAty activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.finish();
        activity.dialog.dismiss();
    }
}
