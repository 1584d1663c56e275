/*
 * Applies one page of chorus works fetched for ChorusZuopinActivity's list. onParse turns the XML
 * into the items and totalCount fields, and onResponse acts on whatever those fields hold; if they
 * were not filled, items is null and the no-data branch runs. Mode 0 replaces the list and mode 1
 * appends to it, with the footer, toasts and loading progress updated to match. onTimeout is a
 * separate failure path, and both paths post onDone when it is given.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.XMLHandler.ChorusMusicParser;
import com.pelmezo.ktvdarenlib.model.UserProfile3;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;

class ChorusZuopinListCallback extends AbstractTask {

  final ChorusZuopinActivity.ChorusAdapter owner;
  final int loadMode;
  final Runnable onDone;
  private ArrayList<UserProfile3> items;
  private int totalCount = -1;

  ChorusZuopinListCallback(ChorusZuopinActivity.ChorusAdapter owner,
      int loadMode, Runnable onDone) {
    this.owner = owner;
    this.loadMode = loadMode;
    this.onDone = onDone;
  }

  @Override
  public void onResponse(byte[] stream) {
    if ((items != null) && (items.size() > 0)) {
      if (loadMode == 0) {
        // Mode 0 replaces everything: the total is set, old rows are cleared, the new rows are
        // added and the footer is hidden.
        owner.activity.adapter.setTotalCount(totalCount);
        owner.activity.adapter.clearItems();
        owner.activity.adapter.addItems(items);
        owner.activity.adapter.notifyDataSetChanged();
        if (owner.activity.footerView != null) {
          owner.activity.footerView.hideAll();
        }
      } else if (loadMode == 1) {
        // An append is accepted only if the total still covers it. For example, with a total of 30
        // and 20 rows shown, a page of 10 is added, but a page of 11 is dropped and the footer
        // shows no more.
        if (owner.activity.adapter.getTotalCount()
            >= (owner.activity.adapter.getItemSize() + items.size())) {
          owner.activity.adapter.addItems(items);
          if (owner.activity.footerView != null) {
            owner.activity.footerView.hideAll();
          }
        } else if (owner.activity.footerView != null) {
          owner.activity.footerView.showNoMore();
        }
        int curFirstIndex = owner.activity.listView.getFirstVisiblePosition();
        Logger2.log("ChorusZuopinActivity", "curFirstIndex = " + curFirstIndex);
        // This needs a child at index 0. The position and offset read here are logged and drive
        // the check below.
        View listItemView = owner.activity.listView.getChildAt(0);
        int curOffset = listItemView.getTop();
        Logger2.log("ChorusZuopinActivity", "curOffset = " + curOffset);

        // The adapter is notified only when the list sits exactly at its top (row 0 at offset 0).
        // Otherwise the appended rows wait in the adapter without a change notice.
        if (curFirstIndex == 0 && curOffset == 0) {
          owner.activity.adapter.notifyDataSetChanged();
        }
      }
    } else {// 没有取到数据
      // With no rows returned, a total equal to the size means everything known is already shown.
      // Mode 0 empties the list and shows a no-data toast; mode 1 just shows no more.
      if (owner.activity.adapter.getTotalCount()
          == owner.activity.adapter.getItemSize()) {
        if (loadMode == 0) {
          owner.activity.adapter.setTotalCount(0);
          owner.activity.adapter.clearItems();
          owner.activity.adapter.notifyDataSetChanged();
          ToastUtils.showShort(owner.activity, "当前无数据！");
          if (owner.activity.footerView != null) {
            owner.activity.footerView.hideAll();
          }
        } else if (owner.activity.footerView != null) {
          owner.activity.footerView.showNoMore();
        }
      } else {
        // Otherwise the load counts as failed. A mode 1 load with a footer marks the footer
        // failed; any other load hides the footer, if there is one, and shows a toast.
        if (loadMode == 1
            && owner.activity.footerView != null) {
          owner.activity.footerView.showFailed();
        } else {
          if (owner.activity.footerView != null) {
            owner.activity.footerView.hideAll();
          }
          ToastUtils.showShort(owner.activity, "加载数据失败！");
        }
      }
    }

    if (onDone != null) {
      // new Handler() binds to the calling thread's looper, so onDone runs on that thread after
      // this method returns.
      Handler handler = new Handler();
      handler.post(onDone);
    }
    if (owner.activity.loadingProgress != null) {
      if (owner.activity.loadingProgress.isLoadingEnabled()) {
        owner.activity.loadingProgress.hideLoading();
      }
    }
  }

  @SuppressLint("ParserError")
  @Override
  public void onParse(byte[] stream) {
    XmlParser parser = new XmlParser();
    try {
      ChorusMusicParser parseHandler = new ChorusMusicParser();
      parseHandler = (ChorusMusicParser) parser.parse(parseHandler, stream);
      if (items == null) {
        items = new ArrayList<UserProfile3>();
      } else {
        items.clear();
      }
      // Items and total come straight from the parser. A parse error sets items to null, so
      // onResponse takes the no-data path.
      items = (parseHandler.getChorusMusicList());
      totalCount = parseHandler.getTotal();
    } catch (Exception e) {
      e.printStackTrace();
      if (owner.activity.loadingProgress != null) {
        if (owner.activity.loadingProgress.isLoadingEnabled()) {
          owner.activity.loadingProgress.showLoadingBriefly("", 0);
        }
      }
      ToastUtils.showShort(owner.activity,
          owner.activity.getResources().getString(R.string.network_error));
      items = null;
    }
  }

  @Override
  public void onTimeout() {
    Logger2.log("ChorusZuopinActivity", "网络超时");
    if (onDone != null) {
      // Here onDone is posted to the main looper explicitly, so it runs on the UI thread.
      new Handler(Looper.getMainLooper()).post(onDone);
    }
    if (owner.activity.loadingProgress != null) {
      if (owner.activity.loadingProgress.isLoadingEnabled()) {
        owner.activity.loadingProgress.showLoadingBriefly("", 0);
      }
    }
    if (owner.activity.footerView != null) {
      // A mode 1 timeout marks the footer failed with no toast. Otherwise the footer is hidden and
      // a timeout toast is shown.
      if (loadMode == 1) {
        owner.activity.footerView.showFailed();
      } else {
        owner.activity.footerView.hideAll();
        ToastUtils.showShort(owner.activity,
            owner.activity.getResources().getString(R.string.network_timeout));
      }
    } else {
      ToastUtils.showShort(owner.activity,
          owner.activity.getResources().getString(R.string.network_timeout));
    }
  }

}
