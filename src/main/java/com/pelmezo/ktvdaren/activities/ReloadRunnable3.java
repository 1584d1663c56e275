/*
 * Posted task that calls activity.loadUserStatus each time it runs.
 */
package com.pelmezo.ktvdaren.activities;

class ReloadRunnable3 implements Runnable
{
    final NewKongJianTabAty activity;

    ReloadRunnable3(NewKongJianTabAty aty) {
        activity = aty;
    }

    @Override
    public void run() {
        activity.loadUserStatus();
    }
}
