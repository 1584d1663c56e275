/*
 * Delayed task from EmotionToggleClickListener that shows the keyboard on the reply input, unless
 * inputMethod or faceContainer is null.
 */
package com.pelmezo.ktvdaren.activities.bbs;

class ShowKeyboardTask implements Runnable {

	final EmotionToggleClickListener emotionClick;

	ShowKeyboardTask(EmotionToggleClickListener emotionClick) {
		this.emotionClick = emotionClick;
	}

	@Override
	public void run() {
		if (emotionClick.activity.inputMethod == null || emotionClick.activity.faceContainer == null)
			return;
		emotionClick.activity.inputMethod.showSoftInput(emotionClick.activity.replyInput, 0);
	}

}
