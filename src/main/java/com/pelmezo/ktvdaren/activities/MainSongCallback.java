/*
 * Handles the server reply for setting (opType 3) or unsetting (opType 4) a song as main song on
 * ZuopinTabAty. onParse parses the XML bytes into a ScoreCounts whose perfect field carries the
 * result code and shows a toast for each code. On success it reloads the songs, clears the
 * selection and sets flag 7. For each code they handle, and on any exception, onParse and
 * onTimeout set the activity's mainSongRequestAllowed gate back to true.
 */
package com.pelmezo.ktvdaren.activities;

import android.util.Log;

import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdaren.util.FlagSwitch;

class MainSongCallback extends AbstractTask {

	final ZuopinTabAty activity;
	final int opType;
	com.pelmezo.ktvdarenlib.model.ScoreCounts response;
	
	MainSongCallback(ZuopinTabAty activity, int opType) {
		this.activity = activity;
		this.opType = opType;
	}
	
	@Override
	public void onParse(byte[] bytes) {
		
		try {
			com.pelmezo.ktvdarenlib.XMLHandler.SearchResultHandler handler = new com.pelmezo.ktvdarenlib.util.XmlParser<com.pelmezo.ktvdarenlib.XMLHandler.SearchResultHandler>().parse(new com.pelmezo.ktvdarenlib.XMLHandler.SearchResultHandler(), bytes);
			if (response == null) {
				response = new com.pelmezo.ktvdarenlib.model.ScoreCounts();
			}
			response = handler.getResult();
			switch (opType) {
			case 3:
				// result codes: 1 success, 2 daily limit used up, 0 failure, -1 already set on top
				if (response.getPerfect() == 1) {
					Log.d("ZuopinTabAty", "设置主打歌曲成功！");
					// The success toast text is built from the good and miss fields of the same
					// reply.
					ToastUtils.showLong(activity, activity.buildStickLimitMessage(response.getGood(), response.getMiss()));
					// mainSongRequestAllowed is the request gate that ZuopinItemClickListener
					// checks, so every outcome must set it back to true or the menu stays blocked.
					activity.mainSongRequestAllowed = true;
					activity.adapter.loadSongs(null, activity.userId, 0);
					activity.selectedPosition = -1;
					FlagSwitch.setFlag(7, true);
				} else if (response.getPerfect() == 2) {
					activity.mainSongRequestAllowed = true;
					ToastUtils.showLong(activity , "您今天设置主打歌曲的次数已经用完！");
					Log.d("ZuopinTabAty", "您今天设置主打歌曲的次数已经用完");
				} else if (response.getPerfect() == 0) {
					activity.mainSongRequestAllowed = true;
					ToastUtils.showLong(activity , "设置主打歌曲失败！");
					Log.d("ZuopinTabAty", "设置主打歌曲失败！");
				} else if(response.getPerfect() == -1){
					activity.mainSongRequestAllowed = true;
					ToastUtils.showLong(activity , "此歌曲已被置顶！");
					Log.d("ZuopinTabAty", "此歌曲已被置顶！");
				}
				break;
			case 4:
				if (response.getPerfect() == 1) {
					activity.mainSongRequestAllowed = true;
					Log.d("ZuopinTabAty", "取消主打歌曲成功！");
					ToastUtils.showLong(activity , "取消主打歌曲成功！");
					activity.adapter.loadSongs(null, activity.userId, 0);
					activity.selectedPosition = -1;
					FlagSwitch.setFlag(7, true);
				} else if (response.getPerfect() == 0) {
					activity.mainSongRequestAllowed = true;
					ToastUtils.showLong(activity , "取消主打歌曲失败！");
					Log.d("ZuopinTabAty", "取消主打歌曲失败！");
				} else if (response.getPerfect() == -1) {
					ToastUtils.showLong(activity , "此歌曲已被删除！");
					activity.mainSongRequestAllowed = true;
					Log.d("ZuopinTabAty", "此歌曲已被删除！");
				}
				break;
			}
			// Logged for either opType, including codes that matched no branch.
			Logger2.log("ZuopinTabAty", "获取返回数据 = " + response.getPerfect());
			
			// The list is refreshed for every parsed reply, even one that caused no reload.
			activity.adapter.notifyDataSetChanged();
		} catch (Exception e) {
			// A parse failure, or an exception from any branch above, still reopens the gate but
			// shows nothing to the user.
			activity.mainSongRequestAllowed = true;
			e.printStackTrace();
		}
		
	}

	@Override
	public void onTimeout() {
		Logger2.log("ZuopinTabAty", "网络超时");
		activity.mainSongRequestAllowed = true;
	}

	/**
	 * All handling happens in onParse, so this callback is left empty.
	 */
	@Override
	public void onResponse(byte[] b) {
	}

}
