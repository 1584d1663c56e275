package com.pelmezo.ktvdaren.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.pelmezo.ktvdarenlib.util.Logger2;

/**
 * 搜索框输入监听（7）
 */
class SearchTextWatcher7 implements
                            TextWatcher {

	final PinyinSearchTabActivity activity;

	SearchTextWatcher7(PinyinSearchTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * Non-empty text switches to mode 2 and schedules a search. Text cleared by a delete (before
	 * above 0, count 0) goes back to history mode 1. Both paths drop any pending
	 * search and post a new one after 200 ms, so fast typing sends one request.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Logger2.log("PinyinSearchTabActivityLOG", "onTextChanged = " + s
				+ "   start = " + start + "   before = " + before
				+ "   count = " + count);
		// 输入框文字数量大于0，就是搜索词，否则为历史记录
		if (s.length() > 0) {
			Logger2.log("PinyinSearchTabActivityLOG", "重新检索");
			this.activity.clearButton.setVisibility(View.VISIBLE);
			// 如果输入框多于0，就向后台发送提示请求
			this.activity.getParentGroup().onWindowDestroyed(15);
			this.activity.setSearchMode(2);
			this.activity.searchKeyword = s.toString();
			// 光标跳转至末尾
			if (!this.activity.searchInput.hasFocus()) {

				this.activity.searchInput.setFocusable(true);
				this.activity.searchInput.requestFocus();
				this.activity.searchInput.requestFocusFromTouch();
			}
			// Moves the cursor to the end of the current keyword.
			this.activity.searchInput.setSelection(this.activity.searchKeyword.length());
			this.activity.handler.removeCallbacks(this.activity.delayedSearchTask);
			this.activity.handler.postDelayed(this.activity.delayedSearchTask,
					200);
		} else if (s.length() == 0 && before > 0 && count == 0)// 检测到输入框输入的字符数量为0，表示返回历史记录
		{
			Logger2.log("PinyinSearchTabActivityLOG", "返回历史提示页面");
			// 隐藏删除按钮
			this.activity.clearButton.setVisibility(View.GONE);
			this.activity.getParentGroup().onWindowDestroyed(15);
			this.activity.setSearchMode(1);
			this.activity.searchKeyword = "";
			this.activity.handler.removeCallbacks(this.activity.delayedSearchTask);
			this.activity.handler.postDelayed(this.activity.delayedSearchTask,
					200);
			this.activity.showPrompt("请输入拼音或首字母", 1);
		}
		// 输入框为空时隐藏清除按钮
		if (s.length() < 1)
			this.activity.clearButton.setVisibility(View.GONE);

	}
}
