/*
 * Search task for group members: onParse turns the XML reply into member summaries and a total,
 * and onResponse then applies them to the member adapter, either replacing the list (mode 0) or
 * appending a page (mode 1). The two share the items list and sortIndex, so onParse must run
 * before onResponse for the results to appear. Every outcome ends with the optional onDone
 * Runnable posted, and parse failures or timeouts show a short failure message on the loading
 * view.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.XMLHandler.AccountInfoHandler;
import com.pelmezo.ktvdarenlib.model.ChatUser;
import com.pelmezo.ktvdarenlib.model.message.UserSummary;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;

class SearchResultCallback extends AbstractTask {
	
	final IMGroupMemberSearchActivity.MemberListAdapter holder;
	/**
	 * 0 replaces the list with the first page, 1 appends the next page.
	 */
	final int mode;
	final Runnable onDone;
	
	private ArrayList<UserSummary> items;
	/**
	 * Total member count from the reply, used as the adapter's total in mode 0; stays -1 until a
	 * parse succeeds.
	 */
	private int sortIndex;
	
	SearchResultCallback(IMGroupMemberSearchActivity.MemberListAdapter pHolder, int searchMode, Runnable pOnDone) {
		super();
		sortIndex = -1;
		holder = pHolder;
		mode = searchMode;
		onDone = pOnDone;
	}
	
	@Override
	public void onResponse(byte[] data) {
		if (items != null && items.size() > 0) {
			if (mode == 0) {
				holder.activity.memberAdapter.clearItems();
				// The adapter's total is what later appends are checked against.
				holder.activity.memberAdapter.setTotal(sortIndex);
				holder.activity.memberAdapter.addItems(items);
				// Setting the adapter again makes the list show the new contents from the top.
				holder.activity.contactListView.setAdapter(holder.activity.memberAdapter);  // 设置适配器
				if (holder.activity.footerView != null) {
					holder.activity.footerView.hideAll();
				}
			} else if (mode == 1) {
				// Example: total 45 with 40 loaded accepts a page of 5 (45 >= 45) but drops a page
				// of 10 (50 > 45) and shows the no-more toast instead.
				if (holder.activity.memberAdapter.getTotal() >= holder.activity.memberAdapter.getLoadedCount() + items.size()) {
					
					// 追加数据
					holder.activity.memberAdapter.addItems(items);
					if (holder.activity.footerView != null) {
						holder.activity.footerView.hideAll();
					}
				} else {
					ToastUtils.showShort(holder.activity, "没有更多数据！");
				}

				int curFirstIndex = holder.activity.contactListView.getFirstVisiblePosition();
				Logger2.log(holder.activity.logTag, "curFirstIndex = " + curFirstIndex);
				// A list with no visible child counts as offset 0.
				int curOffset = holder.activity.contactListView.getChildAt(0) == null ? 0 : holder.activity.contactListView.getChildAt(0).getTop();
				Logger2.log(holder.activity.logTag, "curOffset = " + curOffset);
				// At the very top the list is simply redrawn; otherwise the first visible row is
				// repositioned to keep the view in place.
				if (curFirstIndex == 0 && curOffset == 0) {
					holder.activity.memberAdapter.notifyDataSetChanged();
				} else {
					// Offset is footer height plus the row's top minus one list item height; e.g.
					// footer 60, top -20, item 80 gives -40.
					holder.activity.contactListView.setSelectionFromTop(curFirstIndex, (int)((holder.activity.footerView == null ? 0 : holder.activity.footerView.getHeight()) + (curOffset - holder.activity.getResources().getDimension(R.dimen.accompany_list_item_height))));
				}
			}
			
			if (holder.activity.loadingView != null && holder.activity.loadingView.isLoadingEnabled()) {
				holder.activity.loadingView.hideLoading();
			}
		} else if (holder.activity.memberAdapter.getTotal() == holder.activity.memberAdapter.getLoadedCount()) { 
			if (mode == 0) {
				Log.d(holder.activity.logTag, "here 1");
				holder.activity.memberAdapter.clearItems();
				holder.activity.memberAdapter.setTotal(0);
				holder.activity.memberAdapter.notifyDataSetChanged();
				ToastUtils.showShort(holder.activity, "亲，暂无数据！");
			} else if (mode == 1) {
				if (holder.activity.footerView != null) {
					holder.activity.footerView.showNoMore();
				}
			}
			
			if (holder.activity.loadingView != null && holder.activity.loadingView.isLoadingEnabled()) {
				holder.activity.loadingView.hideLoading();
			}
		} else {
			// An empty reply while more members were expected is treated as a failure, and the
			// list is cleared in both modes.
			holder.activity.memberAdapter.clearItems();
			holder.activity.memberAdapter.setTotal(0);
			holder.activity.memberAdapter.notifyDataSetChanged();
			
			if (mode == 1 && holder.activity.footerView != null) {
				holder.activity.footerView.showFailed();
			}
			
			if (holder.activity.loadingView != null && holder.activity.loadingView.isLoadingEnabled()) {
				holder.activity.loadingView.showLoadingBriefly("搜索失败！", 0);
			}
		}
		
		if (onDone != null) {
			// This Handler uses the calling thread's looper, unlike the main-looper posts in the
			// other two methods.
			new Handler().post(onDone);
		}
	}

	@Override
	public void onParse(byte[] data) {
		try {
		    AccountInfoHandler handler = new XmlParser<AccountInfoHandler>().parse(new AccountInfoHandler(), data);
		    // The list is reused between calls and cleared so a new reply never mixes with the
		    // previous one.
		    if (items == null) {
		        items = new ArrayList<UserSummary>();
		    } else {
		        items.clear();
		    }
		    
			ArrayList<ChatUser> tmpItems = handler.getAccounts();
            if (tmpItems != null) {
                for (int i = 0; i < tmpItems.size(); i++) {
                    UserSummary tmpSummary = new UserSummary();
                    tmpSummary.setUser(tmpItems.get(i));
                    tmpSummary.setChecked(false);
                    tmpSummary.setSelected(false);
                    // Each summary starts unchecked and unselected and copies the user's circle
                    // id.
                    tmpSummary.setCircleId(tmpItems.get(i).getCircleId());
                    items.add(tmpSummary);
                }
            }

			sortIndex = handler.getTotal();  
		} catch (Exception e) {
			e.printStackTrace();
			new Handler(Looper.getMainLooper()).post(new EmptyRunnable(this));
	        if (holder.activity.loadingView != null && holder.activity.loadingView.isLoadingEnabled()) {
	            holder.activity.loadingView.showLoadingBriefly("搜索失败！", 0);
	        }
		}
	}

	@Override
	public void onTimeout() {
		Logger2.log(holder.activity.logTag, "网络超时");
		if (onDone != null) {
			new Handler(Looper.getMainLooper()).post(onDone);
		}
		
		if (holder.activity.loadingView != null && holder.activity.loadingView.isLoadingEnabled()) {
		    holder.activity.loadingView.showLoadingBriefly("搜索失败！", 0);
        }
		
        if (holder.activity.footerView != null) {
            holder.activity.footerView.showFailed();
        }
	}
}
