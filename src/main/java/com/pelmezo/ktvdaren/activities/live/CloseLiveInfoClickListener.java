/*
 * Click handler that closes the live room info activity.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.view.View;

class CloseLiveInfoClickListener implements View.OnClickListener {
    final LiveRoomInfoAty infoActivity;

    CloseLiveInfoClickListener(LiveRoomInfoAty infoAty) {
        this.infoActivity = infoAty;
    }

    @Override
    public void onClick(View v) {
        //关闭关于页面
        infoActivity.finish();
        // Called right after finish so these slide animations replace the default exit transition.
        infoActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
