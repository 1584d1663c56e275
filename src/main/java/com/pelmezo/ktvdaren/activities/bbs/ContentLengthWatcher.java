/*
 * Text watcher that shows a short toast each time the topic content passes 400 bytes in UTF-8. It
 * only warns and never trims or blocks the input.
 */
package com.pelmezo.ktvdaren.activities.bbs;

import android.text.Editable;
import android.text.TextWatcher;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.io.UnsupportedEncodingException;

/**
 * 主题内容长度检验
 */
class ContentLengthWatcher implements TextWatcher {
	final StartPostTopicAty activity;

	ContentLengthWatcher(StartPostTopicAty activity) {
		this.activity = activity;
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {

		try {
			// Bytes are counted, not characters. A Chinese character takes 3 bytes, so 134 of them
			// (402 bytes) already exceed 400.
			int charcount = s.toString().getBytes("UTF-8").length;

			if (charcount > 400) {
				ToastUtils.showShort(activity, "超过内容最大字数");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
