/*
 * Handles the confirm action of the missing-song popup by checking the song name, showing a fresh
 * "submitting" loader and sending an addlackmusic request to BzMusicService.aspx. The reply goes
 * to AddLackMusicRequestCallback, which closes the loader. AddLackMusicResultCallback is the
 * loader's dispose listener and turns the close reason into a toast. The activity field
 * pinyinAddLackMusicLoader is the state these three classes share.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Context;

import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdaren.popup.MusicStatisticsPopup;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * “提交缺歌”对话框（PinyinSearchTabActivity）
 */
class AddLackMusicHandler extends MusicStatisticsPopup {

	final PinyinSearchTabActivity activity;

	AddLackMusicHandler(PinyinSearchTabActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onConfirm(String name, String singer) {
		// A name made only of spaces trims to "" and is rejected the same way as null, so no
		// request and no loader are created.
		if (name == null || name.trim().equals("")) {
			ToastUtils.showShort(this.activity,"歌曲名称不能为空!");
			return;
		}

		// An earlier loader from a previous confirm is asked to close before the shared field is
		// pointed at the new one.
		if (this.activity.pinyinAddLackMusicLoader != null) {
			this.activity.pinyinAddLackMusicLoader.scheduleTryDismiss();
		}
		this.activity.pinyinAddLackMusicLoader = new CommonPopupWindow(this.activity);
		this.activity.pinyinAddLackMusicLoader.showFor("提交中，请稍后！", 500, 0, false,new AddLackMusicResultCallback(this));
		if (this.activity.pinyinAddLackMusicLoader != null)
			this.activity.pinyinAddLackMusicLoader.showNow();

		String query = null;
		try {
			// URLEncoder turns spaces into '+': userId 12, singer "A B" and name "x" give
			// "UserID=12&Singer=A+B&MusicName=x". Every Java platform must support UTF-8, so the
			// catch is not expected to run; if it did, query would stay null.
			query = "UserID=" + (this.activity.userId) + "&Singer="
					+ URLEncoder.encode(singer, "UTF-8") + "&MusicName="
					+ URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		new ServiceRequest("BzMusicService.aspx", "addlackmusic", query, new Object[0])
				.execute(new AddLackMusicRequestCallback(this));
	}
}
