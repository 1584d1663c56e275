/*
 * Parses the XML reply to the missing-song request into a CodeName and closes the activity's
 * shared loader popup. The reason passed to dismiss is what AddLackMusicResultCallback uses to
 * pick its toast. A timeout or any exception while parsing closes the loader through
 * scheduleTryDismiss, which passes no reason. All work is done in onParse.
 */
package com.pelmezo.ktvdaren.activities;

import android.util.Log;

import com.pelmezo.ktvdarenlib.XMLHandler.ResultStrHandler;
import com.pelmezo.ktvdarenlib.model.CodeName;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.XmlParser;

/**
 * 提交缺歌回调（PinyinSearchTabActivity）
 */
class AddLackMusicRequestCallback extends AbstractTask {

	final AddLackMusicHandler owner;

	AddLackMusicRequestCallback(AddLackMusicHandler owner) {
		super();
		this.owner = owner;
	}

	CodeName result;

	@Override
	public void onParse(byte[] data) {
		try {
			// 解析获取的数据
			XmlParser<ResultStrHandler> parser = new XmlParser<ResultStrHandler>();
			ResultStrHandler dataHandler = parser.parse(
					new ResultStrHandler(), data);
			if (result == null)
				result = new CodeName();
			result = dataHandler.getResult();
				
			if (result != null) {
				// Code 0 closes the loader with reason 5 and code 1 with reason 1. Any other code
				// leaves the loader as it is.
				switch (result.getCode()) {
				case 0:// 失败
					if (this.owner.activity.pinyinAddLackMusicLoader != null)
						this.owner.activity.pinyinAddLackMusicLoader.dismiss(5);
					break;
				case 1:// 成功
					if (this.owner.activity.pinyinAddLackMusicLoader != null)
						this.owner.activity.pinyinAddLackMusicLoader.dismiss(1);
					break;
				default:
					break;
				}
			}
			Log.d("PinyinSearchTabActivityLOG", "获取返回数据 = " + result.getCode());

		} catch (Exception e) {
			// An exception thrown while parsing, or by the log line above, ends up here. The
			// loader is then closed through scheduleTryDismiss rather than dismiss with a reason.
			e.printStackTrace();
			if (this.owner.activity.pinyinAddLackMusicLoader != null)
				this.owner.activity.pinyinAddLackMusicLoader.scheduleTryDismiss();
		}
	}

	@Override
	public void onTimeout() {
		Logger2.log("PinyinSearchTabActivityLOG", "网络超时");
		if (this.owner.activity.pinyinAddLackMusicLoader != null)
			this.owner.activity.pinyinAddLackMusicLoader.scheduleTryDismiss();
	}

	/**
	 * Left empty because the reply is fully handled in onParse.
	 */
	@Override
	public void onResponse(byte[] data) {

	}

}
