/*
 * Network task for FenleidiangeTabActivity's class info. onParse parses the XML with
 * BzClassInfoHandler into a GroupedItems and caches the raw reply in a file named after the
 * activity's classId. onResponse passes that data to the activity adapter or reports failure. Both
 * onResponse and onTimeout handle the loading view and run the optional callback directly on the
 * calling thread rather than posting it.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.SuppressLint;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.XMLHandler.BzClassInfoHandler;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.GroupedItems;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

class FenleiInfoCallback extends AbstractTask {
  final FenleidiangeTabActivity.ClassListAdapter owner;
  final Runnable callback;
  GroupedItems info;
  FenleiInfoCallback(FenleidiangeTabActivity.ClassListAdapter owner, Runnable callback) {
    this.owner = owner;
    this.callback = callback;
  }
  @Override
  @SuppressLint({"ParserError"})
  public void onParse(byte[] data) {
    // Null or empty data leaves info unset, so onResponse shows the failure toast.
    if ((data == null) || (data.length == 0))
      return;
    XmlParser<BzClassInfoHandler> p;
    try {
      p = new XmlParser<BzClassInfoHandler>();
      BzClassInfoHandler h = new BzClassInfoHandler();
      h = p.parse(h, data);
      this.info = h.getBzClassData();
      if (this.info != null)
        CacheImageUtil.writeCachedRecord(StoragePaths.offlineDataDir, this.owner.activity.classId + "_changgefenleidiangeinfo.xml", data, 0);
    }
    catch (Exception e) {
      // A failure here flashes the loading view and shows a network error toast. info keeps
      // whatever it held when the exception was thrown.
      e.printStackTrace();
      if (this.owner.activity.loadingProgress != null && this.owner.activity.loadingProgress.isLoadingEnabled())
        this.owner.activity.loadingProgress.showLoadingBriefly("", 0);
      ToastUtils.showShort(this.owner.activity, this.owner.activity.getResources().getString(R.string.network_error));
    }
  }

  @Override
  public void onTimeout() {
    if (this.callback != null) {
      // On a timeout the callback still runs, so the caller's completion step happens either way.
      this.callback.run();
    }
    if (this.owner.activity.loadingProgress != null && this.owner.activity.loadingProgress.isLoadingEnabled())
      this.owner.activity.loadingProgress.showLoadingBriefly("", 0);
    ToastUtils.showShort(this.owner.activity, this.owner.activity.getResources().getString(R.string.network_timeout));
  }

  @Override
  public void onResponse(byte[] data) {
    if (this.info != null) {
      this.owner.activity.adapter.setData(this.info);
      ToastUtils.showShort(this.owner.activity, "数据已更新！");
    } else {
      ToastUtils.showShort(this.owner.activity, "数据获取失败！");
    }
    if (this.owner.activity.loadingProgress != null && this.owner.activity.loadingProgress.isLoadingEnabled())
      this.owner.activity.loadingProgress.hideLoading();
    if (this.callback != null)
      this.callback.run();
  }
}
