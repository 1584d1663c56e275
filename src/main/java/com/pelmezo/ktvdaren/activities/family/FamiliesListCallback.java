/*
 * Receives one page of family profiles for FamiliesAty.FamilyListAdapter. onParse stores the
 * parsed list and total in items and totalCount, and onResponse then applies them to the
 * activity's familyAdapter, footer, list view and loading overlay according to mode. onResponse
 * only sees data that onParse stored before it; without that data it takes its empty branch.
 * onTimeout updates the same widgets when no reply arrives, and both onTimeout and onResponse post
 * onFinish when it is set.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.XMLHandler.FamilyInfoHandler;
import com.pelmezo.ktvdarenlib.model.family.FamilyProfile;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;

/**
 * Loads one page of families; mode 0 replaces the list and mode 1 appends. It clears the adapter's
 * requestHandle when it finishes.
 */
class FamiliesListCallback extends AbstractTask {
  final FamiliesAty.FamilyListAdapter outer;
  private ArrayList<FamilyProfile> items;
  /**
   * Is -1 until a reply is parsed. onResponse passes it to familyAdapter.setMode, and the mode 1
   * branch later compares that stored value with itemCount().
   */
  private int totalCount = -1;
  /**
   * FamiliesLoadTask2 passes 0 and FamiliesFooterClickListener passes 1; the branches below test
   * only these two values.
   */
  final int mode;
  /**
   * Optional. It is posted to a Handler rather than run inline, so it executes after the current
   * callback returns.
   */
  final Runnable onFinish;

  FamiliesListCallback(FamiliesAty.FamilyListAdapter outer, int mode, Runnable onFinish) {
    this.outer = outer;
    this.mode = mode;
    this.onFinish = onFinish;
  }

  @Override
  public void onTimeout() {
    if(onFinish != null) {
      // Posting through Looper.getMainLooper runs onFinish on the UI thread, whichever thread
      // reports the timeout.
      new Handler(Looper.getMainLooper()).post(onFinish);
    }

    if(this.outer.activity.loadingProgress != null
        && this.outer.activity.loadingProgress.isLoadingEnabled()) {
      this.outer.activity.loadingProgress.showLoadingBriefly("", 0);
    }
    // A timed-out mode 0 load shows a toast and hides the footer. A timed-out append shows no
    // toast and leaves the footer in its failed state.
    if(mode == 0) {
      ToastUtils.showShort(this.outer.activity, this.outer.activity.getResources()
          .getString(R.string.network_timeout));
      if(this.outer.activity.footerView != null) {
        this.outer.activity.footerView.hideAll();
      }
    } else {
      if(this.outer.activity.footerView != null) {
        this.outer.activity.footerView.showFailed();
      }
    }

    // Clearing requestHandle lets a new load start after the timeout.
    this.outer.requestHandle = null;
  }

  @Override
  public void onResponse(byte[] body) {
    if(mode == 0) {
      this.outer.activity.listView.onRefreshComplete();
    }
    // Takes only non-empty parsed data. Null or empty items fall to the else branch, which chooses
    // between the no-more state and the failure state.
    if(items != null && items.size() > 0) {
      if(mode == 0) {
        this.outer.activity.familyAdapter.getMode();
        // setMode receives the server's total count, not a load mode.
        this.outer.activity.familyAdapter.setMode(totalCount);
        this.outer.activity.familyAdapter.setItems(items);
        this.outer.activity.familyAdapter.notifyDataSetChanged();
        this.outer.activity.loadingProgress.hideLoading();
        if(this.outer.activity.footerView != null) {
          this.outer.activity.footerView.hideAll();
        }
      } else if(mode == 1) {
        // Appends only while the stored total is at least the current item count. For example, a
        // total of 25 with 20 items shown appends the page; a total of 20 with 25 items shown
        // shows no more and drops the page.
        if(this.outer.activity.familyAdapter.getMode() >= this.outer.activity.familyAdapter
            .itemCount()) {
          this.outer.activity.familyAdapter.addItems(items);
          this.outer.activity.familyAdapter.notifyDataSetChanged();
          if(this.outer.activity.footerView != null) {
            this.outer.activity.footerView.hideAll();
          }
        } else {
          if(this.outer.activity.footerView != null) {
            this.outer.activity.footerView.showNoMore();
          }
        }

        // When the first visible position and the first child's top are both 0, the list sits at
        // its very top, and only then is the extra notifyDataSetChanged issued.
        int curFirstIndex = this.outer.activity.listView
            .getFirstVisiblePosition();
        Logger2.d("FamiliesAtyTAG", "curFirstIndex = " + curFirstIndex);
        int curOffset = this.outer.activity.listView.getChildAt(0).getTop();
        Logger2.d("FamiliesAtyTAG", "curOffset = " + curOffset);
        if(curFirstIndex == 0 && curOffset == 0) {
          this.outer.activity.familyAdapter.notifyDataSetChanged();
        }
      }
      // Clearing items means a later onResponse with no fresh onParse takes the empty branch.
      items = null;
    } else {
      // An empty reply whose stored total equals itemCount means everything is already loaded. Any
      // other empty reply is treated as a failure. In the equal case nothing changes when
      // footerView is null.
      if(this.outer.activity.familyAdapter.getMode() == this.outer.activity.familyAdapter
          .itemCount()) {
        if(this.outer.activity.footerView != null) {
          if(mode == 0) {
            this.outer.activity.listView.onRefreshComplete();
          } else {
            this.outer.activity.footerView.showNoMore();
          }
        }
      } else {
        ToastUtils.showShort(this.outer.activity, "加载数据失败！");
        if(this.outer.activity.footerView != null) {
          if(mode == 0) {
            this.outer.activity.footerView.hideAll();
          } else {
            this.outer.activity.footerView.showFailed();
          }
        }
      }
    }

    if(this.outer.activity.loadingProgress != null
        && this.outer.activity.loadingProgress.isLoadingEnabled()) {
      this.outer.activity.loadingProgress.hideLoading();
    }
    if(onFinish != null) {
      // new Handler() binds to the Looper of the thread running onResponse. onTimeout, by
      // contrast, names the main looper explicitly.
      new Handler().post(onFinish);
    }
    // Clearing requestHandle allows the next load to start.
    this.outer.requestHandle = null;
  }

  @SuppressLint("ParserError")
  @Override
  public void onParse(byte[] body) {
    XmlParser<FamilyInfoHandler> parser;
    try {
      parser = new XmlParser<FamilyInfoHandler>();
      FamilyInfoHandler response = parser.parse(
          new FamilyInfoHandler(), body);
      if(items == null) {
        items = new ArrayList<FamilyProfile>();
      } else {
        items.clear();
      }
      // Each successful parse overwrites items and totalCount, so the callback reflects only the
      // latest page.
      items = response.getFamilyInfos();
      totalCount = response.getTotal();
    } catch (Exception e) {
      e.printStackTrace();
      if(this.outer.activity.loadingProgress != null
          && this.outer.activity.loadingProgress.isLoadingEnabled()) {
        this.outer.activity.loadingProgress.showLoadingBriefly("", 0);
      }
      // On a parse failure, mode 0 shows a network-error toast. Mode 1 nulls items instead, so
      // onResponse falls into its empty branch.
      if(mode == 0) {
        ToastUtils.showShort(this.outer.activity, this.outer.activity
            .getResources().getString(R.string.network_error));
      } else {
        items = null;
      }
    }
  }
}
