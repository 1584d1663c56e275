/*
 * Form for posting a new topic to the section and user ids taken from the launching intent.
 * submitPost rejects an empty title or content, then dispatches ApiRequests.insertBbs through
 * PostTopicCallback, tagged with this class's name. Typed text is copied to savedTitle and
 * savedContent in onStop and restored in onStart. onDestroy detaches the click listeners.
 */
package com.pelmezo.ktvdaren.activities.bbs;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.BaseAty;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

public class StartPostTopicAty extends BaseAty {

	private EditText titleEdit;
	private EditText contentEdit;
	private Button postButton;
	private View backButton;
	private TextView titleView;

	private String savedTitle = "";
	private String savedContent = "";
	private int sectionId = -1;
	private int userId = -1;
	long pendingId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_topic_aty);
		Bundle bundle = getIntent().getExtras();
		// The intent must carry extras, which PostTopicClickTask always supplies. The defaults 1
		// and 1264 apply only when a key is absent.
		sectionId = bundle.getInt("sectionid", 1);
		userId = bundle.getInt("uid", 1264);
		findViews();
		String title = bundle.getString("title");
		// A missing title falls back to "BBS".
		titleView.setText(title == null ? "BBS" : title);
		bindListeners();
	}

	private void findViews() {
		titleEdit = (EditText) findViewById(R.id.et_bbs_title);
		contentEdit = (EditText) findViewById(R.id.et_bbs_content);
		postButton = (Button) findViewById(R.id.btn_bbs_post);
		backButton = (ImageButton) findViewById(R.id.topbar_btn_back);
		titleView = (TextView) findViewById(R.id.topbar_txt_title);
	}

	private void bindListeners() {
		backButton.setOnClickListener(new CloseClickListener2(this));
		postButton.setOnClickListener(new PostClickListener(this));
		titleEdit.addTextChangedListener(new TitleLengthWatcher(this));
		contentEdit.addTextChangedListener(new ContentLengthWatcher(this));
	}

	final void submitPost() {
		String title = titleEdit.getText().toString();
		String content = contentEdit.getText().toString();
		// Only an exactly empty string is rejected, so a title of "  " passes.
		if (title.equals("")) {
			ToastUtils.showShort(this, "标题不可为空");
			return;
		}
		if (content.equals("")) {
			ToastUtils.showShort(this, "内容不可为空");
			return;
		}
		new PostTopicCallback(this, ApiRequests.insertBbs(sectionId, userId, title, content)).dispatch((Object) getClass().getName());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Also runs after onCreate, when both saved fields are still empty strings.
		titleEdit.setText(savedTitle);
		contentEdit.setText(savedContent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Kept only in fields, so drafts survive a stop and restart of this instance but not a
		// recreation of the activity.
		savedTitle = titleEdit.getText().toString();
		savedContent = contentEdit.getText().toString();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Listeners are removed so the views no longer hold references to this activity after
		// destroy.
		postButton.setOnClickListener(null);
		backButton.setOnClickListener(null);
		titleEdit = null;
		contentEdit = null;
		postButton = null;
		backButton = null;
		savedTitle = null;
		savedContent = null;
	}
}
