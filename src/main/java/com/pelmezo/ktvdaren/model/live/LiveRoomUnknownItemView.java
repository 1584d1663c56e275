/*
 * Fallback list cell for live room messages that no other cell renders, showing a fixed upgrade
 * notice.
 */
package com.pelmezo.ktvdaren.model.live;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;

public class LiveRoomUnknownItemView extends LinearLayout {
	private TextView tipText;
	
	public LiveRoomUnknownItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		tipText = (TextView) findViewById(R.id.live_unknown_item_tvTipMsg);
	}
	
	/**
	 * The item is ignored, and every bind sets the same upgrade text.
	 */
	public void setItem(ChatMessage2 item){
		this.tipText.setText("当前版本不能解析此消息，请尽快升级到最新版本!");
	}
}
