/*
 * Fetches one page of recently visited rooms over HTTP on a background thread and merges it into
 * the screen's list on the UI thread. The background step builds the query from the user id, page
 * index and page size. It parses the XML reply into room entities and, while the screen is on page
 * 1, stores the server's total on the activity. The UI step posts the optional finish callback,
 * then reports failure, reports no data, or adds the rooms. Depending on whether more pages
 * remain, the footer is then hidden or shows no more.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.AsyncTask;
import android.os.Handler;

import com.pelmezo.ktvdarenlib.XMLHandler.XmlListParser;
import com.pelmezo.ktvdarenlib.model.live.LiveHomeEntity;
import com.pelmezo.ktvdarenlib.model.live.LiveHomeRootEntity;
import com.pelmezo.ktvdarenlib.network.HttpHelper;

import java.util.List;

/**
 * 最近到访的房间 请求数据
 * 
 */
/* package */class RecentRoomsLoadTask extends AsyncTask<Integer, Void, Void> {

	final RecentAccessAty activity;

	final int pageIndex;
	final int pageSize;
	final Runnable onFinished;
	/**
	 * Stays null when the fetch returns no bytes, which deliverResult treats as failure.
	 */
	List<LiveHomeEntity> rooms = null;

	RecentRoomsLoadTask(final RecentAccessAty activity, final int pageIndex, final int pageSize,
			final Runnable onFinished) {
		this.activity = activity;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.onFinished = onFinished;
	}

	@Override
	protected Void doInBackground(Integer... params) {

		loadRooms(params);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		deliverResult(result);
	}

	/* package */protected Void loadRooms(Integer... params) {
		String url = "http://xc.service.karaoke-app.example/RoomService.aspx";
		String[][] args = new String[][] { { "op", "getlastedrooms" }, { "uid", "" + activity.userId },
				{ "i", "" + pageIndex }, { "s", "" + pageSize } };
		fetchAndParse(url, args);

		return null;
	}

	/* package */protected void deliverResult(Void result) {
		if (onFinished != null) {
			// The Handler is created inside onPostExecute on the UI thread, so the callback runs
			// there after this method returns.
			Handler h = new Handler();
			h.post(onFinished);
		}
		// A total of -1 or a null room list counts as failure, giving a toast and the footer's
		// failed state.
		if (activity.totalCount != -1 && rooms != null) {

			if (activity.totalCount == 0) {
				// no data
				activity.showToast("暂无数据");
			} else {
				// More pages are assumed when the list would still be short of the total and this
				// page came back full. For example, with 20 held, 20 new, a total of 57 and a page
				// size of 20, the list reaches 40 of 57. Otherwise the footer shows no more.
				if (activity.roomList.size() + rooms.size() != activity.totalCount && rooms.size() >= pageSize) {

					// Page 1 clears the list in both branches, so a refresh drops the old rows
					// before the new ones are added.
					if (pageIndex == 1) {
						// replace items
						activity.roomList.clear();
					} else {
						activity.footerView.hideAll();
					}
					activity.refreshListState();
					activity.roomList.addAll(rooms);
					activity.adapter.notifyDataSetChanged();

				} else {
					if (pageIndex == 1) {
						// replace items
						activity.roomList.clear();
					}

					activity.footerView.showNoMore();
					activity.roomList.addAll(rooms);
					activity.adapter.notifyDataSetChanged();
					activity.refreshListState();
				}
			}

		} else {
			activity.showToast("取数据失败");
			activity.footerView.showFailed();
		}
	}

	private void fetchAndParse(String url, String[][] parameters) {
		byte[] raw = HttpHelper.get(url, parameters);
		if (rooms != null) {
			rooms.clear();
		}

		if (raw != null) {
			// use XmlListParser to parse live home root entities
			final XmlListParser parser = new XmlListParser<>(LiveHomeRootEntity.class, raw);
			rooms = parser.getEntities();
			// The activity's current page index is checked here, not this task's pageIndex.
			if (activity.getPageIndex() == 1) {
				// record the total
				activity.totalCount = parser.getTotal();
			}

		}
	}

}
