/*
 * Watches the message input and hands each real text change to FaceHelper.applyFaceInput.
 * beforeTextChanged records where the change ends. afterTextChanged passes that position as the
 * cursor start in a SpanConfig, together with the old and new text. The activity's inputText holds
 * the last seen text.
 */
package com.pelmezo.ktvdaren.activities.bbs;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

import com.pelmezo.ktvdaren.text.FaceHelper;
import com.pelmezo.ktvdaren.text.SpanConfig;

/**
 * 用于监控输入内容变化，替换表情
 */
class MessageInputWatcher implements TextWatcher {

	final BBSMessageActivity activity;

	// 有变化的字符串
	private String changedAfter;

	private int initialCount;

	// 变化结束处的光标位置
	private int selectedStart;

	MessageInputWatcher(BBSMessageActivity activity) {
		this.activity = activity;

		initialCount = 0;
		changedAfter = "";
		selectedStart = 0;
	}

	@Override
	public void afterTextChanged(Editable s) {
		String oldText = activity.inputText;
		activity.inputText = s.toString();

		// Returns when the text is unchanged or a rewrite is already under way. Without the
		// contentChanged check, the edit made by applyFaceInput would run this watcher again.
		if (activity.inputText == null || activity.inputText.equals(oldText)
				|| activity.contentChanged) {
			return;
		}

		activity.contentChanged = true; // 这里做一个标记，在applyFaceInput函数中会对文本进行修改

		SpanConfig config = new SpanConfig(activity.contentEdit.getTextSize());
		config.setCursorStart(selectedStart);

		FaceHelper.applyFaceInput(activity, activity.contentEdit, oldText, s.toString(), config);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// 记录即将被删除或替换部分的结束位置
		selectedStart = start + count;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
		// inputText still holds the previous text here, because it is only updated in
		// afterTextChanged.
		if (!activity.inputText.equals(s.toString())) {
			// This is the newly inserted text: count characters from start. For example, typing
			// "ab" at position 5 gives substring(5, 7).
			changedAfter = s.toString().substring(start, start + count);
			Log.d(activity.logTag, "mStrChangedAfter = " + changedAfter
					+ "    mSelectedStart = " + selectedStart);
		}
	}

}
