/*
 * Click handler for the FlashAspActivity enter button. It marks the app state as no longer first
 * run, records the installed versionCode, saves the state, then opens MainActivity and finishes
 * the flash screen.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.pelmezo.ktvdaren.net.LocationHolder;
import com.pelmezo.ktvdarenlib.util.SharedPrefsConfig;

class FlashEnterClickListener implements View.OnClickListener {
  final FlashAspActivity activity;
  FlashEnterClickListener(FlashAspActivity activity) {
    this.activity = activity;
  }
  @Override
  public void onClick(View v) {
    SharedPrefsConfig config = new SharedPrefsConfig(activity);
    // The state is loaded into the static LocationHolder.appState, so other code reading that
    // field sees these changes.
    LocationHolder.appState = config.loadAppState();
    LocationHolder.appState.setFirstRun(false);
    try {
      PackageInfo info = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0);
      if (info != null) {
        LocationHolder.appState.setVersionCode(info.versionCode);
      }
    }catch (Exception e) {}
    config.saveAppState(LocationHolder.appState);
    Intent intent = new Intent();
    intent.setClass(this.activity, MainActivity.class);
    this.activity.startActivity(intent);
    // navigated is set before finish is called.
    this.activity.navigated = true;
    this.activity.finish();
  }
};
