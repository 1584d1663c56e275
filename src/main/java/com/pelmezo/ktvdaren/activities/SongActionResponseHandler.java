/*
 * Handles the server's reply to an operation on one work from the works selection screen.
 * onResponse parses the XML reply into a ScoreCounts result and branches on the action code. Code
 * 2 clears the checked row and reloads; codes 3 and 4 read the result's perfect value as a status
 * code and show a toast for each outcome, reloading on success. operationAllowed is set back to
 * true on timeout, on any exception, and for each status code handled under actions 3 and 4;
 * action 2 and any other status code leave it unchanged.
 */
package com.pelmezo.ktvdaren.activities;

import android.util.Log;

import com.pelmezo.ktvdarenlib.XMLHandler.SearchResultHandler;
import com.pelmezo.ktvdarenlib.model.ScoreCounts;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

class SongActionResponseHandler extends AbstractTask {

	final SelectZuopinAty activity;

	final int action;

	/**
	 * Result of the last parsed reply; filled only in onResponse.
	 */
	ScoreCounts result;

	SongActionResponseHandler(SelectZuopinAty activity, int action) {
		super();
		this.activity = activity;
		this.action = action;
	}

	@Override
	public void onResponse(byte[] response) {
		try {
			SearchResultHandler searchresulthandler = new XmlParser<SearchResultHandler>()
					.parse(new SearchResultHandler(), response);
			if (result == null) {
				result = new ScoreCounts();
			}
			result = searchresulthandler.getResult();
			// Action codes other than 2, 3 and 4 are parsed and logged but change nothing.
			switch (action) {
			case 2:
				activity.listAdapter.setCheckedPosition(-1);
				activity.songAdapter.loadSongs(null, activity.userId, 0, true);
				activity.selectedPosition = -1;
				break;
			case 3:// 设置主打歌曲
				if (result.getPerfect() == 1) {
					Log.d("SelectZuopinAty", "设置主打歌曲成功！");
					// On success, the toast text comes from buildLimitMessage with the result's
					// good and miss values.
					ToastUtils.showLong(
							activity,
							activity.buildLimitMessage(result.getGood(),
									result.getMiss()));
					activity.operationAllowed = true;
					activity.songAdapter
							.loadSongs(null, activity.userId, 0, false);
					activity.selectedPosition = -1;
				} else if (result.getPerfect() == 2) {
					activity.operationAllowed = true;
					ToastUtils
							.showLong(activity, "您今天设置主打歌曲的次数已经用完！");
					Log.d("SelectZuopinAty", "您今天设置主打歌曲的次数已经用完");
				} else if (result.getPerfect() == 0) {
					activity.operationAllowed = true;
					ToastUtils.showLong(activity, "设置主打歌曲失败！");
					Log.d("SelectZuopinAty", "设置主打歌曲失败！");
				} else if (result.getPerfect() == -1) {
					activity.operationAllowed = true;
					ToastUtils.showLong(activity, "此歌曲已被置顶！");
					Log.d("SelectZuopinAty", "此歌曲已被置顶！");
				}
				break;
			case 4:// 取消主打歌曲
				if (result.getPerfect() == 1) {
					activity.operationAllowed = true;
					Log.d("SelectZuopinAty", "取消主打歌曲成功！");
					ToastUtils.showLong(activity, "取消主打歌曲成功！");
					activity.songAdapter
							.loadSongs(null, activity.userId, 0, true);
					activity.selectedPosition = -1;
				} else if (result.getPerfect() == 0) {
					activity.operationAllowed = true;
					ToastUtils.showLong(activity, "取消主打歌曲失败！");
					Log.d("SelectZuopinAty", "取消主打歌曲失败！");

				} else if (result.getPerfect() == -1) {
					ToastUtils.showLong(activity, "此歌曲已被删除！");
					activity.operationAllowed = true;
					Log.d("SelectZuopinAty", "此歌曲已被删除！");
				}
				break;

			}
			Logger2.log("SelectZuopinAty", "获取返回数据 = " + result.getPerfect());
		} catch (Exception e) {
			activity.operationAllowed = true;
			e.printStackTrace();
		}
	}

	/**
	 * Parsing happens in onResponse, so this hook does nothing.
	 */
	@Override
	public void onParse(byte[] searchResult) {

	}

	@Override
	public void onTimeout() {
		Logger2.log("SelectZuopinAty", "网络超时");
		activity.operationAllowed = true;

	}
}
