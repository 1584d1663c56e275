/*
 * Shows the family management screen, where a member opens the family's chat, album, members,
 * notice and introduction, and where the creator dissolves the family or another member leaves it.
 * onCreate reads the family id, name and member role from the launching intent. It builds one
 * header view that holds every control and shows it as the only row of a pull-to-refresh list. It
 * then queues a background fetch of the group's info and sends the family id to a decrypt service
 * call. One click listener routes every control, and the member role decides both the dissolve
 * button's label and which edits are allowed.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.BaseAty;
import com.pelmezo.ktvdaren.activities.IMConversationActivity;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.model.SlidingSwitch;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage;
import com.pelmezo.ktvdarenlib.model.message.FamilyMessage;
import com.pelmezo.ktvdarenlib.model.message.MessageFactory2;
import com.pelmezo.ktvdarenlib.model.message.MessageGroup;
import com.pelmezo.ktvdarenlib.model.message.UserSummary;
import com.pelmezo.ktvdarenlib.network.ApiTask;
import com.pelmezo.ktvdarenlib.network.NetworkTask;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.HttpClient;

public class FamilyDissolveManageAty extends BaseAty {

	/**
	 * Role passed in by the caller; when the extra is missing this stays null, which compares
	 * unequal to CREATOR, so the screen treats the user as a plain member.
	 */
	private FamilyAlbumAty.MemberRole level = null;
	/**
	 * Dismissed in onDestroy only if something has assigned it.
	 */
	CommonPopupWindow loader = null;
	View blankView;
	final int mode = 1;
	String familyId;
	String familyName;
	/**
	 * dissolveOrQuitFamily refuses to dissolve while this or familyMembers is still null.
	 */
	UserSummary family = null;
	List<UserSummary> familyMembers = null;

	private View backView;
	private PullToRefreshListView familyListView;
	private ViewGroup headerView;
	Button dissolveButton;
	TextView familyIdText;
	TextView familyNameText;
	private SlidingSwitch receiveMsgSwitch;
	private SlidingSwitch unifyNameSwitch;
	private SlidingSwitch albumOnlyFamilySwitch;
	private View moreNameLayout;
	private View introduceLayout;
	private View noticeLayout;
	private View chatLayout;
	private View qrcodeLayout;
	private View photoLayout;
	private View albumLayout;
	private View memberLayout;

	/**
	 * Held so that a repeated requestFamilyInfo cancels the earlier call before replacing it;
	 * dissolveRequest is handled the same way by dissolveFamily.
	 */
	private ServiceRequest.RequestHandle infoRequest;
	private ServiceRequest.RequestHandle dissolveRequest;
	Handler mainHandler = new Handler(Looper.getMainLooper());
	SingleItemAdapter listAdapter = new SingleItemAdapter();

	// 静态以设置更改群聊列表
	public static int broadcastMode = 0;
	String currentUserId = "";

	public static String pendingFamilyId = null;
	boolean pending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.family_manage_aty);

		Intent intent = getIntent();
		familyId = intent.getStringExtra("family_id");
		familyName = intent.getStringExtra("albumname");
		level = (FamilyAlbumAty.MemberRole) intent
				.getSerializableExtra("Level");

		findViews();
		bindListeners();
		setupAdapter();
		startFamilyInfoTask();

		requestFamilyInfo();
	}

	/**
	 * The header is inflated with no parent, so it is laid out only once the adapter hands it to
	 * the list as its single row.
	 */
	private void findViews() {
		backView = findViewById(R.id.topbar_btn_back);
		((TextView) findViewById(R.id.topbar_txt_title)).setText("家族管理");
		blankView = findViewById(R.id.blank);

		familyListView = (PullToRefreshListView) findViewById(R.id.lv_family_info);
		headerView = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.family_dissolve_manage_item, null);
		familyListView.setTopHeadHeight(0);
		dissolveButton = (Button) headerView
				.findViewById(R.id.btn_dissolve_family);
		// Hidden until bindListeners has checked the role, which then sets the button to visible
		// on both paths.
		dissolveButton.setVisibility(View.GONE);
		familyIdText = (TextView) headerView.findViewById(R.id.tv_family_id);
		familyIdText.setText("");
		familyNameText = (TextView) headerView
				.findViewById(R.id.tv_family_name);
		familyNameText.setText(familyName);

		receiveMsgSwitch = (SlidingSwitch) headerView
				.findViewById(R.id.enable_receive_family_msg);
		unifyNameSwitch = (SlidingSwitch) headerView
				.findViewById(R.id.enable_unify_display_family_name);
		albumOnlyFamilySwitch = (SlidingSwitch) headerView
				.findViewById(R.id.enable_album_only_the_family);

		moreNameLayout = headerView.findViewById(R.id.layout_more_family_name);
		introduceLayout = headerView
				.findViewById(R.id.layout_family_introduce);
		noticeLayout = headerView.findViewById(R.id.layout_family_notice);
		chatLayout = headerView.findViewById(R.id.layout_family_chat);
		qrcodeLayout = headerView.findViewById(R.id.layout_family_qrcode);
		photoLayout = headerView.findViewById(R.id.layout_family_photo);
		albumLayout = headerView.findViewById(R.id.layout_family_album);
		memberLayout = headerView.findViewById(R.id.layout_family_mumber);

		// Default switch states; the code in this class neither reads nor changes them after this.
		receiveMsgSwitch.setChecked(true);
		unifyNameSwitch.setChecked(true);
		albumOnlyFamilySwitch.setChecked(false);
	}

	/**
	 * One shared listener instance serves all ten clickable views and tells them apart by view id.
	 */
	private void bindListeners() {
		FamilyMenuClickListener listener = new FamilyMenuClickListener();
		backView.setOnClickListener(listener);
		moreNameLayout.setOnClickListener(listener);
		introduceLayout.setOnClickListener(listener);
		noticeLayout.setOnClickListener(listener);
		chatLayout.setOnClickListener(listener);
		qrcodeLayout.setOnClickListener(listener);
		dissolveButton.setOnClickListener(listener);
		photoLayout.setOnClickListener(listener);
		albumLayout.setOnClickListener(listener);
		memberLayout.setOnClickListener(listener);

		// A creator keeps the layout's own label, and anyone else gets the quit label;
		// dissolveOrQuitFamily later compares against that exact text to choose the action.
		if (level == FamilyAlbumAty.MemberRole.CREATOR) {
			dissolveButton.setVisibility(View.VISIBLE);
		} else {
			dissolveButton.setVisibility(View.VISIBLE);
			dissolveButton.setText("退出家族");
		}
	}

	private void setupAdapter() {
		familyListView.setAdapter(listAdapter);
	}

	/**
	 * Opens the album screen with this family's id, name and role, plus fixed hierarchy 0 and
	 * phototype 3.
	 */
	private void openFamilyAlbum() {
		Intent newTaskIntent = new Intent(this, FamilyAlbumAty.class);
		newTaskIntent.putExtra("family_id", familyId);
		newTaskIntent.putExtra("hierarchy", 0);
		newTaskIntent.putExtra("albumname", familyName);
		newTaskIntent.putExtra("Level", level);
		newTaskIntent
				.putExtra("phototype", 3);
		startActivity(newTaskIntent);
	}

	/**
	 * Queues a single FamilyInfoRequest on a new worker and starts it, returning the queue so a
	 * caller can keep a handle to it.
	 */
	public NetworkTask<ApiTask> startFamilyInfoTask() {
		NetworkTask<ApiTask> queueWorker = new FamilyDissolveTask(this);
		queueWorker.addItem(new FamilyInfoRequest(1, familyId));
		queueWorker.createWorker();
		return queueWorker;
	}

	/**
	 * Queued step that fetches the group record over the IM client and passes it back through the
	 * owning queue.
	 */
	class FamilyInfoRequest extends ApiTask {

		/**
		 * One-slot array used as an out-parameter that fetchGroupInfo fills in.
		 */
		private MessageGroup result[] = new MessageGroup[1];
		private String familyId;

		public FamilyInfoRequest(int step, String familyId) {
			super(step);
			this.familyId = familyId;
		}

		@Override
		public int execute(HttpClient httpClient,
				HashMap<String, Object> sharedResources, Object... args)
				throws Exception {
			// A result of 0 is treated as success, and only then, with a non-null group and an
			// attached queue, is the group sent on as result code 1; other outcomes send nothing.
			int result = ImClient.getInstance().fetchGroupInfo(familyId, this.result, true);
			if (0 == result) {
				if (null != this.result[0] && null != getQueue()) {
					getQueue()
							.sendSerializableResult(1,
									this.result[0]);
				}
			}

			// Returns 2 whether or not the fetch succeeded.
			return 2;
		}

	}

	@Override
	protected void onDestroy() {
		if (null != loader)
			loader.scheduleTryDismiss();
		// Only mode 1 triggers a side effect, an empty message 30 to the broadcast service's
		// handler; any other value does nothing.
		switch (broadcastMode) {
		case 1:
			BroadCastServer.handler.sendEmptyMessage(30);
			break;
		}
		super.onDestroy();
	}

	/**
	 * Adapter with exactly one row, always the header view, so the whole screen scrolls as one
	 * list item.
	 */
	private class SingleItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0L;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The list can only recycle the same header, so returning convertView when it is given
			// keeps that single instance.
			return convertView == null ? headerView : convertView;
		}
	}

	class FamilyMenuClickListener implements View.OnClickListener {
		final FamilyDissolveManageAty activity = FamilyDissolveManageAty.this;

		private FamilyMenuClickListener() {
		}

		@Override
		public void onClick(View v) {
			// Every click, the back button included, first reads the encrypted uid; if it is null
			// a login toast is shown and nothing else happens.
			currentUserId = AccountManager.getInstance()
					.getCurrentEncryptUid(FamilyDissolveManageAty.this);

			if (null == currentUserId) {
				Toast.makeText(FamilyDissolveManageAty.this, "请先登录", Toast.LENGTH_SHORT).show();
				return;
			}
			switch (v.getId()) {

			case R.id.layout_family_qrcode:
				ToastUtils.showShort(getBaseContext(), "家族二维码");
				break;

			case R.id.layout_more_family_name:
				// Renaming, the introduction and the notice are each limited to the creator;
				// others get a toast and the switch ends at the break.
				if (level != FamilyAlbumAty.MemberRole.CREATOR) {
					ToastUtils.showShort(getBaseContext(),
							"抱歉,只有家族创建者可以修改");
					break;
				}
				new RenameFamilyDialog(this, FamilyDissolveManageAty.this);

				break;

			case R.id.layout_family_introduce:

				if (level != FamilyAlbumAty.MemberRole.CREATOR) {
					ToastUtils.showShort(getBaseContext(),
							"抱歉,只有家族创建者可以修改");
					break;
				}
				// The introduction and the notice share one editor screen, told apart by type 2 or
				// 1; the notice also passes the uid, and the introduction passes the family name
				// as title1.
				Intent introIntent = new Intent(FamilyDissolveManageAty.this,
						FamilyPostContentActivity.class);
				Bundle introBundle = new Bundle();
				introBundle.putString("gid", familyId);
				introBundle.putInt("type", 2);
				introBundle.putString("title", "家族介绍");
				introBundle.putString("title1", familyName);
				introIntent.putExtras(introBundle);
				startActivity(introIntent);
				break;

			case R.id.layout_family_notice:
				if (level != FamilyAlbumAty.MemberRole.CREATOR) {
					ToastUtils.showShort(getBaseContext(),
							"抱歉,只有家族创建者可以修改");
					break;
				}

				Intent noticeIntent = new Intent(FamilyDissolveManageAty.this,
						FamilyPostContentActivity.class);
				Bundle noticeBundle = new Bundle();
				noticeBundle.putString("gid", familyId);
				noticeBundle.putString("uid", currentUserId);
				noticeBundle.putInt("type", 1);
				noticeBundle.putString("title", "家族公告");
				noticeIntent.putExtras(noticeBundle);
				startActivity(noticeIntent);
				break;

			case R.id.topbar_btn_back:
				finish();
				break;

			case R.id.btn_dissolve_family:
				// The dialog message follows the role, and the confirm callback wrapping this
				// listener goes on to act on the choice.
				final String msg = (level == FamilyAlbumAty.MemberRole.CREATOR ? "确认要解散家族吗？"
						: "确认要退出家族吗？");
				new ConfirmPwDialog.ConfirmPwBuilder(FamilyDissolveManageAty.this,
						new DialogCallbackAdapter(this))
						.setTitle("提示").setMessage(msg).build().show();
				break;

			case R.id.layout_family_chat:

				UserInfoEntity userInfoEntity = AccountManager.getInstance()
						.getCurrentUser(FamilyDissolveManageAty.this);
				// The chat opens the current user's own family, taken from the account, not from
				// familyId; with no family number the click does nothing.
				if (userInfoEntity != null && !TextUtils.isEmpty(userInfoEntity.getFamilyNo())) {

					FamilyMessage content = (FamilyMessage) MessageFactory2.create(
							0, 6, userInfoEntity.getFamilyNo(), null, 0.0);
					// Saves or updates the contact row with a fresh family message as its content
					// and the current time; only if a FamilyMessage comes back is the conversation
					// screen opened.
					ChatMessage chatMessage = IMDatabaseHelper.saveContact(FamilyDissolveManageAty.this, 6,
							userInfoEntity.getFamilyNo(), "", userInfoEntity.getFamilyName(), content.toJson(), "",
							Calendar.getInstance().getTimeInMillis());
					if (chatMessage instanceof FamilyMessage) {
						FamilyMessage familyMessage = (FamilyMessage)chatMessage;
						Intent intent = new Intent();
						IMConversationActivity.putConversationExtras(intent, familyMessage.getConversationType(), familyMessage.getConversationId(),
								familyMessage.getConversationName(), familyMessage.getConversationAvatar(), 1);
						intent.setClass(FamilyDissolveManageAty.this, IMConversationActivity.class);
						startActivity(intent);
					}
				}
				break;

			case R.id.layout_family_photo:
				openFamilyAlbum();
				break;

			// The album and member screens both get the family id, name and role under the same
			// extra keys.
			case R.id.layout_family_album:
				Intent intent = new Intent(FamilyDissolveManageAty.this,
						FamilyAlbumActivity.class);
				intent.putExtra("familyid", familyId);
				intent.putExtra("familyname", familyName);
				intent.putExtra("Level", level);
				startActivity(intent);
				break;
			case R.id.layout_family_mumber:
				Intent familyMembersActivity = new Intent(
						FamilyDissolveManageAty.this,
						FamilyMembersActivity.class);
				familyMembersActivity.putExtra("familyid", familyId);
				familyMembersActivity.putExtra("familyname", familyName);
				familyMembersActivity.putExtra("Level", level);
				startActivity(familyMembersActivity);
				break;
			}
		}
	}

	private void requestFamilyInfo() {
		if (infoRequest != null) {
			infoRequest.cancel();
		}

		// Sends the family id as the val parameter to the getdecrypt action, with the result
		// handled by DecryptResultCallback.
		String param = "val=" + familyId;
		ServiceRequest request = new ServiceRequest("AgreementService.aspx",
				"getdecrypt", param, new Object[0]);
		infoRequest = request.execute(new DecryptResultCallback(this));
	}

	/**
	 * Cancels any dissolve call still pending, then posts famid to deletefamily so that only one
	 * is in flight.
	 */
	final void dissolveFamily() {
		if (dissolveRequest != null) {
			dissolveRequest.cancel();
		}

		String param = "famid=" + familyId;
		ServiceRequest request = new ServiceRequest("FamilyService.aspx",
				"deletefamily", param, new Object[0]);
		dissolveRequest = request.execute(new DissolveFamilyCallback(this));
	}

	/**
	 * The button label chosen in bindListeners decides the path: the quit label starts
	 * QuitFamilyTask at once, and any other label dissolves.
	 */
	final void dissolveOrQuitFamily() {

		if (dissolveButton.getText().equals("退出家族")) {
			new Thread(new QuitFamilyTask(FamilyDissolveManageAty.this))
					.start();
			return;
		}

		if (null == family || null == familyMembers) {
			ToastUtils.showShort(getBaseContext(), "解散家族失败");
			return;
		}
		// Dissolving runs on a plain new thread rather than through the network queue that
		// startFamilyInfoTask uses.
		new Thread(new DissolveFamilyTask(FamilyDissolveManageAty.this))
				.start();
	}

}
