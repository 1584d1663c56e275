/*
 * Lets a user edit a live room's notice, starting from the text passed in the launching intent and
 * sending the edited text to the server through a request built by ApiRequests and run by
 * NoticeUpdateTask. onCreate must bind views before loading extras, because loading writes into
 * the edit box. The field notice holds the last committed text, and isNoticeUnchanged compares the
 * edit box against it, so leaving with different text opens a confirm dialog instead of closing.
 * editedNotice carries the typed text from onStop to onResume. returnResult hands notice back to
 * the caller under "board".
 */
package com.pelmezo.ktvdaren.activities.live;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.network.RequestSpec;

public class EditLiveRoomNoticeAty extends Activity {
	String roomIdEncrypted, notice;
	private String editedNotice;
	private int userId;
	/**
	 * Base for the remaining-count display only; with 120 characters typed the counter reads
	 * "380/500", and nothing here stops longer input.
	 */
	private static int maxLength = 500;
	AlertDialog dialog = null;
	private ImageButton backButton;
	EditText noticeEdit;
	private Button confirmButton;
	private TextView lengthText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_live_room_notice_aty);	
		bindViews();
		bindListeners();
		// Runs after bindListeners, so setText on a loaded notice fires the text watcher and the
		// counter starts at the loaded length.
		loadIntentExtras();
	}	
	
	
	private void loadIntentExtras() {
		Intent intent = this.getIntent();
		if(intent != null) {
			userId = intent.getIntExtra("userid", 0);
			notice = intent.getStringExtra("notice");
			roomIdEncrypted = intent.getStringExtra("roomIDEncrypted");
			// A missing or empty notice becomes "", so an untouched empty box compares equal in
			// isNoticeUnchanged and leaving does not prompt.
			if("".equals(notice) || notice == null) {
				notice = "";			
				noticeEdit.setHint("请输入房间公告，建议不要超过500字");
			} else {
				noticeEdit.setText(notice);
			}			
		}	
		
	}

	
	
	private void bindViews() {
		backButton = (ImageButton)findViewById(R.id.btn_goback);
		noticeEdit = (EditText)findViewById(R.id.et_notice);
		confirmButton = (Button)findViewById(R.id.btn_confirm);
		lengthText = (TextView)findViewById(R.id.tv_cur_length);
		
	}	
	
	private void bindListeners() {
		ButtonClickListener buttonClickListener = new ButtonClickListener();
		backButton.setOnClickListener(buttonClickListener);
		confirmButton.setOnClickListener(buttonClickListener);
		noticeEdit.addTextChangedListener(new NoticeTextWatcher());		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		backButton.setOnClickListener(null);
		confirmButton.setOnClickListener(null);
		noticeEdit.addTextChangedListener(null);
	}

	
	final void submitNotice(String roomIdEncrypted, String notice) {
		// userId comes from the intent and is 0 when the extra is absent; the task receives this
		// activity along with the request.
		RequestSpec spec = ApiRequests.updateRoomBoard(roomIdEncrypted, userId, notice);
		new NoticeUpdateTask(this, spec).executeParallel();
	}

	
	
	
	@Override
	public void onBackPressed() {
		if(!isNoticeUnchanged()) {		
			showConfirmDialog("退出", "内容已修改，是否保存？");
		} else {
			super.onBackPressed();
		}
	}
	
	
	private boolean isNoticeUnchanged() {
		// notice is overwritten when the confirm button is pressed, so afterwards leaving no
		// longer prompts, even before the server replies.
		return this.noticeEdit.getText().toString().equals(notice);
	}
	
	
	final void returnResult() {
		Intent intent = new Intent(this, LiveRoomManageAty.class);
		// The caller reads the committed text from the "board" extra; result code 0 is passed as
		// it stands.
		intent.putExtra("board", notice);
		setResult(0, intent);	
		this.finish();
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		// The edited text is kept apart from notice, so isNoticeUnchanged still compares against
		// the value passed in the intent.
		editedNotice = noticeEdit.getText().toString();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// An empty saved text is not restored, so the box keeps whatever it shows on resume.
		if(editedNotice != null && !"".equals(editedNotice) ) {
		    noticeEdit.setText(editedNotice);
		}
	}
	
	
	private class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.btn_goback:			
				if(!isNoticeUnchanged()) {
					showConfirmDialog("退出", "是否保存修改？");
				} else {
					returnResult();
				}					
				break;
			case R.id.btn_confirm:
				notice = noticeEdit.getText().toString();
				// send the new notice to the server
				submitNotice(roomIdEncrypted, notice);
			    break;		
			}
		}		
	}
	
	
	private class NoticeTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The counter uses the whole text length, not the changed span; past 500 characters
			// the remaining count goes negative, e.g. 520 characters show "-20/500".
			int changeLength = s.length();
			lengthText.setText((maxLength - changeLength) + "/" + maxLength);		
		}

		@Override
		public void afterTextChanged(Editable s) {
		}	
	}	
	
	
	private void showConfirmDialog(String title, String message) {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(view);
		
		((TextView)view.findViewById(R.id.tv_title)).setText(title);	
		((TextView)view.findViewById(R.id.tv_message)).setText(message);			
		
		// Each dialog button gets a handler built with this activity, and the created dialog is
		// kept in the dialog field.
		view.findViewById(R.id.btn_negative).setOnClickListener(new NoticeSaveClickListener(EditLiveRoomNoticeAty.this));				
		view.findViewById(R.id.btn_positive).setOnClickListener(new NoticeCloseListener(EditLiveRoomNoticeAty.this));	
		
		 dialog = builder.create();		
		
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();		
	}	
	

}
