/*
 * Final screen before a recorded work is uploaded. It takes the ZuopinEntity handed over by
 * RecordingsManager, lets the user add a remark and, where the work allows, publish it as a chorus
 * that is public or has invited friends. It then queues the upload and closes. On create it also
 * starts RecmdFriendsTask for the accompaniment. The package-visible helpers parse friend and user
 * XML and filter a recommended-user list, and isLoaded and defaultFlag decide what the
 * recommendation dialog gets after publishing. publishMode selects the plain (0) or chorus (1)
 * path, and invitations come back from FriendsSearchTabActivity through onActivityResult.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.recording.RecordingsManager;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.XMLHandler.BlackListHandler;
import com.pelmezo.ktvdarenlib.XMLHandler.UserMusicHandler;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.database.FriendsDbManager;
import com.pelmezo.ktvdarenlib.database.FriendsListHelper;
import com.pelmezo.ktvdarenlib.model.ActivityItem;
import com.pelmezo.ktvdarenlib.model.RecommendFriend;
import com.pelmezo.ktvdarenlib.model.ZuopinEntity;
import com.pelmezo.ktvdarenlib.network.ApiTask;
import com.pelmezo.ktvdarenlib.network.NetworkTask;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RecordingPublishActivity extends BaseAty implements OnClickListener {

	private ImageButton backButton;

	private EditText titleEdit;
	EditText descriptionEdit;
	TextView inputCountText;

	private RadioGroup typeGroup;
	LinearLayout chorusLayout;
	CheckBox publicCheckBox;
	private LinearLayout inviteLayout;
	private ImageView inviteStateImage;
	private TextView inviteNumText;
	Button publishButton;

	/**
	 * 0 publishes a plain work and 1 a chorus; setupViews resets it to 0, and the publish click
	 * reads it.
	 */
	int publishMode = 0;
	boolean defaultFlag = true;

	/**
	 * Ids returned by the friend picker; the picker's full data in preSelectedData is sent back as
	 * preSelected, so a reopened picker keeps the earlier choice.
	 */
	String[] invitedIds;
	Serializable preSelectedData;

	/**
	 * Time the recommendation dialog was last considered; it starts at 0, so the first publish
	 * always passes the 1.5 s check.
	 */
	private long lastPublishTime = 0;
	ZuopinEntity work;
	/**
	 * Sent to the recommendation dialog as its isLoaded extra.
	 */
	boolean isLoaded = false;
	/**
	 * Holds the current recommendation load so that a new start can cancel it first.
	 */
	NetworkTask<ApiTask> loadTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recording_publich_activity);

		RecordingsManager manager = RecordingsManager.getInstance();
		// A recreated screen gets the entity back from its saved state, as the handover below is
		// cleared on the first create.
		work = savedInstanceState != null ? (ZuopinEntity) savedInstanceState.getSerializable("work")
				: manager.getCurrentEntity();
		// Without an entity only a toast appears: no views are set up and no load starts, so view
		// fields stay null.
		if (work == null) {
			ToastUtils.showShort(this, "数据有误");
		} else {
			startLoadTask(work.getAccompanyId());
			manager.setCurrentEntity(null);
			initViews();
			setupViews();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("work", work);
	}

	private void initViews() {

		backButton = (ImageButton) findViewById(R.id.topbar_btn_back);

		titleEdit = (EditText) findViewById(R.id.recording_publish_edit_publish_title);
		descriptionEdit = (EditText) findViewById(R.id.recording_publish_edit_ps);
		inputCountText = (TextView) findViewById(R.id.recording_publish_txt_input_cnt);

		typeGroup = (RadioGroup) findViewById(R.id.recording_publish_radio_type);

		chorusLayout = (LinearLayout) findViewById(R.id.recording_publish_chorus);
		// The chorus controls are looked up inside chorusLayout rather than across the whole
		// window.
		publicCheckBox = (CheckBox) chorusLayout.findViewById(R.id.recording_publish_chorus_chckbx_public);
		inviteLayout = (LinearLayout) chorusLayout.findViewById(R.id.recording_publish_chorus_bttn_invite_friends);
		inviteStateImage = (ImageView) chorusLayout.findViewById(R.id.recording_publish_chorus_bttn_invite_friends_stateimage);
		inviteNumText = (TextView) chorusLayout.findViewById(R.id.recording_publish_chorus_bttn_invite_friends_num);

		publishButton = (Button) findViewById(R.id.recording_publish_bttn_publish);
	}

	private void setupViews() {
		TextView tv = (TextView) findViewById(R.id.topbar_txt_title);
		tv.setText("发布作品");

		findViewById(R.id.recording_publish_container).setBackgroundResource(R.drawable.new_set_bg);
		findViewById(R.id.recording_publish_container).setPadding(0, 0, 0, 0);

		backButton.setOnClickListener(this);

		descriptionEdit.setHint(CacheImageUtil.getRandomSentence(this, 2));
		descriptionEdit.addTextChangedListener(new CharCountWatcher(this));
		descriptionEdit.setOnClickListener(this);

		// Every open starts in plain mode: normal type checked, chorus block hidden, not public,
		// mode 0 and no invitations.
		typeGroup.check(R.id.recording_publish_radio_type_normal);
		chorusLayout.setVisibility(View.GONE);
		publicCheckBox.setChecked(false);

		publishButton.setText("发布作品");
		publishMode = 0;

		invitedIds = null;
		preSelectedData = null;

		// A work that is already a chorus, or has a non-zero accompaniment type, cannot change
		// type, so the selector is hidden and the mode stays 0.
		if (work.isChorus() || work.getAccompanyType() != 0) {
			typeGroup.setVisibility(View.GONE);
		} else {
			typeGroup.setVisibility(View.VISIBLE);
		}

		// The title field is always hidden; for a chorus the description text is used as the
		// chorus title.
		titleEdit.setVisibility(View.GONE);
		typeGroup.setOnCheckedChangeListener(new PublishTypeListener(this));
		inviteLayout.setOnClickListener(this);
		inviteStateImage.setVisibility(View.VISIBLE);
		// edit_cross marks an empty invitation; onActivityResult swaps in the invite image and a
		// count once ids come back.
		inviteStateImage.setImageResource(R.drawable.edit_cross);
		inviteNumText.setVisibility(View.GONE);

		publishButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_btn_back:
			finish();
			break;

		case R.id.recording_publish_edit_ps: {
			// Clicking the description forces focus onto it and opens the soft keyboard directly.
			descriptionEdit.setFocusable(true);
			descriptionEdit.requestFocus();
			descriptionEdit.requestFocusFromTouch();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(descriptionEdit, 0);
			break;
		}

		case R.id.recording_publish_chorus_bttn_invite_friends:
			Intent intent = new Intent(this, FriendsSearchTabActivity.class);
			intent.putExtra("returnFullData", true);
			if (preSelectedData != null) {
				intent.putExtra("preSelected", preSelectedData);
			}
			startActivityForResult(intent, 1);
			break;

		case R.id.recording_publish_bttn_publish:
			switch (publishMode) {
			case 0:
				// Plain publish: the trimmed description becomes the upload remark, and the entity
				// is queued before the screen closes.
				work.setWillPublishAsChorus(false);
				String remark = CacheImageUtil.trimOrEmpty(descriptionEdit.getText().toString());
				work.setUploadRemark(remark);
				RecordingsManager.getInstance().startUpload(work);
				ToastUtils.showShort(this, "已加入到上传队列，您可以到录音界面查看和管理本地录音");
				// Show the recommendation dialog at most once per 1.5 s
				if (System.currentTimeMillis() - lastPublishTime > 1500) {
					lastPublishTime = System.currentTimeMillis();
					showRecommendDialog();
				}
				finish();
				break;

			case 1:
				boolean isPublic = publicCheckBox.isChecked();
				String invitedStr = "";
				if (invitedIds == null || invitedIds.length == 0) {
					invitedStr = "";
				} else {
					// Comma-separated invited ids without the current user
					int uid = AccountManager.getInstance().getCurrentUid(this);
					StringBuffer temp = new StringBuffer();
					// A comma follows each kept id unless it sits at the last index: ids {12, 7,
					// 30} with uid 7 keep 12 and a comma, skip 7, then keep 30, giving "12,30".
					for (int i = 0; i < invitedIds.length; i++) {
						if (!invitedIds[i].equals(uid + "")) {
							temp.append(invitedIds[i]);
							if (i < invitedIds.length - 1) {
								temp.append(',');
							}
						}
					}
					invitedStr = temp.toString();
				}
				// A chorus must be public or invite at least one other user; otherwise a toast
				// explains this and nothing is queued.
				if (!isPublic && "".equals(invitedStr)) {
					ToastUtils.showShort(this, "亲，您必须选择公开或者邀请至少一名好友才能发起合唱哦");
					return;
				}
				// Chorus settings are written onto the entity before startUpload, which receives
				// this same object.
				work.setWillPublishAsChorus(true);
				String title = CacheImageUtil.trimOrEmpty(descriptionEdit.getText().toString());
				work.setChorusTitle(title);
				work.setIsPublicChorus(isPublic);
				work.setInvitedUserIds(invitedStr);

				RecordingsManager.getInstance().startUpload(work);

				ToastUtils.showShort(this, "已加入到上传队列，您可以到录音界面查看和管理本地录音");
				// Every returned id is recorded as an invited friend, including the current user's
				// if it was picked; each must parse as an int.
				if (invitedIds != null) {
					int invitedIdsLength = invitedIds.length;
					if (invitedIdsLength > 0) {
						int[] invitedFriendIds = new int[invitedIdsLength];
						for (int i = 0; i < invitedIdsLength; i++) {
							invitedFriendIds[i] = Integer.parseInt(invitedIds[i]);
						}
						FriendsListHelper.recordInvitedFriends(this, invitedFriendIds);
					}
				}
				if (System.currentTimeMillis() - lastPublishTime > 1500) {
					lastPublishTime = System.currentTimeMillis();
					showRecommendDialog();
				}
				finish();
				break;
			default:
				break;
			}

		default:
			break;
		}
	}

	private void showRecommendDialog() {
		// An accompaniment id of 0 means there is nothing to recommend against, and defaultFlag is
		// cleared when the load left nobody to recommend; either way the dialog is skipped.
		if (defaultFlag && work.getAccompanyId() != 0) {
			Intent mIntent = new Intent(this, FriendsRecmdDialogAty.class);
			mIntent.putExtra("isLoaded", isLoaded);
			mIntent.putExtra("accompanyMusicID", work.getAccompanyId());
			startActivity(mIntent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the friend picker started from the invite row. A cancelled result
		// keeps the earlier selection, while an OK result replaces it, and an empty list resets
		// the row to edit_cross.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			invitedIds = data.getStringArrayExtra("IdList");
			preSelectedData = data.getSerializableExtra("fulldata");
			int length = invitedIds == null ? 0 : invitedIds.length;
			if (length > 0) {
				// inviteStateImage is null only when initViews never ran because the entity was
				// missing.
				if (inviteStateImage != null) {
					inviteStateImage.setImageResource(R.drawable.publish_chorus_invite_friends);
					inviteNumText.setVisibility(View.VISIBLE);
					inviteNumText.setText("(" + length + ")");
				}
			} else {
				if (inviteStateImage != null) {
					inviteStateImage.setImageResource(R.drawable.edit_cross);
					inviteNumText.setVisibility(View.GONE);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only one load is kept: an earlier task is cancelled before a new RecmdFriendsTask is created
	 * and started.
	 */
	private void startLoadTask(int accompanyID) {
		if (loadTask != null) {
			loadTask.cancel();
			Log.d("RecordingPublishActivity", "当前有任务在执行，取消当前正在执行的任务");
		}
		loadTask = new RecmdFriendsTask(this, new Object[] {}, accompanyID);
		loadTask.startSyncTask();
	}

	/**
	 * Reads friend entries as ActivityItem objects through BlackListHandler; the result suits
	 * removeFriends.
	 */
	List<ActivityItem> parseFriendList(byte[] content) {
		return ((BlackListHandler) new XmlParser<>().parse(new BlackListHandler(), content)).getBlackList();
	}

	/**
	 * Reads recommended users through UserMusicHandler into a list of RecommendFriend.
	 */
	List<RecommendFriend> parseUserList(byte[] content) {
		return ((UserMusicHandler) new XmlParser<>().parse(new UserMusicHandler(), content)).getUsers();
	}

	/**
	 * Drops duplicates through a HashSet, so RecommendFriend's equals and hashCode decide what a
	 * duplicate is, and the list order is lost.
	 */
	void removeDuplicates(List<RecommendFriend> users) {
		Set<RecommendFriend> set = new HashSet<RecommendFriend>(users);
		users.clear();
		users.addAll(set);
	}

	/**
	 * Removes every entry whose user id equals the signed-in uid.
	 */
	void removeSelf(List<RecommendFriend> users) {
		int uid = AccountManager.getInstance().getCurrentUid(this);
		Iterator<RecommendFriend> iterator = users.iterator();
		while (iterator.hasNext()) {
			int userID = iterator.next().getUserId();
			if (uid == userID) {
				iterator.remove();
			}
		}
	}

	/**
	 * For each friend only the first user with the same id is removed, so any later repeats of
	 * that id stay in the list.
	 */
	void removeFriends(List<RecommendFriend> users, List<ActivityItem> friends) {
		for (ActivityItem f : friends) {
			int userId = f.getUserId();

			for (Iterator<RecommendFriend> it = users.iterator(); it.hasNext();) {
				if (it.next().getUserId() == userId) {
					it.remove();
					break;
				}
			}
		}
	}

	// Drops entries found locally; stops once 8 remaining entries have been kept
	final void removeUnavailable(List<RecommendFriend> users) {
		// Only kept entries are counted. For example, with 10 users and none found locally, the
		// loop stops after the 8th, and the last two are never looked up. Lookup is by each
		// entry's remark in FriendsDbManager.
		int count = 0;
		for (Iterator<RecommendFriend> it = users.iterator(); it.hasNext();) {
			if (FriendsDbManager.findFriend(this, it.next().getRemark()) != null) {
				it.remove();
			} else {
				count++;
			}
			if (count == 8) {
				break;
			}
		}
	}

}
