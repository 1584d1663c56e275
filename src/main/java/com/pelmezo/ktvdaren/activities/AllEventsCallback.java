/*
 * Network task for the EventsAllActivity list. onParse turns the XML reply into FeedItems and a
 * total with ChildActivityParser, and stores them in fields that onResponse reads. onResponse then
 * either replaces the adapter contents (mode 0) or appends a page (mode 1), and sets the footer to
 * match. It then hides the loading view, posts the optional callback and clears the activity's
 * currentRequest. onTimeout does the same cleanup, shows a timeout toast and sets the footer to
 * failed for appends.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Handler;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.XMLHandler.ChildActivityParser;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.FeedItem;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.List;

class AllEventsCallback extends AbstractTask {
  final Runnable callback;
  /**
   * 0 replaces the list and 1 appends a further page. Any other value skips both update branches
   * in onResponse.
   */
  final int mode;
  /**
   * Total from the parser, passed to adapter.setStyle on a mode 0 load. It stays -1 until onParse
   * runs.
   */
  int resultCode = -1;
  List<FeedItem> events;
  /**
   * Not assigned here. When true, a mode 0 load reports whether items came back, and a null list
   * is not reported as a failure.
   */
  boolean showToast;
  final EventsAllActivity activity;
  AllEventsCallback(EventsAllActivity activity, int mode, Runnable callback) {
    this.activity = activity;
    this.mode = mode;
    this.callback = callback;
  }

  @Override
  public void onParse(byte[] data) {
    XmlParser<ChildActivityParser> p = new XmlParser<ChildActivityParser>();
    ChildActivityParser handler = new ChildActivityParser();
    p.parse(handler, data);
    resultCode = handler.getTotal();
    events = handler.getActivityList();
    // Only a non-empty mode 0 reply is written to the offline events.xml cache, so empty replies
    // and later pages never overwrite it.
    if ((events != null) && (events.size() > 0) && (this.mode == 0))
      CacheImageUtil.writeCachedRecord(StoragePaths.offlineDataDir, "events.xml", data, 0);
  }

  @Override
  public void onTimeout() {
    if (this.callback != null) {
      // Posting through the main handler runs the callback on the main thread.
      CacheImageUtil.getMainHandler().post(this.callback);
    }
    if ((this.activity.loadingProgress != null) && this.activity.loadingProgress.isLoadingEnabled())
      this.activity.loadingProgress.hideLoading();
    // A timed-out append shows the failed footer, while a timed-out refresh just hides the footer.
    if ((this.activity.footerView != null) && (this.mode == 1))
      this.activity.footerView.showFailed();
    else if (this.activity.footerView != null) {
      this.activity.footerView.hideAll();
    }
    ToastUtils.showShort(this.activity, this.activity.getResources().getString(R.string.network_timeout));
    // currentRequest is cleared on both the timeout and the response path.
    this.activity.currentRequest = null;
  }

  @Override
  public void onResponse(byte[] data) {
    if (events != null) {
      if (this.mode == 0) {
        this.activity.adapter.clear();
        this.activity.adapter.setStyle(resultCode);
        this.activity.adapter.setItems(events);
        this.activity.adapter.notifyDataSetChanged();
        if (showToast) {
          if (events.size() != 0)
            this.activity.showToast("数据已更新");
          else
            this.activity.showToast("没有符合条件的活动哦");
        }
        if (this.activity.footerView != null)
          this.activity.footerView.hideAll();
      } else if (this.mode == 1) {
        // An empty page in append mode means there is nothing more, so the footer switches to
        // no-more instead of hiding.
        if (events.size() > 0) {
          this.activity.adapter.addItems(events);
          this.activity.adapter.notifyDataSetChanged();
          if (activity.footerView != null)
            this.activity.footerView.hideAll();
        } else {
          this.activity.showToast("没有更多数据");
          if (activity.footerView != null) {
            this.activity.footerView.showNoMore();
          }
        }
        int curFirstIndex = this.activity.listView.getFirstVisiblePosition();
        Logger2.debug("EventsAllActivity", "curFirstIndex = " + curFirstIndex);
        int curOffset = (this.activity.listView.getChildAt(0) != null) ? this.activity.listView.getChildAt(0).getTop() : 0;
        Logger2.debug("EventsAllActivity", "curOffset = " + curOffset);
        // When the list sits exactly at its top (first visible position 0 and first child's top
        // 0), the adapter is notified a second time.
        if ((curFirstIndex == 0) && (curOffset == 0))
          this.activity.adapter.notifyDataSetChanged();
      }
      // Resetting events means a repeated onResponse on this object would take the no-data
      // branches.
      events = null;
    } else if (this.showToast) {
      if (this.activity.footerView != null) {
        if (this.mode == 0)
          this.activity.footerView.hideAll();
        else
          this.activity.footerView.showNoMore();
      }
    } else {
      // Otherwise a null list counts as a failed load.
      ToastUtils.showShort(this.activity, "加载数据失败！");
      if (this.activity.footerView != null) {
        if (this.mode == 0)
          this.activity.footerView.hideAll();
        else {
          this.activity.footerView.showFailed();
        }
      }
    }
    if ((this.activity.loadingProgress != null) && this.activity.loadingProgress.isLoadingEnabled())
      this.activity.loadingProgress.hideLoading();
    if (this.callback != null) {
      // Unlike onTimeout, this posts on a Handler bound to the looper of the thread running
      // onResponse.
      new Handler().post(this.callback);
    }
    this.activity.currentRequest = null;
  }
}
