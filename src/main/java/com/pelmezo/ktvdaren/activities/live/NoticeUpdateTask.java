/*
 * Runs the room-notice update request for EditLiveRoomNoticeAty, reads the result code from the
 * XML reply in doInBackground, and on success signals the new notice to the room and returns the
 * result to the editor. onPostExecute then toasts success or failure.
 */
package com.pelmezo.ktvdaren.activities.live;

import com.pelmezo.ktvdarenlib.XMLHandler.ResultStrHandler;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.network.HttpHelper;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

class NoticeUpdateTask extends com.pelmezo.ktvdaren.util.CompatAsyncTask {
	private final EditLiveRoomNoticeAty activity;
	private final RequestSpec request;

	NoticeUpdateTask(EditLiveRoomNoticeAty activity, RequestSpec request) {
		super();
		this.activity = activity;
		this.request = request;
	}

    @Override
	protected Object doInBackground(Object... params) {
		// Starts at 1, so a null response counts as failure.
		int code = 1;
		String result = HttpHelper.requestText(this.request);
		if (result != null) {
			XmlParser<ResultStrHandler> parser = new XmlParser();
			ResultStrHandler resultHandler = new ResultStrHandler();
			parser.parse(resultHandler, result.getBytes());
			code = resultHandler.getResult().getCode();
			if (code == 0) {
				LiveMessageSender.sendSignalNameType2(this.activity.getBaseContext(), this.activity.roomIdEncrypted, this.activity.notice);
				this.activity.returnResult();
			}
		}
		return code;
	}

    @Override
	protected void onPostExecute(Object resultObj) {
		// The cast relies on doInBackground always returning an Integer code.
		int result = (int) resultObj;
		if (result == 0) {
			ToastUtils.showShort(this.activity.getBaseContext(), "修改房间公告成功");
		} else {
			ToastUtils.showShort(this.activity.getBaseContext(), "修改房间公告失败");
		}
	}

}
