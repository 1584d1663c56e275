/*
 * Confirm-dialog listener for EventActivityGroup. A positive click queues a pending action that
 * submits the signup, and a negative click does nothing.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;

class GroupLoadListener implements ConfirmPwDialog.ConfirmPwListener {
  final EventActivityGroup group;
  GroupLoadListener(EventActivityGroup group) {
    this.group = group;
  }
  @Override
  public void onPositiveClick(ConfirmPwDialog dialog) {
    group.setPendingAction(new GroupRefreshRunnable(this));
  }
  @Override
  public void onNegativeClick(ConfirmPwDialog dialog) {
    return;
  }
};
