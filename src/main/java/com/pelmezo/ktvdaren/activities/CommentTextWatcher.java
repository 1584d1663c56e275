/*
 * Tracks edits to the comment input box and, after each real change, copies the text into
 * activity.contentText. It then hands the old text, the new text and the edit position to
 * FaceHelper.applyFaceInput. beforeTextChanged records where the edit ends, onTextChanged keeps
 * the newly typed piece, and afterTextChanged does the work, guarded by the activity's busy flag.
 */
package com.pelmezo.ktvdaren.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

import com.pelmezo.ktvdaren.text.FaceHelper;
import com.pelmezo.ktvdaren.text.SpanConfig;

class CommentTextWatcher implements TextWatcher {
	final PinglunBriefActivity activity;
	CommentTextWatcher(PinglunBriefActivity activity){
		this.activity=activity;
		lastSelectionStart = 0;
		mStrChangedAfter = "";
		mSelectedStart=0;
	}

	private int        lastSelectionStart;  // 保存光标选择位置
	private int mSelectedStart;
	private String     mStrChangedAfter;    // 本次新输入的内容

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Log.d(activity.logTag, "onTextChanged = " + s + "   start = " + start + "   before = " + before
				+ "   count = " + count);
		// The length test keeps the substring call inside the string.
		if (!activity.contentText.equals(s.toString()) && start + count <= s.toString().length()) {
			mStrChangedAfter = s.toString().substring(start, start + count);
			Log.d(activity.logTag, "mStrChangedAfter = " + mStrChangedAfter + "    mSelectedStart = "
					+ mSelectedStart);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		Log.d(activity.logTag, "beforeTextChanged = " + s + "   start = " + start + "   after = " + after
				+ "   count = " + count);
		// start + count is the end of the replaced span in the old text. For example, replacing 2
		// chars at index 3 stores 5, which later becomes the cursor start passed in SpanConfig.
		mSelectedStart = start + count;
		activity.cursorPos = lastSelectionStart;
	}

	@Override
	public void afterTextChanged(Editable s) {
		Log.d(activity.logTag, "afterTextChanged = " + s);
		String previous = activity.contentText;
		activity.contentText = s.toString();
		if (activity.contentText != null && !activity.contentText.equals(previous)) {
			// The flag is set below and never cleared in this class. Until something clears it,
			// later edits still update contentText but skip the face step.
			if (activity.isBusy())
				return;
			activity.setBusy(true);

			final SpanConfig spanConfig = new SpanConfig(activity.contentEdit.getTextSize());
			spanConfig.setCursorStart(mSelectedStart);

			final String before = previous;
			final String after = s.toString();

			FaceHelper.applyFaceInput(activity, activity.contentEdit, before, after, spanConfig);
		}
	}
};
