/*
 * Background thread that fetches the current user's works from the music service, parses the XML
 * reply, keeps the first record of each version and wraps the records for display. Results reach
 * the activity only by posting to the main handler. A success runnable carries the list; a failure
 * runnable covers every other case. Exactly one of the two is posted per run.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Handler;

import com.pelmezo.ktvdaren.box.ModelTextProvider;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.XMLHandler.UserSongsHandler;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.model.RecordInfo;
import com.pelmezo.ktvdarenlib.network.HttpHelper;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 作品列表加载线程
 * 
 */
class ShakeSongLoader extends Thread {
	final ShakeSongNewActivity activity;

	ShakeSongLoader(ShakeSongNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		int userid = AccountManager.getInstance().getCurrentUid(activity);
		// A uid of 0 means no user: no request is made and the failure is posted.
		if (userid != 0) {
			// Asks for 60 records starting at offset 0; a null reply falls through to the failure
			// post.
			byte[] data = HttpHelper.get(
					ServerUrls.serviceV2Url + "UserMusicService.aspx",
					new String[][] { { "op", "SearchAllUserMusic" },
							{ "Userid", userid + "" },
							{ "RecordStart", "0" }, { "RecordCount", "60" } });
			if (data != null) {
				XmlParser<UserSongsHandler> parser = new XmlParser<UserSongsHandler>();
				UserSongsHandler handler = parser.parse(new UserSongsHandler(),
						data);

				ArrayList<RecordInfo> recordInfo = handler.getSongList();
				if (recordInfo != null && recordInfo.size() > 0) {
					List<RecordInfo> list = new ArrayList<RecordInfo>();
					Iterator<RecordInfo> iterator = recordInfo.iterator();
					while (iterator.hasNext()) {
						RecordInfo info = iterator.next();
						boolean isRepeat = false;
						// A linear scan over the kept entries, so the first record of each version
						// wins. For versions 5, 7, 5, 9 the list keeps 5, 7, 9 in that order.
						for (RecordInfo kept : list) {
							if (info.getVersion() == kept.getVersion()) {
								isRepeat = true;
								break;
							}
						}
						if (!isRepeat) {
							list.add(info);
						}
					}

					List<ModelTextProvider> songs = new ArrayList<ModelTextProvider>();
					for (RecordInfo info : list) {
						songs.add(new ModelTextProvider(info));
					}

					Handler mainHandler = CacheImageUtil.getMainHandler();
					mainHandler.post(new ShakeSongLoadSuccess(this, songs));
					// The return skips the failure post below, so a successful run never posts
					// both runnables.
					return;
				}
			}
		}
		// Reached with no user, on a null response or an empty or missing list. Either way, the
		// failure runnable is posted.
		CacheImageUtil.getMainHandler().post(
				new ShakeSongLoadFailure(this));
	}

}
