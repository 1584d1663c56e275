/*
 * Tracks LiveAudiencesAty's binding to the IM service. On connect it stores the binder cast to
 * IMService.LocalBinder and sets boundToIm. On disconnect it only clears the flag and leaves
 * imService in place.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pelmezo.ktvdaren.im.IMService;

class ImServiceConnection implements ServiceConnection {
    final LiveAudiencesAty activity;

    ImServiceConnection(LiveAudiencesAty activity) {
        this.activity = activity;
    }

    public void onServiceDisconnected(ComponentName className) {
        activity.boundToIm = false;
    }

    public void onServiceConnected(ComponentName className, IBinder service) {
        activity.imService = (IMService.LocalBinder) service;
        activity.boundToIm = true;
    }
}
