/*
 * Handles the server reply to a chorus operation. It parses the XML body into a result code, shows
 * a toast for that code, and on success brings the local list in line. The action passed in picks
 * the update: 2 marks the entity public, 1 marks it private, and 4 reloads the first page.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.XMLHandler.ResultStrHandler;
import com.pelmezo.ktvdarenlib.model.ChorusRequestEntity;
import com.pelmezo.ktvdarenlib.model.CodeName;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

class ChorusToggleResponseHandler extends AbstractTask {
	final ChorusNewTabActivity activity;
	final int action;
	final ChorusRequestEntity entity;
	CodeName result;

	ChorusToggleResponseHandler(ChorusNewTabActivity activity, int action,
			ChorusRequestEntity entity) {
		this.activity = activity;
		this.action = action;
		this.entity = entity;
	}

	@Override
	public void onParse(byte[] rawBody) {

	}

	@Override
	public void onResponse(byte[] rawBody) {
		try {
			XmlParser<ResultStrHandler> parser = new XmlParser<>();
			ResultStrHandler handler = parser.parse(new ResultStrHandler(), rawBody);

			if (result == null) {
				result = new CodeName();
			}
			result = handler.getResult();
			// Code -1 means the chorus no longer exists, 0 means the operation failed and 1 means
			// success. Any other code shows nothing.
			if (result.getCode() == -1) {
				ToastUtils.showShort(activity, "该合唱歌曲不存在");
			} else if (result.getCode() == 0) {
				ToastUtils.showShort(activity, "操作失败");
			} else if (result.getCode() == 1) {
				ToastUtils.showShort(activity, "操作成功");
				switch (action) {
				case 2:
					entity.setIspublic(1);
					activity.adapter.notifyDataSetChanged();
					break;
				case 1:
					entity.setIspublic(0);
					activity.adapter.notifyDataSetChanged();
					break;
				case 4:
					// Action 4 reloads the list in mode 0 with no completion callback instead of
					// editing the entity in place.
					activity.adapter.loadChorusPage(null, 0);
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			// Any parse or UI exception is printed and swallowed, which leaves the list unchanged.
			e.printStackTrace();
		}
	}

	@Override
	public void onTimeout() {
		Logger2.log("ChorusNewTabActivity", "网络超时");
	}
}
