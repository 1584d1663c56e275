/*
 * Offers three ways to reset a password from one screen: a security question, a mail address, or
 * an account name plus mail. Each tap goes to its own ResetClickListener, which opens the matching
 * dialog helper and hands it both itself and the activity. submitReset checks the collected
 * strings, maps the choice to a request type and sends the request built by
 * ApiRequests.smsFindPassword through a response callback.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.PhoneInfoHelper;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.network.RequestSpec;

public class ResetPasswordActivity extends BasicActivity {
	
	private LinearLayout resetPasswordLayer;
	
	private LinearLayout mailResetLayer;
	private LinearLayout accountMailResetLayer;
	private LinearLayout questionResetLayer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reset_password_activity);

		setupViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}
	
	public void setupViews(){
		//返回按钮
		ImageButton backButton = (ImageButton) findViewById(R.id.topbar_btn_back);
		backButton.setOnClickListener(new ResetClickListener());

		//标题
		((TextView)findViewById(R.id.topbar_txt_title)).setText("重置密码");

		
		resetPasswordLayer = (LinearLayout)findViewById(R.id.reset_password_view);
		resetPasswordLayer.setOnClickListener(new ResetClickListener());
		
		questionResetLayer = (LinearLayout)findViewById(R.id.question_reset_layer);
		questionResetLayer.setOnClickListener(new ResetClickListener());
		
		mailResetLayer = (LinearLayout)findViewById(R.id.mail_reset_layer);
		mailResetLayer.setOnClickListener(new ResetClickListener());
		
		accountMailResetLayer = (LinearLayout)findViewById(R.id.accountmail_reset_layer);
		accountMailResetLayer.setOnClickListener(new ResetClickListener());
	}
	

	class ResetClickListener implements android.view.View.OnClickListener{
		final ResetPasswordActivity activity = ResetPasswordActivity.this;
		/**
		 * Each listener builds its own Dialog on construction, so the five listeners made in
		 * setupViews create five dialogs.
		 */
		final Dialog dialog = new Dialog(ResetPasswordActivity.this, R.style.edit_AlertDialog_style);

		private ResetClickListener(){
		}

		@Override
		public void onClick(View v) {
			// Only the back button and the three option layers are handled; other ids, such as
			// reset_password_view, do nothing.
			switch (v.getId()) {
			case R.id.topbar_btn_back:
				//返回上层页面			
				ResetPasswordActivity.this.finish();	
				return;
			case R.id.question_reset_layer:
				ResetPasswordDialogListener  questionListener =  
					new ResetPasswordDialogListener(this, ResetPasswordActivity.this);
				questionListener.show();
				break;
			case R.id.mail_reset_layer:
				ResetPasswordStepTwoCallback stepTwolistener = 
					new ResetPasswordStepTwoCallback(this, ResetPasswordActivity.this,0);
				stepTwolistener.show();
				break;
			case R.id.accountmail_reset_layer:
				ResetPasswordStepThreeCallback stepThreelistener = 
				new ResetPasswordStepThreeCallback(this, ResetPasswordActivity.this,1);
				stepThreelistener.show();
				break;
			}
		}
	}
	 
		/**
		 * @param largeType：1 - 达人重置，
		 			2 - 直接邮件重置，
		 			3 - 通过账号重置
		 */
		public void submitReset(int largeType,Object... objects){
			// Type 1 expects exactly three strings (user name, question, answer) and sends request
			// type 1; type 2 expects one mail string and sends type 3; type 3 expects a user name
			// and mail and sends type 4. A null array or a wrong count returns without a request,
			// and an empty string does too, with a toast.
			String UserName="";
			String Mail="";
			if(largeType == 1)//当只有达人号重置时
			{
				if ( objects == null || objects.length != 3 ){
					return;
				}
				UserName=(String)objects[0];
				UserName=(String)objects[0];
				String PwdQuestion=(String)objects[1];
				String PwdAnswer=(String)objects[2];
				
				Logger2.debug("ResetPasswordActivityLOG", "UserName = "+UserName+"   PwdQuestion = "+PwdQuestion +"  PwdAnswer = ***"); 
				
				String msgID = "";
				String imsi = PhoneInfoHelper.getPhoneInfo(this);
				Logger2.debug("PhoneInfo", "ResetPasswordActivity "+imsi);
				if (UserName.equals("") || PwdQuestion.equals("") || PwdAnswer.equals(""))
				{
					ToastUtils.showShort(this, "置位密码信息不完整，失败");
					return ;
				}
				//network operation
				RequestSpec params = ApiRequests.smsFindPassword(1, msgID, UserName, "",Mail,PwdQuestion,PwdAnswer,imsi);				
				// Type 1 shows no progress, unlike the mail types below.
				new ResetPasswordVerifyCallback(this,params).dispatch(getClass().getName());
			}
			//对不顾写全参数的情况另外进行分支处理
			else if(largeType == 2 || largeType == 3)
			{
				int smallType;
				if ( objects == null)
				{
					return;
				}
				
				 if(largeType == 2 && objects.length == 1){
					 Mail=(String)objects[0];
					 Logger2.debug("ResetPasswordActivityLOG", "Mail = "+Mail); 
						if (Mail.equals(""))
						{
							ToastUtils.showShort(this, "置位密码信息不完整，失败");
							return ;
						}
						smallType=3;
				 }else if(largeType == 3 && objects.length == 2){
					 UserName=(String)objects[0];
					 Mail=(String)objects[1];
					 Logger2.debug("ResetPasswordActivityLOG", "UserName = "+ UserName+"   Mail = "+Mail); 
						if (Mail.equals("") || UserName.equals(""))
						{
							ToastUtils.showShort(this, "置位密码信息不完整，失败");
							return ;
						}
						smallType=4;
				 }else{
					 Logger2.debug("ResetPasswordActivityLOG", "参数错误"); 
					 return;
				 }
				 
				String msgID = "";
				
				// Progress is shown only after validation passes, so a failed check leaves no
				// progress display.
				showProgress("正在发送邮件，请稍候...");
				
				//network operation
				String imsi = PhoneInfoHelper.getPhoneInfo(this);
				// Unused fields are sent as empty strings; for the mail-only reset (request type
				// 3) the user name is empty too.
				RequestSpec params = ApiRequests.smsFindPassword(smallType,msgID,UserName,"",Mail,"","",imsi);
				ResetPasswordCodeCallback response=new ResetPasswordCodeCallback(this,params);
				response.dispatch(getClass().getName());
				
			}
		}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Stack callbacks do nothing on this screen.
	 */
	@Override
	protected void onStackPush(int activityId) {
	}

	@Override
	protected void onStackPop(int activityId) {
	}
	
	@Override
	protected void onStackClear(int activityId) {
	}
}
