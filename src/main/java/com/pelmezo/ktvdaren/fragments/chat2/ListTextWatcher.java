/*
 * Watches the public chat input and reapplies face spans whenever its text actually changes.
 * beforeTextChanged stores where the replaced range ends. afterTextChanged uses that position as
 * the SpanConfig cursor start when FaceHelper processes the input from the old and new strings.
 */
package com.pelmezo.ktvdaren.fragments.chat2;

import android.text.Editable;
import android.text.TextWatcher;

import com.pelmezo.ktvdaren.text.FaceHelper;
import com.pelmezo.ktvdaren.text.SpanConfig;

class ListTextWatcher implements TextWatcher {

	final LivePublicChatFragment owner;
	private int previousCursor;
	private int selectionEnd;
	
	ListTextWatcher(LivePublicChatFragment owner) {
		this.owner = owner;
		previousCursor = 0;
		selectionEnd = 0;
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Replacing 2 characters from start 4 stores 6.
		selectionEnd = start + count;
		owner.selectionCursor = previousCursor;
	}

	@Override
	public void afterTextChanged(Editable s) {
		String origin = owner.inputText;
        owner.inputText = s.toString();
        // The new text is saved first, so an edit that leaves the same string, such as retyping a
        // character over itself, skips span work.
        if (owner.inputText != null && !owner.inputText.equals(origin)) {
        	// This watcher only reads emojiInserting and never sets it; while the flag is true,
        	// edits skip FaceHelper.
        	if (!owner.emojiInserting) {
                float baseSize = owner.inputEdit.getTextSize();
                SpanConfig spanConfig = new SpanConfig(baseSize);
                spanConfig.setCursorStart(selectionEnd);
                FaceHelper.applyFaceInput(owner.context,
                        owner.inputEdit, origin, s.toString(), spanConfig);
            }
        }
	}

}
