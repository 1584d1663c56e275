/*
 * Connection callbacks for the Wearable client that MoreMenuPopup creates on unbind. Once
 * connected they start DismissNotificationTask; a suspended connection is ignored.
 */
package com.pelmezo.ktvdaren.popup;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

class GoogleApiCallbacks implements GoogleApiClient.ConnectionCallbacks {
    final com.pelmezo.ktvdaren.popup.MoreMenuPopup.MoreMenuClickListener clickListener;

    GoogleApiCallbacks(com.pelmezo.ktvdaren.popup.MoreMenuPopup.MoreMenuClickListener moreMenuClickListener) {
        super();
        clickListener = moreMenuClickListener;
    }

    @Override
    public void onConnectionSuspended(int i) { }

    @Override
    public void onConnected(Bundle bundle) {
        (new DismissNotificationTask(this)).execute(new Void[0]);
    }
}
