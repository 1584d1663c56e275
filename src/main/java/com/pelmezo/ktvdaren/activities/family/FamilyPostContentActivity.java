/*
 * Screen where a user writes text for a family. The family id, user id, title and a type that
 * picks the length limit come from the intent. submitContent posts the text to the family board
 * through an AnnouncementUpdateCallback request, and startPost runs an IntroUpdateTask on a new
 * thread; both paths reject blank text with a toast. Typed text is kept across onStop and onStart
 * in savedContent.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

public class FamilyPostContentActivity extends Activity {

	private ImageButton backButton;
	private TextView titleView;
	private Button postButton;
	EditText contentEdit;
	private String title;
	String subtitle;
	private int requestState = 0;
	private String draftText = "";
	private String savedContent = "";
	int type;
	int maxLength;
	String familyId = "";
	private String userId = "";
	private Handler uiHandler = new Handler();
	long timestamp = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.family_postcontent_activity);
		// getExtras() is used without a null check, so this screen must be started with extras.
		Bundle b = getIntent().getExtras();
		this.familyId = b.getString("gid");
		this.userId = b.getString("uid");
		this.title = b.getString("title");
		this.subtitle = b.getString("title1");
		// Type defaults to 1 when the extra is absent. Only type 1 (200) and type 2 (300) set
		// maxLength; any other type leaves it at 0.
		this.type = b.getInt("type", 1);
		requestState = 0;
		if (type == 1) {
			maxLength = 200;
		} else if (type == 2) {
			maxLength = 300;
		}
		initViews();
		title = b.getString("title");
		titleView.setText(title == null ?"标题":title);
		bindListeners();

	}

	private void initViews() {
		contentEdit = (EditText) findViewById(R.id.family_content);
		postButton = (Button) findViewById(R.id.content_post);
		backButton = (ImageButton) findViewById(R.id.btn_goback);
		titleView = (TextView) findViewById(R.id.top_menu);
	
	}

	private void bindListeners() {
		backButton.setOnClickListener(new BackClickListener(
				FamilyPostContentActivity.this));
		postButton.setOnClickListener(new PostClickListener(FamilyPostContentActivity.this));
		contentEdit.addTextChangedListener(new MaxLengthWatcher(
				FamilyPostContentActivity.this));

	}
	  
	 final void submitContent(){
    	String content = contentEdit.getText().toString();
		// Whitespace-only text counts as empty, and nothing is sent.
		if(content.trim().equals("")){
			ToastUtils.showShort(this, "内容不可为空");
		}else{	
				// The request is dispatched with this class's name as its tag.
				new AnnouncementUpdateCallback(this, ApiRequests.insertFamilyBoard(
								familyId, userId, content))
						.dispatch((Object) getClass().getName());
			}
		}

	@Override
	protected void onStart() {
		super.onStart();
		// Restores the text captured in the last onStop. On the first start nothing has been
		// captured yet, so the field keeps its initial value.
		contentEdit.setText(savedContent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		savedContent = contentEdit.getText().toString();
	}

	@Override
	protected void onDestroy() {

		postButton.setOnClickListener(null);
		backButton.setOnClickListener(null);
		contentEdit = null;
		postButton = null;
		backButton = null;
		draftText = null;
		savedContent = null;
		super.onDestroy();
	}

	/**
	 * Second submit path. It starts IntroUpdateTask on a plain thread when the text is non-blank,
	 * and shows the empty-content toast otherwise.
	 */
	void startPost() {
		if (contentEdit.getText().toString().trim() !=null && !contentEdit.getText().toString().trim().equals("")) {
			new Thread(new IntroUpdateTask(this)).start();
		} else {
			ToastUtils.showShort(this, "内容不可为空");
		}
	}
}
