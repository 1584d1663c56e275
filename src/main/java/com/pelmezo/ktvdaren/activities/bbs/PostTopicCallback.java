/*
 * Handles the server reply to a new topic. The text between the tagResult tags is the result code.
 * "0" shows a success toast and closes StartPostTopicAty. Any other code, or a missing tag, shows
 * a failure toast. Network errors give no feedback.
 */
package com.pelmezo.ktvdaren.activities.bbs;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.network.ApiRequest;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

/**
 * 发表主题完成后的回调类
 */
class PostTopicCallback extends ApiRequest {

	final StartPostTopicAty activity;

	PostTopicCallback(StartPostTopicAty activity, RequestSpec spec) {
		super(spec);
		this.activity = activity;
	}

	@Override
	public void onSuccess(String response) {
		int pos = response.indexOf("<tagResult>");
		int end = response.lastIndexOf("</tagResult>");

		// 11 is the length of "<tagResult>". If either tag is missing the post is reported as failed.
		if (pos < 0 || end < pos + 11) {
			ToastUtils.showShort(activity, "发帖失败");
			return;
		}
		String number = response.substring(pos + 11,
				end);

		if (number.equals("0")) {

			ToastUtils.showShort(activity, "发帖成功");

			activity.finish();
		} else {

			ToastUtils.showShort(activity, "发帖失败");

		}

	}

	@Override
	public void onError(VolleyError error) {
		// 无操作
	}

}
