/*
 * Network callback that loads family albums into the search adapter of the outer
 * FamilyAlbumActivity. onParse stores the parsed album list and the server's total count, and
 * onResponse then uses them: mode 0 replaces the list and scrolls to the top, and mode 1 appends a
 * page. The adapter's offset holds that total, so comparing it with the adapter's item count tells
 * "nothing more" apart from a failed load. After a response the onFinish runnable is posted and
 * the loading view hidden. onTimeout also posts onFinish and reports through the footer or a
 * toast.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.XMLHandler.FamilyMusicHandler;
import com.pelmezo.ktvdarenlib.model.family.FamilyAlbumEntity;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;

class AlbumListCallback extends AbstractTask {

	/**
	 * Total from the last parsed reply; it keeps its previous value when parsing fails.
	 */
	private int totalNumber = 0;

	AlbumListCallback(FamilyAlbumActivity.SearchResultAdapter holder, int loadMode, Runnable onFinish) {
		this.holder = holder;
		this.mode = loadMode;
		this.onFinish = onFinish;
	}

	final FamilyAlbumActivity.SearchResultAdapter holder;
	final int mode;
	final Runnable onFinish;
	private ArrayList<FamilyAlbumEntity> albums;


	@Override
	public void onResponse(final byte[] data) {
		if (albums != null && albums.size() > 0) {
			// Mode 0 is a fresh load: record the total, replace all items and jump to the first
			// row.
			if (mode == 0) {
				holder.outer.searchAdapter.setOffset(totalNumber);
				holder.outer.searchAdapter.clearItems();
				holder.outer.searchAdapter.appendResults(albums);

				holder.outer.listView.setSelection(0);
				holder.outer.searchAdapter.notifyDataSetChanged();

				if (holder.outer.footerView != null) {
					holder.outer.footerView.hideAll();
				}
			} else if (mode == 1) {
				// 加载更多
				if (holder.outer.searchAdapter.getOffset() >= holder.outer.searchAdapter.getDataCount() + albums.size()) {
					// Appends only while total >= shown + new; e.g. total 25, 20 shown, 5 new
					// gives 25 >= 25 and appends, while 6 new would show the no-more state
					// instead.
					holder.outer.searchAdapter.appendResults(albums);
					if (holder.outer.footerView != null) {
						holder.outer.footerView.hideAll();
					}
				} else {
					if (holder.outer.footerView == null) {
						ToastUtils.showShort(holder.outer, "没有更多数据！");
					} else {
						holder.outer.footerView.showNoMore();
					}
				}
				int curFirstIndex = holder.outer.listView.getFirstVisiblePosition();
				Logger2.log("FamilyAlbumActivity", "curFirstIndex = "+curFirstIndex);
				// Relies on the list having a first child row here, since getChildAt(0) is
				// dereferenced.
				int curOffset = holder.outer.listView.getChildAt(0).getTop();
				Logger2.log("FamilyAlbumActivity", "curOffset = "+curOffset);
				// The adapter is refreshed only when the list rests exactly at its top.
				if(curFirstIndex==0 && curOffset ==0){
					holder.outer.searchAdapter.notifyDataSetChanged();
				}

			}
		} else {
			Logger2.log("ly_getTotalNumber", ""+ holder.outer.searchAdapter.getOffset());
			Logger2.log("ly_getListSize", ""+holder.outer.searchAdapter.getDataCount());
			if (mode == 0) {
				holder.outer.searchAdapter.setOffset(totalNumber);
				holder.outer.searchAdapter.clearItems();
			}

			// Offset equal to item count means nothing is missing, e.g. total 0 and no items after
			// a mode 0 reset, so this is "no data" or "no more" rather than an error.
			if (holder.outer.searchAdapter.getOffset() == holder.outer.searchAdapter.getDataCount()) {
				if (mode == 0) {
					ToastUtils.showShort(holder.outer, "当前无数据！");
					if (holder.outer.footerView != null) {
						holder.outer.footerView.hideAll();
					}
					holder.outer.searchAdapter.clearItems();
					holder.outer.searchAdapter.notifyDataSetChanged();
				} else {
					if (holder.outer.footerView == null) {
						ToastUtils.showShort(holder.outer, "没有更多数据！");
					} else {
						holder.outer.footerView.showNoMore();
					}
				}
			} else {
				// Items are still missing, so this is treated as failed: a mode 1 footer shows its
				// failed state, otherwise a toast is shown.
				if (mode == 1 && holder.outer.footerView != null) {
					holder.outer.footerView.showFailed();
				} else {
					if (holder.outer.footerView != null) {
						holder.outer.footerView.hideAll();
					}
					ToastUtils.showShort(holder.outer, "加载数据失败！");
				}
			}
		}

		if (onFinish != null) {
			// new Handler() uses the current thread's Looper, unlike onTimeout, which posts to the
			// main looper.
			Handler handler = new Handler();
			handler.post(onFinish);
		}

		if (holder.outer.loadingView != null && holder.outer.loadingView.isLoadingEnabled()) {
			holder.outer.loadingView.hideLoading();
		}
	}

	@Override
	@SuppressLint("ParserError")
	public void onParse(final byte[] data) {
		try {
			FamilyMusicHandler handler = (FamilyMusicHandler) new XmlParser<FamilyMusicHandler>().parse(
					new FamilyMusicHandler(), data);
			if (albums == null) {
				albums = new ArrayList<FamilyAlbumEntity>();
			} else {
				albums.clear();
			}
			// The list made or cleared above is replaced here by the handler's own list.
			albums = handler.getAlbums();
			totalNumber = handler.getTotal();

			Logger2.log("ly_listsize", albums.size()+"");
			Logger2.log("ly_totalNum", totalNumber+"");
		} catch (Exception e) {
			e.printStackTrace();
			if (holder.outer.loadingView != null && holder.outer.loadingView.isLoadingEnabled()) {
				holder.outer.loadingView.showLoadingBriefly("", 0);
			}
			ToastUtils.showShort(holder.outer, holder.outer.getResources().getString(R.string.network_error));
			// Null albums sends onResponse into its empty branch.
			albums = null;
		}
	}

	@Override
	public void onTimeout() {
		Logger2.log("FamilyAlbumActivity", "网络超时");
		if (onFinish != null) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(onFinish);
		}

		if (holder.outer.loadingView != null && holder.outer.loadingView.isLoadingEnabled()) {
			holder.outer.loadingView.showLoadingBriefly("", 0);
		}
		if (holder.outer.footerView != null && mode == 1) {
			holder.outer.footerView.showFailed();
		} else {
			if (holder.outer.footerView != null) {
				holder.outer.footerView.hideAll();
			}

			ToastUtils.showShort(holder.outer, holder.outer.getResources().getString(R.string.network_timeout));
		}
	}

}
