/*
 * Receives one page of family users (Notice objects) for FamilyRankTabActivity.FamilyRankAdapter.
 * onParse stores the parsed users and total in items and totalCount. onResponse applies them to
 * the activity's adapter, footer and rank list: mode 0 clears and refills the list, and mode 1
 * appends to it. onTimeout and a failed parse show toasts or a failed footer instead. Both
 * onResponse and onTimeout post onFinish when it is set.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.XMLHandler.FamilyUserListHandler;
import com.pelmezo.ktvdarenlib.model.Notice;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;

class FamilyRankCallback extends AbstractTask {
  final FamilyRankTabActivity.FamilyRankAdapter outer;
  private ArrayList<Notice> items;
  /**
   * Is -1 until a reply is parsed. Mode 0 stores it with adapter.setPage, and later calls compare
   * getPage() with the adapter size.
   */
  private int totalCount = -1;
  /**
   * FamilyRankLoadTask and FamilyRankLoadMoreTask pass 0, and FamilyRankFooterClickListener passes
   * 1.
   */
  final int mode;
  final Runnable onFinish;

  FamilyRankCallback(FamilyRankTabActivity.FamilyRankAdapter outer, int mode, Runnable onFinish) {
    this.outer = outer;
    this.mode = mode;
    this.onFinish = onFinish;
  }

  @Override
  public void onTimeout() {
    if(onFinish != null) {
      // The timeout path posts onFinish to the main looper. onResponse uses a Handler bound to
      // whichever thread calls it.
      new Handler(Looper.getMainLooper()).post(onFinish);
    }

    if(outer.activity.loadingView != null && outer.activity.loadingView.isLoadingEnabled()) {
      outer.activity.loadingView.showLoadingBriefly("", 0);
    }

    // Only a mode 1 load with a footer shows the failed footer. Every other case, including mode 1
    // without a footer, hides any footer and shows the timeout toast.
    if(mode == 1 && outer.activity.footerView != null) {
      outer.activity.footerView.showFailed();
    } else {
      if(outer.activity.footerView != null) {
        outer.activity.footerView.hideAll();
      }
      ToastUtils.showShort(outer.activity, outer.activity
          .getResources().getString(R.string.network_timeout));
    }
  }

  @Override
  public void onResponse(byte[] body) {
    Logger2.d("ly_callBack", "callBack");
    if(items != null && items.size() > 0) {
      if(mode == 0) {
        outer.activity.adapter.setPage(totalCount);
        outer.activity.adapter.clearItems();
        outer.activity.adapter.addItems(items);
        outer.activity.adapter.notifyDataSetChanged();
        if(outer.activity.footerView != null) {
          outer.activity.footerView.hideAll();
        }
      } else if(mode == 1) {
        // Appends only if the stored total covers the existing rows plus the new ones. For
        // example, with a total of 30 and 20 rows, a page of 10 gives 30 >= 30 and is appended. A
        // page of 15 gives 35, shows no more and drops that page.
        if(outer.activity.adapter.getPage() >= outer.activity.adapter.size()
            + items.size()) {
          outer.activity.adapter.addItems(items);
          if(outer.activity.footerView != null) {
            outer.activity.footerView.hideAll();
          }
        } else {
          if(outer.activity.footerView != null) {
            outer.activity.footerView.showNoMore();
          }
        }

        // A first visible position of 0 with a top offset of 0 means the list sits at its top.
        // Only then does the mode 1 path call notifyDataSetChanged.
        int curFirstIndex = outer.activity.rankList.getFirstVisiblePosition();
        int curOffset = outer.activity.rankList.getChildAt(0).getTop();
        if(curFirstIndex == 0 && curOffset == 0) {
          outer.activity.adapter.notifyDataSetChanged();
        }
      }

    } else {
      // An empty page whose total equals the adapter size means nothing is missing. Mode 0 then
      // shows a toast, empties the adapter and hides the footer; mode 1 shows no more. Any other
      // empty page counts as a load failure.
      if(outer.activity.adapter.getPage() == outer.activity.adapter.size()) {
        if(mode == 0) {
          ToastUtils.showShort(outer.activity, "当前无数据！");
          if(outer.activity.footerView != null) {
            outer.activity.footerView.hideAll();
            Logger2.d("ly_callBack", "hide3");
          }
          outer.activity.adapter.clearItems();
          outer.activity.adapter.notifyDataSetChanged();
        } else {
          if(outer.activity.footerView != null) {
            outer.activity.footerView.showNoMore();
          }
        }
      } else {
        // Same split as onTimeout: the failed footer appears only in mode 1 with a footer present;
        // otherwise the footer is hidden and a toast is shown.
        if(outer.activity.footerView != null && mode == 1) {
          outer.activity.footerView.showFailed();
        } else {
          if(outer.activity.footerView != null) {
            outer.activity.footerView.hideAll();
          }
          ToastUtils.showShort(outer.activity, "加载数据失败！");
        }
      }

    }

    if(outer.activity.loadingView != null
        && outer.activity.loadingView.isLoadingEnabled()) {
      outer.activity.loadingView.hideLoading();
    }

    if(onFinish != null) {
      new Handler().post(onFinish);
    }
  }

  @SuppressLint("ParserError")
  @Override
  public void onParse(byte[] body) {
    XmlParser<FamilyUserListHandler> parser;
    try {
      parser = new XmlParser<FamilyUserListHandler>();
      FamilyUserListHandler response = parser.parse(
          new FamilyUserListHandler(), body);
      if(items == null) {
        items = new ArrayList<Notice>();
      } else {
        items.clear();
      }
      // Each successful parse overwrites items and totalCount with the handler's users and total.
      items = response.getUsers();
      totalCount = response.getTotal();
    } catch (Exception e) {
      e.printStackTrace();
      // Every parse failure shows a toast and nulls items, so onResponse then takes its empty
      // branch.
      if(outer.activity.loadingView != null
          && outer.activity.loadingView.isLoadingEnabled()) {
        outer.activity.loadingView.showLoadingBriefly("", 0);
      }
      ToastUtils.showShort(outer.activity, outer.activity.getResources()
          .getString(R.string.network_error));
      items = null;
    }
  }
}
