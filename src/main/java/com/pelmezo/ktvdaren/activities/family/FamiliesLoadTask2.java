/*
 * Runnable that asks the activity's familyAdapter for a page in mode 0, with no completion
 * callback.
 */
package com.pelmezo.ktvdaren.activities.family;

class FamiliesLoadTask2 implements Runnable {
  final FamiliesAty activity;
  FamiliesLoadTask2(FamiliesAty activity) {
    this.activity = activity;
  }
  @Override
  public void run() {
    this.activity.familyAdapter.loadPage(null, 0);
  }
}
