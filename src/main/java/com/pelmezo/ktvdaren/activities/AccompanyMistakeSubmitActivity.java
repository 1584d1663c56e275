/*
 * Lets the user report a problem with an accompaniment whose id and title come from the launching
 * extras. Sending validates the input, refuses text identical to lastSubmitText, replaces any
 * progress popup with a new one, records the start time and runs AccompanyErrorSubmitTask, which
 * holds this activity. The back button simply finishes.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

public class AccompanyMistakeSubmitActivity extends BaseAty implements View.OnClickListener{

	String accompanyId;
	String accompanyTitle;
	private ImageView backButton;
	private TextView sendButton;
	private EditText contentEdit;
	
	CommonPopupWindow progressPopup;
	
	String submitText;
	String lastSubmitText;
	
	long submitStartTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accompany_mistake_submit_activity);
		findViews();
		bindListeners();
		Intent intent = getIntent();
		// Extra keys are spelled "accomapny..." and must match what the launching code puts.
		accompanyTitle = intent.getStringExtra("accomapnyTitle");
		accompanyId = intent.getStringExtra("accomapnyId");
	}
	
	private void findViews(){
		backButton = (ImageView) this.findViewById(R.id.accmpny_mistk_sbmt_back);
		sendButton = (TextView) this.findViewById(R.id.accmpny_mistk_sbmt_send);
		contentEdit = (EditText) this.findViewById(R.id.accmpny_mistk_sbmt_edit);
	}

	private void bindListeners(){
		backButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.accmpny_mistk_sbmt_back:
			this.finish();
			break;
		case R.id.accmpny_mistk_sbmt_send:
			submit();
			break;
		default:
			break;
		}		
	}
	
	@SuppressLint("NewApi")
	private void submit(){
		
		// Either a non-empty id or a non-empty title is enough to submit.
		if((accompanyId != null && !"".equals(accompanyId))
				|| (accompanyTitle != null && !"".equals(accompanyTitle))){
			Editable edit = contentEdit.getText();
			if(edit != null){						
				submitText = edit.toString().trim();
				if(submitText!= null && !"".equals(submitText)){
					// Identical text is rejected with a toast before any popup or task is created.
					if(lastSubmitText != null && lastSubmitText.compareTo(submitText)==0){
						ToastUtils.showLong(this, "请不要重复提交相同内容，感谢您的支持！");
						return;
					}
					// Dismissing the previous popup keeps only one progress popup on screen.
					if(progressPopup != null){
						progressPopup.forceDismiss();
					}
					progressPopup = new CommonPopupWindow(this);
					progressPopup.showFor("正在提交...", 0, 0, false, null);
					progressPopup.showNow();
					// Uptime milliseconds, recorded just before the task starts.
					submitStartTime = SystemClock.uptimeMillis();
					AsyncTask<Void, Void, Integer> errorSubmitTask
						= new AccompanyErrorSubmitTask(this);
				    try {
				        // From API 11 the thread pool executor runs the task in parallel instead
				        // of on the default serial executor; older versions use execute.
				        if (Build.VERSION.SDK_INT >= 11) {
				        	errorSubmitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				        }
				        else {
				        	errorSubmitTask.execute();
				        }
				    } catch (Exception ex) {
				        ex.printStackTrace();
				    }
				}
			}
		}else{
			ToastUtils.showLong(this, "对不起，获取伴奏信息出错，请返回重试...");
		}
		
	}
}
