/*
 * Turns the recording that RecordingsManager holds as pending into a chorus request and queues it
 * for upload. The user sets a title and a public flag, and picks friends to invite through
 * FriendsSearchTabActivity, whose result arrives in onActivityResult under request code 1. The
 * publish click writes these choices into the entity, starts the upload, records the invited
 * friends and closes the screen. The entity, the invited ids and the picker's selection are all
 * kept across recreation through the saved instance state.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.recording.RecordingsManager;
import com.pelmezo.ktvdarenlib.database.FriendsListHelper;
import com.pelmezo.ktvdarenlib.model.ZuopinEntity;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.io.Serializable;

public class ChorusRequestPublishActivity extends BaseAty implements View.OnClickListener {
	private LinearLayout menuBar;
	private ImageButton backButton;
	private EditText titleEdit;
	private CheckBox publicCheck;
	private LinearLayout inviteButton;
	private Button publishButton;
	/**
	 * Friend ids as strings from the picker's "IdList" result, joined with commas on publish.
	 */
	private String[] invitedIds;
	ZuopinEntity zuopin;
	/**
	 * The picker's "fulldata" result, sent back as "preSelected" so that reopening the picker
	 * restores the previous choice.
	 */
	private Serializable preSelected;

	@Override
	protected void onCreate(Bundle savedInstanceBundle) {
		super.onCreate(savedInstanceBundle);
		setContentView(R.layout.chorus_request_publish_activity);
		initViews();
		initListeners();
		RecordingsManager recordings = RecordingsManager.getInstance();
		// Takes the pending recording and clears it from the manager, so it is consumed only once;
		// a recreated screen gets it back from its saved state. If it is null, the publish click
		// will throw.
		zuopin = savedInstanceBundle != null ? (ZuopinEntity) savedInstanceBundle.getSerializable("zuopin")
				: recordings.getCurrentEntity();
		recordings.setCurrentEntity((ZuopinEntity) null);
		// The friends picked before a recreation are kept too.
		if (savedInstanceBundle != null) {
			invitedIds = savedInstanceBundle.getStringArray("invitedIds");
			preSelected = savedInstanceBundle.getSerializable("preSelected");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onCreate.
		outState.putSerializable("zuopin", zuopin);
		outState.putStringArray("invitedIds", invitedIds);
		outState.putSerializable("preSelected", preSelected);
	}

	private void initViews() {
		menuBar = (LinearLayout) findViewById(R.id.chorus_publish_menubar);
		backButton = (ImageButton) menuBar.findViewById(R.id.chorus_publish_bttn_back);
		titleEdit = (EditText) findViewById(R.id.chorus_publish_edit_title);
		publicCheck = (CheckBox) findViewById(R.id.chorus_publish_chckbx_public);
		inviteButton = (LinearLayout) findViewById(R.id.chorus_publish_bttn_invite_friends);
		publishButton = (Button) findViewById(R.id.chorus_publish_bttn_publish);
	}

	private void initListeners() {
		backButton.setOnClickListener(this);
		inviteButton.setOnClickListener(this);
		publishButton.setOnClickListener(this);
		findViewById(R.id.chorus_publish_container).setBackgroundResource(R.drawable.new_set_bg);
		findViewById(R.id.chorus_publish_container).setPadding(0, 0, 0, 0);
	}

	@Override
	public void onClick(View source) {
		switch (source.getId()) {
		case R.id.chorus_publish_bttn_back: {
			finish();
			break;
		}
		case R.id.chorus_publish_bttn_invite_friends: {
			Intent i = new Intent(this, FriendsSearchTabActivity.class);
			// Asks the picker to return full friend data as well as the ids.
			i.putExtra("returnFullData", true);
			if (preSelected != null) {
				i.putExtra("preSelected", preSelected);
			}
			// Request code 1 is the only code onActivityResult accepts.
			startActivityForResult(i, 1);
			break;
		}
		case R.id.chorus_publish_bttn_publish: {
			zuopin.setWillPublishAsChorus(true);

			String title = titleEdit.getText().toString();
			if (title == null) {
				title = "";
			}
			// The title is trimmed, so a title of only spaces is stored as an empty string.
			title = title.trim();
			zuopin.setChorusTitle(title);
			zuopin.setIsPublicChorus(publicCheck.isChecked());
			// Example: ids {"12", "7", "30"} become "12,7,30"; no ids give "".
			String toInvites = "";
			if (invitedIds != null && invitedIds.length != 0) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < invitedIds.length; i++) {
					sb.append(invitedIds[i]);
					if (i < invitedIds.length - 1)
						sb.append(',');
				}
				toInvites = sb.toString();
			}
			zuopin.setInvitedUserIds(toInvites);
			// The upload is queued before the invited friends are recorded and before the screen
			// finishes.
			RecordingsManager.getInstance().startUpload(zuopin);
			ToastUtils.showShort(this, "加入上传队列");
			if (invitedIds != null) {
				int length = invitedIds.length;
				if (length > 0) {
					int[] ids = new int[length];
					for (int i = 0; i < length; i++) {
						// Each id must be a decimal integer string; parseInt throws on anything
						// else, and by then the upload has already been queued.
						ids[i] = Integer.parseInt(invitedIds[i]);
					}
					FriendsListHelper.recordInvitedFriends(this, ids);
				}
			}
			finish();
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick, or one that returns no data, leaves the earlier selection unchanged.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			invitedIds = data.getStringArrayExtra("IdList");
			preSelected = data.getSerializableExtra("fulldata");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
