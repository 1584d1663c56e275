/*
 * Network task for the EventsActivity list. onParse parses the XML reply into FeedItems with
 * ChildActivityParser and caches non-empty replies as the offline events.xml. onResponse replaces
 * the adapter contents, hides the loading view, posts the optional callback to the main handler
 * and clears the owner adapter's requestHandle. onTimeout shows a timeout toast and does the same
 * callback and requestHandle cleanup.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.XMLHandler.ChildActivityParser;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.FeedItem;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.List;

class EventsListCallback extends AbstractTask {
  final Runnable callback;
  int resultCode = -1;
  List<FeedItem> events;
  /**
   * The activity's adapter, loading view and resources are reached through owner.activity.
   */
  final EventsActivity.EventsAdapter owner;
  EventsListCallback(EventsActivity.EventsAdapter owner, Runnable callback) {
    this.owner = owner;
    this.callback = callback;
  }
  @Override
  public void onParse(byte[] data) {
    XmlParser<ChildActivityParser> p = new XmlParser<ChildActivityParser>();
    ChildActivityParser handler = new ChildActivityParser();
    p.parse(handler, data);
    resultCode = handler.getTotal();
    events = handler.getActivityList();
    // This uses the same cache file as the all-events task, so the file holds whichever non-empty
    // reply was written last.
    if ((events != null) && (events.size() > 0))
      CacheImageUtil.writeCachedRecord(StoragePaths.offlineDataDir, "events.xml", data, 0);
  }

  @Override
  public void onTimeout() {
    if (callback != null) {
      CacheImageUtil.getMainHandler().post(callback);
    }
    if (this.owner.activity.loadingProgress != null && this.owner.activity.loadingProgress.isLoadingEnabled())
      this.owner.activity.loadingProgress.hideLoading();
    ToastUtils.showShort(this.owner.activity, owner.activity.getResources().getString(R.string.network_timeout));
    this.owner.requestHandle = null;
  }

  @Override
  public void onResponse(byte[] data) {
    if ((events != null) && (events.size() > 0)) {
      this.owner.activity.adapter.clear();
      this.owner.activity.adapter.addItems(events);
      this.owner.activity.adapter.notifyDataSetChanged();
      ToastUtils.showShort(this.owner.activity, "数据已更新");
    } else if (resultCode != 0) {
      ToastUtils.showShort(this.owner.activity, "数据已更新");
    } else {
      this.owner.activity.adapter.clear();
      this.owner.activity.adapter.notifyDataSetChanged();
    }
    if (this.owner.activity.loadingProgress != null && this.owner.activity.loadingProgress.isLoadingEnabled())
      this.owner.activity.loadingProgress.hideLoading();
    if (this.callback != null) {
      CacheImageUtil.getMainHandler().post(this.callback);
    }
    this.owner.requestHandle = null;
  }
}
