/*
 * Answers the password confirm dialog for the main tab group. Confirming starts a new WoTabTask.
 * Declining runs the pending action and restores currentTabId to previousTabId, which undoes the
 * tab change.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;

class MainTabListener implements ConfirmPwDialog.ConfirmPwListener {

    final MainActivityGroup activity;
    
    MainTabListener(MainActivityGroup activity) {
        this.activity = activity;
    }

    @Override
    public void onPositiveClick(ConfirmPwDialog dialog) {
        activity.startWoTabTask(activity.new WoTabTask());
    }

    @Override
    public void onNegativeClick(ConfirmPwDialog dialog) {
        activity.takePendingAction();
        activity.currentTabId = activity.previousTabId;
    }
    
}
