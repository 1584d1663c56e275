/*
 * Shows a screen for editing the feedback contact detail. onCreate reads the plain contact stored
 * in the feedback agent's user info into the input field. When the contact is empty, the field
 * takes focus and the soft keyboard is forced open. A NullPointerException anywhere in that lookup
 * is printed and skipped, so the back and save listeners are still attached. closeActivity
 * finishes with a slide transition.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;

/**
 *@ClassName	@TDUmengFbContactActivity.java
 *@Description  意见反馈联系方式页面
 */
public class TDUmengFbContactActivity extends Activity {
	com.umeng.fb.FeedbackAgent feedbackAgent;
	
	EditText contactInput;
	private ImageView backButton;
	private TextView saveButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.umeng_fb_activity_contact);
		
		feedbackAgent = new com.umeng.fb.FeedbackAgent(this);

		backButton = (ImageView)findViewById(R.id.umeng_fb_back);
		saveButton = (TextView)findViewById(R.id.umeng_fb_save);
		contactInput = (EditText) findViewById(R.id.umeng_fb_contact_info);
		String contact = "";
		try	{
			contact = (String) feedbackAgent.getUserInfo().getContact().get("plain");
			contactInput.setText(contact);
			if("".equals(contact)) {
				contactInput.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				}
			}
		}catch(NullPointerException e){
			e.printStackTrace();
		}

		backButton.setOnClickListener(new ContactBackClickListener(this));
		saveButton.setOnClickListener(new ContactSubmitClickListener(this));
	}
	
	@SuppressLint("NewApi")
	void closeActivity(){
		finish();
		// The transition call follows finish so it applies to this exit, and it is skipped on SDK
		// 4 and below.
		if(Build.VERSION.SDK_INT > 4){
			overridePendingTransition(R.anim.umeng_fb_slide_in_from_left, R.anim.umeng_fb_slide_out_from_right);
		}
	}
	
}
