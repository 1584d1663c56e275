/*
 * Turns a detected area change into a LOCATION_MSG message carrying the old and new area names,
 * and posts it to the application's push registrar so the push handler can move its area topic
 * subscription.
 */
package com.pelmezo.ktvdaren.push;

import android.os.Bundle;
import android.os.Message;

import com.pelmezo.ktvdaren.global.KtvDarenApplication;

public final class LocationBroadcaster {
    public static void postLocationChange(String oldArea, String newArea) {
        // Only newArea must be non-blank. oldArea may be null, and in that case updateAreaTopics
        // skips the unsubscribe step.
        if (newArea == null || newArea.trim().length() == 0) {
            throw new IllegalArgumentException("newArea must not be null or empty after trim");
        }

        Message postMsg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putString("oldArea", oldArea);
        bundle.putString("newArea", newArea);

        postMsg.what = MiMessageReceiver.LOCATION_MSG;
        postMsg.setData(bundle);
        KtvDarenApplication.getPushRegistrar().sendMessage(postMsg);
    }
}
