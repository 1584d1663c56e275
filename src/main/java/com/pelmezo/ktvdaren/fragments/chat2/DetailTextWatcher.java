/*
 * Tracks edits to the private chat input and applies face span handling to changed text.
 * beforeTextChanged records where the replaced range ends. afterTextChanged compares the new text
 * with the fragment's last stored text and, if they differ, passes both strings and that position
 * to FaceHelper.
 */
package com.pelmezo.ktvdaren.fragments.chat2;

import android.text.Editable;
import android.text.TextWatcher;

import com.pelmezo.ktvdaren.text.FaceHelper;
import com.pelmezo.ktvdaren.text.SpanConfig;

class DetailTextWatcher implements TextWatcher {

	final LivePrivateChatFragment owner;
	private int previousCursor;
	private int selectionEnd;
	
	DetailTextWatcher(LivePrivateChatFragment owner) {
		this.owner = owner;
		previousCursor = 0;
		selectionEnd = 0;
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// For a change at start 5 that replaces 3 characters, selectionEnd becomes 8, which
		// afterTextChanged passes to SpanConfig as the cursor start.
		selectionEnd = start + count;
		owner.cursorPosition = previousCursor;
	}

	@Override
	public void afterTextChanged(Editable s) {
		String origin = owner.inputText;
		owner.inputText = s.toString();
		// inputText is updated before the comparison, so an edit that leaves the string the same
		// skips span handling.
		if (owner.inputText != null && !owner.inputText.equals(origin)) {
			// The flag is set before the spans are applied, so while it stays true, later edits
			// skip FaceHelper here.
			if (!owner.insertingFace) {
				owner.insertingFace = true;
				float baseSize = owner.inputEdit.getTextSize();
				SpanConfig spanConfig = new SpanConfig(baseSize);
				spanConfig.setCursorStart(selectionEnd);
				FaceHelper.applyFaceInput(owner.context, owner.inputEdit, origin, s.toString(), spanConfig);
            }
        }
	}

}
