/*
 * Runnable that ends the pull-to-refresh state of the families list view, reached through the
 * enclosing FamiliesRefreshRunnable's families field.
 */
package com.pelmezo.ktvdaren.activities.family;

class FamilyRefreshRunnable implements Runnable {
  final FamiliesRefreshRunnable outer;
  FamilyRefreshRunnable(FamiliesRefreshRunnable outer) {
    this.outer = outer;
  }
  @Override
  public void run() {
    this.outer.families.listView.onRefreshComplete();
  }
}
