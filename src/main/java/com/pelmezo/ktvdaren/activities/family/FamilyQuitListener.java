/*
 * Listener for the password-confirmation dialog shown before leaving a family. Cancelling does
 * nothing; confirming starts a new thread that runs FamilyQuitTask.
 */
package com.pelmezo.ktvdaren.activities.family;

import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;

class FamilyQuitListener implements ConfirmPwDialog.ConfirmPwListener {
  final FamilyQuitManageAty.QuitActionListener listener;

  FamilyQuitListener(FamilyQuitManageAty.QuitActionListener listener) {
    this.listener = listener;
  }

  @Override
  public void onNegativeClick(ConfirmPwDialog dialog) {

  }

  @Override
  public void onPositiveClick(ConfirmPwDialog dialog) {      
    // A separate thread runs quitGroup, so that call does not run on the thread delivering the
    // click.
    Thread th = new Thread(new FamilyQuitTask(this));
    th.start();
  }
}
