/*
 * Loads a user's works list into ZuopinTabAty's adapter. onParse turns the XML bytes into a list
 * of ZuopinEntity and a total count; on failure it sets the list to null and shows a network error
 * toast. onResponse reads what onParse stored, so an unparsed reply counts as empty. It then
 * updates the adapter and footer: loadType 0 replaces the list and 1 appends a page. It also hides
 * the loading indicator and posts the optional callback. onTimeout posts the callback too and
 * shows the timeout feedback.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.XMLHandler.UserSongsHandler2;
import com.pelmezo.ktvdarenlib.model.ZuopinEntity;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;

class ZuopinListCallback2 extends AbstractTask {

	final ZuopinTabAty.SongListAdapter holder;
	final int loadType;
	private ArrayList<ZuopinEntity> list;
	final Runnable callback;
    /**
     * Holds the total song count from the reply, not a selection; it is set in onParse and stays
     * -1 until then.
     */
    private int selectedIndex = -1;
	ZuopinListCallback2(ZuopinTabAty.SongListAdapter ah, int loadType, Runnable callback) {
		this.holder = ah;
		this.loadType = loadType;
		this.callback = callback;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void onResponse(byte[] bytes) {
		if (null != list && list.size() > 0) {
			if (loadType == 0) {
				holder.activity.setLoadingVisibility(View.GONE);
				// reload
				holder.activity.adapter.setSortMode(selectedIndex);
				holder.activity.adapter.clearSongs();
				holder.activity.adapter.addSongs(list);
				holder.activity.adapter.notifyDataSetChanged();
				if (null != holder.activity.footerView) {
					holder.activity.footerView.hideAll();
				}
			} else if (loadType == 1) {
				// A page is appended only if the total still covers it. Example: total 30, 20
				// loaded and 10 new gives 30 >= 30, so the page is added. With 15 new, 30 < 35,
				// and the footer shows no more instead.
				if (holder.activity.adapter.getSortMode() >=
                        holder.activity.adapter.getSongCount() + list.size()) {
					// more
					holder.activity.adapter.addSongs(list);
					if (null != holder.activity.footerView) {
						holder.activity.footerView.hideAll();
					}
				} else {
					if (null != holder.activity.footerView) {
						holder.activity.footerView.showNoMore();
					}
				}

                // must reserve current position
                int curFirstIndex = holder.activity.listView.getFirstVisiblePosition();
                Logger2.log("ZuopinTabAty", "curFirstIndex = " + curFirstIndex);
                // A list with no visible child counts as offset 0.
                int curOffset = holder.activity.listView.getChildAt(0) == null ? 0 : holder.activity.listView.getChildAt(0).getTop();
                Logger2.log("ZuopinTabAty", "curOffset = " + curOffset);
                // A list already at its very top needs only a plain refresh.
                if (0 == curFirstIndex && 0 == curOffset) {
                    holder.activity.adapter.notifyDataSetChanged();
                } else {
                    // Keeps the same top row, shifted up by one item height and down by the footer
                    // height. Example: offset -40, item height 120 and footer 60 give a top of
                    // -100. The float dimension is truncated by the int cast.
                    holder.activity.listView.setSelectionFromTop(
                            curFirstIndex,
                            (int) (curOffset - holder.activity.getResources().getDimension(R.dimen.accompany_list_item_height) +
                                    ((null != holder.activity.footerView) ? holder.activity.footerView.getHeight() : 0)));
                }
			}
		} else {
			// An empty or unparsed list whose total equals the loaded count means there is nothing
			// more; otherwise it is handled as a failure.
			if (holder.activity.adapter.getSortMode() == holder.activity.adapter.getSongCount()) {
				// no more data
				if (loadType == 0) {
					holder.activity.setLoadingVisibility(View.GONE);
					holder.activity.adapter.setSortMode(0);
					holder.activity.adapter.clearSongs();
					holder.activity.adapter.notifyDataSetChanged();
					ToastUtils.showShort(holder.activity, "当前无数据！");
					if (null != holder.activity.footerView) {
						holder.activity.footerView.hideAll();
					}
				} else if (null != holder.activity.footerView) {
					holder.activity.footerView.showNoMore();
				}
			} else if (null != holder.activity.footerView && loadType == 1) {
				holder.activity.footerView.showFailed();
			} else {
				if (null != holder.activity.footerView) {
					holder.activity.footerView.hideAll();
				}
				ToastUtils.showShort(holder.activity, "加载数据失败！");
			}
		}

		if (null != holder.activity.loadingProgress &&
				holder.activity.loadingProgress.isLoadingEnabled()) {
			holder.activity.loadingProgress.hideLoading();
		}
		if (null != callback) {
			// new Handler() uses the calling thread's looper, while onTimeout posts on the main
			// looper.
			new Handler().post(callback);
		}
		holder.activity.selectedPosition = -1;
	}

	@SuppressLint("ParserError")
    @Override
	public void onParse(byte[] bytes) {
		try {
			UserSongsHandler2 handler = new UserSongsHandler2();
			XmlParser<UserSongsHandler2> mParser = new XmlParser<UserSongsHandler2>();
			handler = mParser.parse(handler, bytes);
			if (null ==  list) {
				list = new ArrayList<ZuopinEntity>();
			} else {
				list.clear();
			}
			list = handler.getSongs();
            selectedIndex = handler.getTotal();
            Logger2.log("ZuopinTabAty", "获取作品数据");
            for (int i = 0; i < list.size(); i++) {
                Logger2.log("ZuopinTabAty", "数据：" + list.get(i).getSongName());
            }
		} catch (Exception e) {
			e.printStackTrace();
			if (null != holder.activity.loadingProgress &&
					holder.activity.loadingProgress.isLoadingEnabled()) {
				// A parse failure shows the loading view briefly with an empty message and 0, as
				// the timeout path does.
				holder.activity.loadingProgress.showLoadingBriefly("", 0);
			}
			ToastUtils.showShort(holder.activity,
					holder.activity.getResources().getString(R.string.network_error));
			// A null list makes onResponse take its empty branch.
			list = null;
		}
    }

	@Override
	public void onTimeout() {
		Logger2.log("ZuopinTabAty", "网络超时");
		if (null != callback) {
			new Handler(Looper.getMainLooper()).post(callback);
		}
		if (null != holder.activity.loadingProgress &&
				holder.activity.loadingProgress.isLoadingEnabled()) {
			holder.activity.loadingProgress.showLoadingBriefly("", 0);
		}
		// A page load shows the footer's failed state; a reload, or a screen with no footer, hides
		// the footer and shows the timeout toast.
		if (null != holder.activity.footerView && loadType == 1) {
			holder.activity.footerView.showFailed();
		} else {
			if (null != holder.activity.footerView) {
				holder.activity.footerView.hideAll();
			}
			ToastUtils.showShort(holder.activity,
					holder.activity.getResources().getString(R.string.network_timeout));
		}
	}
}
