/*
 * Loads a page of the family search list from an XML response and applies it to the FamiliesAty
 * list, footer and loading indicator. onResponse reads the entries and totalNumber that onParse
 * stored, so onParse must run before it. A parse error nulls entries. Load mode 0 replaces the
 * list and stores the server total in the adapter through setMode. Mode 1 appends a further page.
 * onTimeout handles a request that got no answer, and both paths post onFinish to a Handler.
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
 * 家族列表
 *
 */
class FamilyListCallback extends AbstractTask {

    final FamiliesAty.SearchHistoryAdapter owner;
    final int loadMode;
    final Runnable onFinish;

    /**
     * The server-reported total from the last parse. Mode 0 stores it in the adapter through
     * setMode, and getMode returns it later.
     */
    private int totalNumber = 0;
    private ArrayList<FamilyProfile> entries;
    
    FamilyListCallback(FamiliesAty.SearchHistoryAdapter target, int loadMode, Runnable onFinish) {
        super();
        owner = target;
        this.loadMode = loadMode;
        this.onFinish = onFinish;
    }
  
    @Override
    public void onResponse(byte[] result) {

        if (entries != null && entries.size() > 0) {
            if (this.loadMode == 0) {
                owner.activity.historyAdapter.setMode(totalNumber);
                owner.activity.historyAdapter.clearItems();
                owner.activity.historyAdapter.addItems(entries);
                owner.activity.listView.setSelection(0); // 选择第一个条目
                owner.activity.historyAdapter.notifyDataSetChanged();
                if (owner.activity.footerView != null)
                    owner.activity.footerView.hideAll();
            } else if (this.loadMode == 1) {

                // A page is appended only while the stored total is at least the current count
                // plus the page size. For example, with a total of 25 and 20 items shown, a page
                // of 5 gives 25 >= 25 and is added, while a page of 6 is dropped and "no more" is
                // shown.
                if (owner.activity.historyAdapter.getMode() >= owner.activity.historyAdapter.itemCount() + entries.size()) { // 如果服务器端的结果大于前面总的结果数  
                    owner.activity.historyAdapter.addItems(entries);
                    if (owner.activity.footerView != null)
                        owner.activity.footerView.hideAll();
                } else {
                    if (owner.activity.footerView == null) {
                        ToastUtils.showShort(owner.activity, "没有更多数据！");
                    } else {
                        owner.activity.footerView.showNoMore();
                    }
                }
                // In mode 1 the list is refreshed only when it sits exactly at the top, with first
                // visible position 0 and first child top 0.
                int curFirstIndex = owner.activity.listView.getFirstVisiblePosition();
                Logger2.log("FamiliesAtyTAG", "curFirstIndex = " + curFirstIndex);
                int curOffset = owner.activity.listView.getChildAt(0).getTop();
                Logger2.log("FamiliesAtyTAG", "curOffset = " + curOffset);
                if (curFirstIndex == 0 && curOffset == 0) {
                    owner.activity.historyAdapter.notifyDataSetChanged();
                }
            }
        } else {
            Logger2.log("ly_getTotalNumber", owner.activity.historyAdapter.getMode() + "");
            Logger2.log("ly_getListSize", owner.activity.historyAdapter.itemCount() + "");
            // With no entries, mode 0 still resets the total and clears the list. For example,
            // after a first-load parse error the total stays 0 and the count becomes 0, so the "no
            // data" toast shows.
            if (this.loadMode == 0) {
                owner.activity.historyAdapter.setMode(totalNumber);
                owner.activity.historyAdapter.clearItems();
            }
            // Equal total and count means nothing further exists. A first load then reports no
            // data, and a later load marks the footer as the end. Otherwise the load counts as
            // failed: mode 1 with a footer shows the failed footer, and the other cases show a
            // toast.
            if (owner.activity.historyAdapter.getMode() == owner.activity.historyAdapter.itemCount()) {
                if (this.loadMode == 0) {
                    ToastUtils.showShort(owner.activity, "当前无数据！");
                    if (owner.activity.footerView != null)
                        owner.activity.footerView.hideAll();
                    owner.activity.historyAdapter.clearItems();
                    owner.activity.historyAdapter.notifyDataSetChanged();

                } else {
                    if (owner.activity.footerView == null) {
                        ToastUtils.showShort(owner.activity, "没有更多数据！");
                    } else {
                        owner.activity.footerView.showNoMore();
                    }
                }
            } else {
                if (this.loadMode == 1 && (owner.activity.footerView != null)) {
                    owner.activity.footerView.showFailed();
                } else {
                    if (owner.activity.footerView != null)
                        owner.activity.footerView.hideAll();
                    ToastUtils.showShort(owner.activity, "加载数据失败！");
                }
            }
        }

        // Handler() binds to the looper of the thread calling onResponse. The timeout path names
        // the main looper explicitly.
        if (this.onFinish != null) {
            Handler handler = new Handler();
            handler.post(onFinish);
        }
      if(owner.activity.loadingProgress!=null&&owner.activity.loadingProgress.isLoadingEnabled()){
           owner.activity.loadingProgress.hideLoading();
        }    
    }

    @Override
    @SuppressLint("ParserError")
    public void onParse(byte[] result) {
        try {
            FamilyInfoHandler familyInfoHandler = new XmlParser<FamilyInfoHandler>().parse(
                    new FamilyInfoHandler(),
                    result);
            if (entries == null) {
                entries = new ArrayList<FamilyProfile>();
            } else {
                entries.clear();
            }

            entries = familyInfoHandler.getFamilyInfos();        	
        	totalNumber=familyInfoHandler.getTotal();
                
            Logger2.log("ly_listsize", entries.size() + "");
            Logger2.log("ly_totalNum", totalNumber + "");
            
        } catch (Exception e) {
        	e.printStackTrace();
        	// A parse error briefly shows the loading view and a network error toast. It then
        	// nulls entries, so onResponse takes the empty branch.
        	if(owner.activity.loadingProgress!=null&&owner.activity.loadingProgress.isLoadingEnabled()){
        		owner.activity.loadingProgress.showLoadingBriefly("", 0) ;
        	}
        	ToastUtils.showShort(owner.activity,owner.activity.getResources().getString(R.string.network_error));
        	entries = null;
        }
    }

    @Override
    public void onTimeout() {
        Logger2.log("FamiliesAtyTAG", "网络超时");
        if (this.onFinish != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(onFinish);
        }
        if(owner.activity.loadingProgress!=null&&owner.activity.loadingProgress.isLoadingEnabled()){
       	 owner.activity.loadingProgress.showLoadingBriefly("", 0) ;
       }  
        // A timeout in mode 1 with a footer marks the footer as failed. Otherwise the footer, if
        // present, is hidden and a timeout toast is shown.
        if (owner.activity.footerView != null && this.loadMode == 1) {
            owner.activity.footerView.showFailed();
        } else {
            if (owner.activity.footerView != null)
                owner.activity.footerView.hideAll();
            ToastUtils.showShort(owner.activity,owner.activity.getResources().getString(R.string.network_timeout));	
        }
    }

}
