/*
 * Watches the reply input of LeaveMsgDetailsAty and, on each real change, passes the old and new
 * text to FaceHelper.applyFaceInput along with the end of the replaced range. It shares draftText,
 * faceInsertedFlag and cursorPosition with the activity. While faceInsertedFlag is set, later
 * changes return early, so the flag must be cleared again before further edits are processed.
 */
package com.pelmezo.ktvdaren.activities.bbs;

import android.text.Editable;
import android.text.TextWatcher;

import com.pelmezo.ktvdaren.text.FaceHelper;
import com.pelmezo.ktvdaren.text.SpanConfig;

class ContentTextWatcher implements TextWatcher {

	final LeaveMsgDetailsAty activity;
	private int changeEnd;
	private int startOffset;

	ContentTextWatcher(LeaveMsgDetailsAty activity) {
		this.activity = activity;
		changeEnd = startOffset = 0;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// End offset of the replaced range in the old text; replacing 2 characters at offset 5
		// gives 7.
		changeEnd = start + count;
		activity.cursorPosition = startOffset;
	}

	@Override
	public void afterTextChanged(Editable s) {
		String draft = activity.draftText;
		activity.draftText = s.toString();
		if (activity.draftText == null || activity.draftText.equals(draft) || activity.faceInsertedFlag)
			return;
		activity.faceInsertedFlag = true;
		SpanConfig config = new SpanConfig(activity.replyInput.getTextSize());
		config.setCursorStart(changeEnd);
		FaceHelper.applyFaceInput(activity, activity.replyInput, draft, s.toString(), config);
	}

}
