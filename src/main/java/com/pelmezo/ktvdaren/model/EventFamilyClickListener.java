/*
 * Opens the family screen for the family bound to an EventFamilyListItemView, and ignores clicks
 * that come too soon after the last handled one.
 */
package com.pelmezo.ktvdaren.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.pelmezo.ktvdaren.activities.family.FamilyActivityGroup;

class EventFamilyClickListener implements View.OnClickListener {
    final EventFamilyListItemView view;

    EventFamilyClickListener(EventFamilyListItemView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        final long delta = 500;
        long time = SystemClock.uptimeMillis();

        // The debounce uses this item view's own lastClickTime. With a 500 ms window, clicks at
        // 1000 and 1300 ms uptime drop the second without moving the stamp, so a third click at
        // 1600 ms is handled.
        if(time - view.lastClickTime < delta) {
            return;
        }

        view.lastClickTime = time;

        Context context = view.getContext();
        // Navigation needs a bound family and an Activity context. Without them the click still
        // restarts the debounce window but opens nothing.
        if((null != view.family) && (null != context) && context instanceof Activity) {
            if(null != view.family) {
                Log.i(getClass().getSimpleName(), view.family.toString());
            }
            Intent intent = new Intent((Activity) context, FamilyActivityGroup.class);
            // startFamilyGroup fills the intent with the family id as a string, the family name
            // and a false flag before the activity is started.
            FamilyActivityGroup.startFamilyGroup(intent, String.valueOf(view.family.getFamilyId()), view.family.getFamilyName(), false);
            context.startActivity(intent);
        }
    }
}
