/*
 * Room-management screen for a live room: onCreate finds the views, binds shared click and touch
 * listeners, then reads the encrypted room and host ids from the intent and starts
 * LoadRoomInfoTask, which fills roomEntity and the controls. The sing mode, speech interval and
 * password are edited locally in maixuType, speechInterval and passwordInput; leaving compares
 * them with roomEntity and offers a save dialog, while saving goes through updateRoomSetting and
 * SaveRoomInfoTask. Room name and notice are changed separately through RoomNameDialog with
 * RenameRoomTask and EditLiveRoomNoticeAty, and a broadcast receiver keeps the theme image
 * current. Until roomEntity is loaded every click closes the screen.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.BaseAty;
import com.pelmezo.ktvdaren.activities.PhotoAlbumAllActivity2;
import com.pelmezo.ktvdaren.model.RoundedScaleImageView;
import com.pelmezo.ktvdaren.model.SlidingSwitch;
import com.pelmezo.ktvdaren.model.PopupMenuView;
import com.pelmezo.ktvdaren.popup.AnimatedPopup;
import com.pelmezo.ktvdaren.popup.LoadingDialog;
import com.pelmezo.ktvdaren.live.RoomPicUpdater;
import com.pelmezo.ktvdarenlib.XMLHandler.ThemePicHandler;
import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.PhotoSet;
import com.pelmezo.ktvdarenlib.model.live.LiveHomeEntity;
import com.pelmezo.ktvdarenlib.network.HttpHelper;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.List;

public class LiveRoomManageAty extends BaseAty {
	String encryptedGroupId;
	String hostIDEncrypted;

	private RoundedScaleImageView themeImage;
	TextView roomNameText;
	TextView roomIdText;
	private TextView frequencyText;

	ScrollView scrollView;

	SlidingSwitch pwdSwitch;
	View pwdLayout;

	AnimatedPopup popupWindow;
	private PopupMenuView optionMenuView;

	EditText passwordInput;
	private View backButton;

	/**
	 * Parallel arrays: index i holds the radio and its surrounding row for sing mode i+1, in the
	 * order all, concern-by-host, only-host.
	 */
	private RadioButton radioButtons[] = new RadioButton[3];
	private View radioLayouts[] = new View[3];

	private View nameLayout;
	private View noticeLayout;
	private View frequencyLayout;
	private View themeLayout;

	private LoadingDialog loadingDialog;
	private ThemeChangedReceiver themeReceiver;
	LiveHomeEntity roomEntity;

	int userId;
	int speechInterval;
	int maixuType;

	/**
	 * maixuTypes maps a radio index to the sing-mode value; frequencyValues and frequencyLabels
	 * are parallel, so index i gives both the seconds and their display text.
	 */
	private int maixuTypes[] = new int[] { 1, 2, 3 };
	private int frequencyValues[] = new int[] { 0, 5, 15, 30 };
	private String frequencyLabels[] = new String[] {"无限制", "5秒", "15秒", "30秒" };

	boolean isFirstEntry;
	String roomPassword;
	private String roomPic;
	private String liveName;

	Dialog exitDialog;
	int counter;

	private Handler handler = new Handler();

	/**
	 * Defaults before any data loads: sing mode 1, empty password, not a first entry.
	 */
	public LiveRoomManageAty() {
		maixuType = maixuTypes[0];
		roomPassword = "";
		isFirstEntry = false;
	}

	/**
	 * Views must be found before listeners are bound, and initData may start the task that fills
	 * those views.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.live_room_manage);
		initViews();
		bindListeners();
		initData();
	}

	private void initViews() {
		this.scrollView = ((ScrollView) this.findViewById(R.id.sv_live_room));
		this.backButton = ((ImageButton) this.findViewById(R.id.topbar_btn_back));
		((TextView) this.findViewById(R.id.topbar_txt_title)).setText("房间管理");
		this.roomIdText = ((TextView) this.findViewById(R.id.tv_live_room_id));
		this.roomNameText = ((TextView) this.findViewById(R.id.tv_live_room_name));
		this.themeImage = ((RoundedScaleImageView) this.findViewById(R.id.img_live_room_theme));
		this.radioButtons[0] = ((RadioButton) this.findViewById(R.id.radio_btn_all_sing));
		this.radioButtons[1] = ((RadioButton) this.findViewById(R.id.radio_btn_sing_concern_by_host));
		this.radioButtons[2] = ((RadioButton) this.findViewById(R.id.radio_btn_sing_only_host));
		this.radioLayouts[0] = this.findViewById(R.id.layout_btn_all_sing);
		this.radioLayouts[1] = this.findViewById(R.id.layout_btn_sing_concern_by_host);
		this.radioLayouts[2] = this.findViewById(R.id.layout_btn_sing_only_host);
		this.frequencyText = ((TextView) this.findViewById(R.id.tv_limit_say_frequence));
		this.pwdSwitch = ((SlidingSwitch) this.findViewById(R.id.enable_set_pwd));
		this.pwdLayout = this.findViewById(R.id.layout_pwd);
		this.pwdLayout.setFocusable(true);
		this.pwdLayout.setFocusableInTouchMode(true);
		this.passwordInput = ((EditText) this.findViewById(R.id.et_password));
		this.nameLayout = this.findViewById(R.id.layout_live_room_name);
		this.noticeLayout = this.findViewById(R.id.layout_live_room_notice);
		this.frequencyLayout = this.findViewById(R.id.layout_limit_say_frequence);
		this.themeLayout = this.findViewById(R.id.layout_live_room_theme);
	}

	private void bindListeners() {
		RoomClickListener clickListener = new RoomClickListener();

		this.backButton.setOnClickListener(clickListener);
		this.themeImage.setOnClickListener(clickListener);
		for (int i = 0; i < 3; i++) {
			this.radioButtons[i].setOnClickListener(clickListener);
			this.radioLayouts[i].setOnClickListener(clickListener);
		}
		this.pwdSwitch.setOnChangedListener(new PwdSwitchListener());

		RoomTouchListener touchListener = new RoomTouchListener();

		this.roomNameText.setOnTouchListener(touchListener);
		this.passwordInput.setOnTouchListener(touchListener);
		this.nameLayout.setOnClickListener(clickListener);
		this.noticeLayout.setOnClickListener(clickListener);
		this.frequencyLayout.setOnClickListener(clickListener);
		this.themeLayout.setOnClickListener(clickListener);
	}

	/**
	 * Listeners are detached and the arrays nulled; setSingMode checks radioButtons for null
	 * because of this.
	 */
	protected void onDestroy() {
		super.onDestroy();
		this.backButton.setOnClickListener(null);
		this.themeImage.setOnClickListener(null);
		for (int i = 0; i < 3; i++) {
			this.radioButtons[i].setOnClickListener(null);
			this.radioLayouts[i].setOnClickListener(null);
		}
		this.radioButtons = null;
		this.radioLayouts = null;

		this.pwdSwitch.setOnChangedListener(null);
		this.roomNameText.setOnTouchListener(null);
		this.passwordInput.setOnTouchListener(null);
		this.nameLayout.setOnClickListener(null);
		this.noticeLayout.setOnClickListener(null);
		this.frequencyLayout.setOnClickListener(null);
		this.themeLayout.setOnClickListener(null);
		// The receiver is always registered in initData, so the null check only guards a destroy
		// before initData ran.
		if (this.themeReceiver != null)
			unregisterReceiver(this.themeReceiver);
	}

	private void initData() {
		// The loading dialog is shown first and is dismissed right away on every path that does
		// not start the load task.
		this.showLoading("正在获取房间信息，请稍后");

		Intent intent = this.getIntent();
		if (intent != null) {
			this.encryptedGroupId = intent.getStringExtra("groupIDEncrypted");
			String hostEncry = intent.getStringExtra("hostIDEncrypted");
			this.isFirstEntry = intent.getBooleanExtra("first", false);
			this.liveName = intent.getStringExtra("liveName");
			// Both encrypted ids are required; with either missing the screen stays without
			// roomEntity, and any click then finishes it.
			if ((hostEncry != null) && (this.encryptedGroupId != null)) {
				this.hostIDEncrypted = hostEncry;
				loadRoomInfo();
			} else {
				dismissLoading();
			}
		} else {
			dismissLoading();
		}
		// Registered regardless of the intent, so theme broadcasts update the image even when no
		// room info was loaded.
		this.themeReceiver = new ThemeChangedReceiver();
		IntentFilter filter = new IntentFilter("com.pelmezo.ktvdaren.live_theme_changed");
		registerReceiver(this.themeReceiver, filter);
	}

	/**
	 * Takes the first theme picture from the server and, only when the update call returns 0,
	 * stores its path in roomPic and on roomEntity; a null picture ends early with no change.
	 */
	final void refreshRoomPic() {
		ImageSource photo = fetchThemePic();
		if (photo == null) {
			return;
		}
		int code = uploadRoomPic(photo);
		if (code == 0) {
			this.roomPic = photo.toString();
			this.roomEntity.setRoompic(this.roomPic);
		}
	}

	/**
	 * Returns the small photo of the first theme picture, or null when the request returns nothing
	 * or the list is empty.
	 */
	private ImageSource fetchThemePic() {
		List<PhotoSet> themes = null;
		ImageSource picPath = null;
		String url = ServerUrls.serviceV2Url + "PhotoService.aspx";
		String[][] params = { { "op", "SearchSpaceThemePic" }, { "UserID", this.userId + "" } };

		byte[] results = HttpHelper.get(url, params);
		if (results != null) {
			ThemePicHandler handler = new ThemePicHandler();
			XmlParser<ThemePicHandler> parser = new XmlParser();

			handler = (ThemePicHandler) parser.parse(handler, results);
			themes = handler.getThemePics();
			if ((themes != null) && (themes.size() != 0))
				picPath = themes.get(0).getSmallPhoto();
		}

		return picPath;
	}

	private int uploadRoomPic(ImageSource photo) {
		int ERROR_CODE = 1;

		// An empty path returns failure code 1 without any request; an IllegalArgumentException
		// from the updater also leaves 1.
		if ("".equals(photo.toString()))
			return 1;
		try {
			ERROR_CODE = RoomPicUpdater.updateRoomPic(this.encryptedGroupId, this.userId, photo.toString());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		return ERROR_CODE;
	}

	/**
	 * Both ints are sent as decimal strings exactly as passed; no lookup through frequencyValues
	 * or maixuTypes happens here.
	 */
	final void updateRoomSetting(int singMode, int frequencyIndex, String roomPass) {
		String freq = frequencyIndex + "";
		String mode = singMode + "";
		String[][] params = buildUpdateParams(this.encryptedGroupId, this.userId + "", roomPass, mode, freq);
		submitUpdate(params);
	}

	private String[][] buildUpdateParams(String roomIdEncrypted, String userId, String roomPass, String singMode, String frequency) {
		String[][] params = { { "op", "updateroom" }, { "room", roomIdEncrypted }, { "uid", userId }, { "roompwd", roomPass },
				{ "mtp", singMode }, { "speech", frequency } };

		return params;
	}

	/**
	 * The single parameter table is wrapped in a one-element array to match the task's varargs
	 * execute.
	 */
	private void submitUpdate(String[][] params) {
		SaveRoomInfoTask task = new SaveRoomInfoTask(this);
		task.execute(new String[][][] { params });
	}

	private void openAlbum() {
		Intent intent = new Intent(this, PhotoAlbumAllActivity2.class);
		Bundle data = new Bundle();
		data.putString("groupIDEncrypted", this.encryptedGroupId);
		data.putInt("userid", this.userId);
		data.putString("albumname", " 相册");
		data.putInt("phototype", 4);
		data.putInt("wostatue", 1);
		data.putString("groupIDEncrypted", this.encryptedGroupId);
		intent.putExtras(data);
		// Request code 1 marks the album; onActivityResult only acts on code 2.
		startForResult(intent, 1);
	}

	private void startForResult(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Only the notice editor's result (request code 2 from openNoticeEditor) with result code 0
	 * and data is applied, copying the new board text into roomEntity.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2 && resultCode == 0 && data != null) {
			String board = data.getStringExtra("board");
			this.roomEntity.setRoomboard(board);
		}
	}

	/**
	 * Returns true when the screen exits at once and false when the save dialog is shown instead;
	 * onBackPressed calls super only on true.
	 */
	private boolean checkChangesBeforeExit() {
		if ((this.hostIDEncrypted == null) || (this.roomEntity == null)) {
			exitToRoom();
		} else {
			// The current input is copied into roomPassword before comparing, so the dialog's
			// listeners see the latest text.
			this.roomPassword = this.passwordInput.getText().toString();
			String roomPassInter = this.roomEntity.getRoompwd();

			// 房间密码，演唱间隔，演唱模式只要有1个修改，就提示保存
			if ((((roomPassInter != null) && (!roomPassInter.equals(this.roomPassword)))) || (this.roomEntity.getSpeechinterval() != this.speechInterval)
					|| (this.roomEntity.getMaixutype() != this.maixuType)) {
				showExitDialog();
				return false;
			}
			exitToRoom();
		}
		return true;
	}

	private void openNoticeEditor() {
		Intent intent = new Intent(this, EditLiveRoomNoticeAty.class);
		intent.putExtra("roomIDEncrypted", this.encryptedGroupId);
		intent.putExtra("userid", this.userId);
		intent.putExtra("notice", this.roomEntity.getRoomboard());
		startActivityForResult(intent, 2);
	}

	void renameRoom(String name) {
		this.showLoading("正在修改房间名称，请稍后");
		RenameRoomTask task = new RenameRoomTask(this, name);
		task.execute(new String[] { name });
	}

	/**
	 * Renames the group through ImClient and, only on code 0, sends the name signal to the room;
	 * the code is returned unchanged.
	 */
	final int saveRoomName(String name) {
		int code = ImClient.getInstance().updateGroup(name, null, this.encryptedGroupId);
		if (code == 0)
			LiveMessageSender.sendSignalNameType1(getBaseContext(), this.encryptedGroupId, name);
		return code;
	}

	private void showRenameDialog() {
		new RoomNameDialog(this, this, "修改房间名称", "房间名称");
	}

	/**
	 * A new menu view gets the interval listener on each call, while the popup is built only on
	 * the first call and then reused.
	 */
	private void showFrequencyPopup() {
		this.optionMenuView = new PopupMenuView(this, this.frequencyLabels);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2, 80);
		this.optionMenuView.setOnItemClickListener(new SpeechIntervalListener(this));

		if (this.popupWindow == null) {
			this.popupWindow = new AnimatedPopup(getBaseContext(), this.optionMenuView, params, R.anim.trans_up_in, R.anim.trans_down_out);
		}

		this.popupWindow.showAtLocation(getWindow().getDecorView(), 17, 0, 0);
	}

	/**
	 * Touch and plain focusability are set together; focus is requested only when enabling.
	 */
	void setInputFocusable(EditText view, boolean focusable) {
		view.setFocusableInTouchMode(focusable);
		view.setFocusable(focusable);
		if (focusable) view.requestFocus();
	}

	void setSingMode(int mode, boolean flag) {
		if (this.radioButtons != null) {
			for (int idx = 0; idx < 3; idx++) {
				this.radioButtons[idx].setChecked(false);
			}
			// Modes outside 1 to 3 fall back to 1, so mode 0 selects index 0; all radios are
			// cleared first so exactly one stays checked.
			if ((mode < 1) || (mode > 3)) mode = 1;
			this.maixuType = this.maixuTypes[(mode - 1)];
			this.radioButtons[(mode - 1)].setChecked(true);
		}
	}


	/**
	 * Any showing dialog is dismissed before a new one is created, so at most one loading dialog
	 * is visible; a null message shows as empty.
	 */
	private void showLoading(String message) {
		if ((this.loadingDialog != null) && (this.loadingDialog.isShowing())) {
			this.loadingDialog.dismiss();
		}
		this.loadingDialog = LoadingDialog.create(this);
		if (message == null) message = "";
		this.loadingDialog.setMessage(message);
		this.loadingDialog.show();
	}

	/**
	 * Skipped once the activity is finishing; otherwise the reference is cleared so the next
	 * showLoading starts fresh.
	 */
	final void dismissLoading() {
		if ((this == null) || (isFinishing())) return;
		if (this.loadingDialog != null) {
			this.loadingDialog.dismiss();
			this.loadingDialog = null;
		}
	}

	/**
	 * Maps seconds to their index, returning 0 for values not in the table: 15 gives 2, while 10
	 * gives 0.
	 */
	int indexOfFrequency(int interval) {
		int[] values = this.frequencyValues;
		int i = values.length;
		for (int index = 0; index < i; index++) {
			int value = values[index];
			if (interval == value) {
				return index;
			}
		}
		return 0;
	}

	/**
	 * An out-of-range index falls back to 0 so the label lookup cannot overflow.
	 */
	void showFrequencyLabel(int index) {
		if ((index < 0) || (index >= this.frequencyValues.length)) {
			index = 0;
		}
		this.frequencyText.setText(this.frequencyLabels[index]);
	}

	private void loadRoomInfo() {
		new LoadRoomInfoTask(this).execute(new Void[0]);
	}

	/**
	 * Shared touch handler for the room name and the password input; it acts only on the password
	 * field.
	 */
	class RoomTouchListener implements View.OnTouchListener {
		final LiveRoomManageAty activity = LiveRoomManageAty.this;

		private RoomTouchListener() {
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			int viewId = view.getId();
			switch (viewId) {
				case R.id.et_password:
					// The scroll is posted 10 ms later, and returning false leaves the touch
					// unconsumed so the EditText still handles it normally.
					handler.postDelayed(new ScrollToBottomRunnable(this), 10L);
					break;
			}

			return false;
		}

	}

	class PwdSwitchListener implements SlidingSwitch.OnChangedListener {
		final LiveRoomManageAty activity = LiveRoomManageAty.this;

		private PwdSwitchListener() {
		}

		@Override
		public void onChanged(View view, boolean isChecked) {

			// Turning the switch on shows the password row and scrolls to it; turning it off
			// clears the text, so leaving then compares an empty password.
			if (isChecked) {
				pwdLayout.setVisibility(View.VISIBLE);
				handler.postDelayed(new ScrollDownRunnable(this), 10L);
			} else {
				passwordInput.setText("");
				pwdLayout.setVisibility(View.GONE);
				setInputFocusable(passwordInput, false);
			}
		}
	}

	private class RoomClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			int viewId = view.getId();

			// Until LoadRoomInfoTask has set roomEntity, every click closes the screen.
			if (roomEntity == null) {
				LiveRoomManageAty.this.finish();
			} else {
				switch (viewId) {

					// 返回
					case R.id.topbar_btn_back:
						checkChangesBeforeExit();
						break;
					// 点击相册
					case R.id.img_live_room_theme:
					case R.id.layout_live_room_theme:
						openAlbum();
						break;
					// 房间名称
					case R.id.layout_live_room_name:
						showRenameDialog();
						break;

					// 房间公告
					case R.id.layout_live_room_notice:
						openNoticeEditor();
						break;
					// Each sing mode answers both its radio and its row, so tapping either selects
					// the same mode.
					case R.id.layout_btn_all_sing:
					case R.id.radio_btn_all_sing:
						setSingMode(1, true);
						break;
					case R.id.layout_btn_sing_concern_by_host:
					case R.id.radio_btn_sing_concern_by_host:
						setSingMode(2, true);
						break;
					case R.id.layout_btn_sing_only_host:
					case R.id.radio_btn_sing_only_host:
						setSingMode(3, true);
						break;
					case R.id.layout_limit_say_frequence:
						showFrequencyPopup();
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Updates the theme image from the path carried by the theme-changed broadcast registered in
	 * initData.
	 */
	private class ThemeChangedReceiver extends BroadcastReceiver {
		private ThemeChangedReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.pelmezo.ktvdaren.live_theme_changed".equals(action)) {
				String imgPath = intent.getStringExtra("themeImgPath");
				setThemeImage(imgPath);
			}
		}
	}

	public void onBackPressed() {
		// While the exit dialog is showing, back cancels it, which runs CancelDialogListener;
		// otherwise the change check decides whether the default back handling runs.
		if ((this.exitDialog == null) || (!this.exitDialog.isShowing())) {
			if (checkChangesBeforeExit()) {
				super.onBackPressed();
			}
		} else {
			this.exitDialog.cancel();
		}
	}

	/**
	 * Built once with its title, message and button listeners, then reused on later calls.
	 */
	private void showExitDialog() {
		if (this.exitDialog == null) {
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);
			((TextView) view.findViewById(R.id.tv_title)).setText("退出");
			((TextView) view.findViewById(R.id.tv_message)).setText("是否保存已修改的房间配置？");
			this.exitDialog = new Dialog(this);
			view.findViewById(R.id.btn_negative).setOnClickListener(new CancelButtonListener(this));
			view.findViewById(R.id.btn_positive).setOnClickListener(new ConfirmButtonListener(this));
			this.exitDialog.setOnCancelListener(new CancelDialogListener(this));
			this.exitDialog.getWindow().setBackgroundDrawableResource(17170445);
			this.exitDialog.setContentView(view);
		}
		this.exitDialog.show();
	}

	final void setThemeImage(String imgPath) {
		this.themeImage.loadUrlWithResource(imgPath, 0);
	}

	/**
	 * After a first entry with loaded room data, opens LiveRoomAty with the room id and encrypted
	 * creator before finishing; finish always runs.
	 */
	final void exitToRoom() {
		if ((this.isFirstEntry) && (this.roomEntity != null)) {
			Intent intent = new Intent(this, LiveRoomAty.class);
			intent.putExtra("groupIDEncrypted", this.roomEntity.getRoomid());
			intent.putExtra("hostIDEncrypted", this.roomEntity.getEncryptCreater());
			startActivity(intent);
		}
		finish();
	}
}
