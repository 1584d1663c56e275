/*
 * Fills in STBSession's device type in the background while it is still 0, storing the id fetched
 * for the search activity only if that id is positive.
 */
package com.pelmezo.ktvdaren.box;

import android.os.AsyncTask;

class MVSearchCleanupTask extends AsyncTask<Void, Void, Void> {
    final ThunderBoxMVSearchActivity.SearchAdapter owner;

    MVSearchCleanupTask(final ThunderBoxMVSearchActivity.SearchAdapter owner) {
        this.owner = owner;
    }

    protected Void doInBackground(Void... params) {
        // Locking the class means only one task at a time can check and set the type, so two tasks
        // can't both fetch.
        synchronized (STBSession.class) {
            if (STBSession.getDeviceType() == 0) {
                int dt = STBSession.fetchDeviceId(owner.activity);
                if (dt > 0) {
                    STBSession.setDeviceType(dt);
                }
            }
        }
        return null;
    }
}
