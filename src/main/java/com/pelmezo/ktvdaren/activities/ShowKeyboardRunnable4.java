/*
 * Asks the input method manager to show the soft keyboard for the comment box, and skips the
 * request when either the manager or the box is null.
 */
package com.pelmezo.ktvdaren.activities;

class ShowKeyboardRunnable4 implements Runnable{
	final PinglunBriefActivity.ButtonClickListener owner;
	ShowKeyboardRunnable4(PinglunBriefActivity.ButtonClickListener owner){
		this.owner=owner;
	}

	@Override
	public void run() {
		if (owner.activity.inputMethodManager != null && owner.activity.contentEdit != null)
		owner.activity.inputMethodManager.showSoftInput(owner.activity.contentEdit, 0);
	}
}
