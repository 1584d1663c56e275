/*
 * Wires an activity's top bar: it finds the back button, the title and the optional right text and
 * image buttons by id, and becomes their click listener. The back button finishes the activity,
 * and either right button calls onRightClick, an empty hook for subclasses.
 */
package com.pelmezo.ktvdaren.model;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;

public class TopBarController implements View.OnClickListener {
	private Activity activity;
	public View backButton;
	public TextView titleView;
	public Button rightTextButton;
	public ImageButton rightButton;
	
	/**
	 * Must run after the activity's content view is set. topbar_btn_back must exist and be an
	 * ImageButton, while the right buttons may be absent.
	 */
	public TopBarController(Activity activity) {
		this.activity = activity;
		
		backButton = (ImageButton) activity.findViewById(R.id.topbar_btn_back);
		backButton.setOnClickListener(this);
		titleView = (TextView) activity.findViewById(R.id.topbar_txt_title);
		rightTextButton = (Button) activity.findViewById(R.id.topbar_txtbtn_right);
		if(rightTextButton != null)
			rightTextButton.setOnClickListener(this);
		rightButton = (ImageButton) activity.findViewById(R.id.topbar_btn_right1);
		if(rightButton != null)
			rightButton.setOnClickListener(this);
	}	
	
	public void setTitle(CharSequence text, CharSequence rightText, int rightIcon) {
		titleView.setText(text);
		if(rightTextButton != null) {
			// An empty rightText, or a rightIcon of 0, hides that button. Otherwise the text or
			// icon is set and the button's visibility is left unchanged.
			if(TextUtils.isEmpty(rightText))
				rightTextButton.setVisibility(View.GONE);
			else
				rightTextButton.setText(rightText);
		}
		
		if(rightButton != null) {
			if(rightIcon == 0)
				rightButton.setVisibility(View.GONE);
			else
				rightButton.setImageResource(rightIcon);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.topbar_btn_back:
			finishActivity();
			break;
		case R.id.topbar_txtbtn_right:
		case R.id.topbar_btn_right1:
			onRightClick();
		}
	}
	
	public void onRightClick() {}
	
	public void finishActivity() {
		if(activity != null)
			activity.finish();
	}
}
