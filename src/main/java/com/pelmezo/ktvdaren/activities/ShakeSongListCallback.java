/*
 * Handles the server reply for ShakeSongActivity's song list. onParse parses the XML bytes into
 * NetworkState.roomList, sets the activity's static page and song counts, sorts the list and posts
 * the activity's updateRunnable. On a parse error, onParse briefly shows a network-error message
 * in the loading view and shows a toast. onResponse hides the loading view and posts onDone;
 * onTimeout posts onDone on the main looper and reports the timeout the same way.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import com.pelmezo.ktvdaren.net.NetworkState;
import com.pelmezo.ktvdarenlib.XMLHandler.UserSongsHandler;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;

class ShakeSongListCallback extends AbstractTask {

	final ShakeSongActivity activity;
	final Runnable onDone;

	private int total = -1;

	ShakeSongListCallback(ShakeSongActivity activity, Runnable runnable) {
		this.activity = activity;
		onDone = runnable;
	}

	@Override
	public void onResponse(byte[] data) {
		if (activity.loadingProgress != null
				&& activity.loadingProgress.isLoadingEnabled()) {
			activity.loadingProgress.hideLoading();
		}
		if (onDone != null) {
			// new Handler() binds to the looper of the thread calling onResponse, so onDone runs
			// on that thread.
			new Handler().post(onDone);
		}
	}

	@SuppressLint("ParserError")
	@Override
	public void onParse(byte[] data) {
		try {
			UserSongsHandler handler = (new XmlParser<UserSongsHandler>())
					.parse(new UserSongsHandler(), data);
			if (NetworkState.roomList == null) {
				NetworkState.roomList = new ArrayList<>();
			} else {
				NetworkState.roomList.clear();
			}
			NetworkState.roomList = handler.getSongList();
			total = handler.getTotal();
			// Five songs per page, rounded up: 12 songs give (12 + 4) / 5 = 3 pages, and 0 songs
			// give 0.
			ShakeSongActivity.pageCount = (NetworkState.roomList.size() + 4) / 5;
			ShakeSongActivity.songCount = NetworkState.roomList.size();
			ShakeSongActivity.quickSort(NetworkState.roomList, 0,
					NetworkState.roomList.size());
			for (int i = 0; i < NetworkState.roomList.size(); i++) {
				Logger2.info(
						"ShakeSongActivity",
						"-->数据："
								+ NetworkState.roomList.get(i).getArtist()
								+ "  "
								+ NetworkState.roomList.get(i).getBitrate()
								+ "  " + NetworkState.roomList.get(i).getSongName());
			}
			// The screen refresh is posted through the activity's handler and runs on that
			// handler's thread.
			activity.handler.post(activity.updateRunnable);
		} catch (Exception exception) {
			exception.printStackTrace();
			if (activity.loadingProgress != null
					&& activity.loadingProgress.isLoadingEnabled()) {
				activity.loadingProgress.showLoadingBriefly(
						"网络错误，加载数据失败！", 0);
			}
			ToastUtils.showShort(activity, "网络错误，加载数据失败！");
		}
	}

	@Override
	public void onTimeout() {
		if (onDone != null) {
			new Handler(Looper.getMainLooper()).post(onDone);
		}
		if (activity.loadingProgress != null &&
				activity.loadingProgress.isLoadingEnabled()) {
			activity.loadingProgress.showLoadingBriefly(
					"网络连接超时，加载数据失败！", 0);
		}
		ToastUtils.showShort(activity, "网络连接超时，加载数据失败！");
	}
}
