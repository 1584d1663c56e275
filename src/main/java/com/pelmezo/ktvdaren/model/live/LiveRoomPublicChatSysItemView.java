/*
 * Puts the preview text of a ChatMessage2 into the tip view found in onFinishInflate, which must
 * run before setItem.
 */
package com.pelmezo.ktvdaren.model.live;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;

/**
 * Row of the public chat for a system tip (message type 2), such as a member entering the room;
 * it shows the tip's text only.
 */
public class LiveRoomPublicChatSysItemView extends LinearLayout {

	private TextView tipText;

	public LiveRoomPublicChatSysItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		tipText = (TextView) findViewById(R.id.live_public_chat_tip_tvMsg);
	}

	public void setItem(ChatMessage2 item) {
		// A null item or a null preview gives an empty text, so a recycled row never keeps the
		// previous tip.
		String text = item == null ? null : item.getPreview();
		tipText.setText(text == null ? "" : text);
	}
}
