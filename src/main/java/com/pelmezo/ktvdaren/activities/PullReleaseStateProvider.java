/*
 * Gives PullnReleaseContainer the same status for the top and bottom edges. The status is
 * MENU_CLOSED while EventInfoActivity's menuOpened flag is true, and MENU_OPENED otherwise.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.model.PullnReleaseContainer;

class PullReleaseStateProvider implements PullnReleaseContainer.MenuStatusListener {
  final EventInfoActivity activity;
  PullReleaseStateProvider(EventInfoActivity activity) {
    this.activity = activity;
  }
  @Override
  public int getTopStatus() {
    return this.activity.menuOpened ? PullnReleaseContainer.MENU_CLOSED : PullnReleaseContainer.MENU_OPENED;
  }
  @Override
  public int getBottomStatus() {
    return this.activity.menuOpened ? PullnReleaseContainer.MENU_CLOSED : PullnReleaseContainer.MENU_OPENED;
  }
}
