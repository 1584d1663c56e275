/*
 * Reads the panel's text after each edit and writes it into owner.giftCount, capped at
 * owner.useCount.
 */
package com.pelmezo.ktvdaren.intergral;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Number typed on the use panel: it becomes the count to use, at most today's usable count.
 */
class InputWatcher implements TextWatcher {
	final IntegralReciveDetailAty owner;

	InputWatcher(IntegralReciveDetailAty activity) {
		this.owner = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		int value;
		try {
			value = Integer.parseInt(s.toString().trim());
		} catch (NumberFormatException e) {
			// Empty or non-numeric text counts as 0, which the confirm button refuses.
			value = 0;
		}
		// Example: with useCount 5, typing 12 replaces the text with 5 and moves the cursor to the
		// end; the call this triggers then stores 5.
		if (value > owner.useCount) {
			// Setting the capped text calls this watcher again with the capped value.
			owner.inputEdit.setText("" + owner.useCount);
			owner.inputEdit.setSelection(owner.inputEdit.getText().length());
			return;
		}
		owner.giftCount = value;
	}
}
