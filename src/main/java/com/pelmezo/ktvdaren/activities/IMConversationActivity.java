/*
 * Specializes ConversationActivity with its own layout and top bar. The back and right buttons
 * each get a ConversationClickListener. The title shows the session title, or "消息" when that is
 * null or empty. The right button's background depends on the session form: 6 is the family group
 * chat.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;

public class IMConversationActivity extends ConversationActivity {

	@Override
	public int getLayoutResId() {
		return R.layout.im_conversation_activity;
	}
	
	private View backButton;
	private TextView titleView;
	private ImageButton rightButton;
	@Override
	public void initViews() {
		
		super.initViews();
		backButton = (ImageButton) findViewById(R.id.topbar_btn_back);
		backButton.setOnClickListener(new ConversationClickListener());
		titleView = (TextView)findViewById(R.id.topbar_txt_title);
		String bartitle = getSessionTitle();
		if(bartitle == null || bartitle.equals("")){
			titleView.setText("消息");
		}else{
			titleView.setText(bartitle);
		}
		
		rightButton = (ImageButton) findViewById(R.id.topbar_btn_right1);
		rightButton.setImageResource(R.drawable.im_conversation_topmenu_edit);
		rightButton.setOnClickListener(new ConversationClickListener());
		
		if(getSessionForm() == 6){  //家族群聊
			rightButton.setBackgroundResource(R.drawable.family_topmenu_entry);
		}else{//好友或者组群
			rightButton.setBackgroundResource(R.drawable.im_conversation_topmenu_edit);
		}
		
	}
	
	/**
	 * The same fallback to "消息" as in initViews. titleView is assigned in initViews, so this must
	 * only run after initViews.
	 */
	@Override
	public void updateTitle(String text){
		if(text == null || "".equals(text)){
			titleView.setText("消息");
		}else{
			titleView.setText(text);
		}
		
	}
	
	
}
