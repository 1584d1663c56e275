/*
 * Shows the signed-in user's profile (nickname, sex, birthday, signature and head image) and lets
 * the user edit each field in a dialog. onCreate registers a receiver for account changes and for
 * the UPDATEEDITPHOTO action, then loadUserInfo reads the current account, sets a new one-row
 * adapter and requests the detail record for that user id. Each time the row is bound, getView
 * points the TextView fields at that row, and once userList has an entry it copies the entry's id
 * and values in, once per load. A click makes a fresh Dialog and opens one of four editors, and
 * the dialogShowing flag blocks a second editor until it is cleared. updateUserInfo sends a change
 * for the current account through ApiRequests.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.CircleImageView;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.model.MetadataInfo;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.ArrayList;

public class UserInfoSettingAty extends BaseAty {
	protected static final String TAG = UserInfoSettingAty.class.getSimpleName();
	private View backButton;
	private TextView titleText;
	private PullToRefreshListView listView;
	private UserInfoAdapter adapter;
	private CircleImageView headImage;
	//个人信息属性的名字
	TextView nicknameText;
	TextView sexText;
	TextView birthdayText;
	TextView signatureText;
	//选择框的布局
	private LinearLayout nicknameLayout;
	private LinearLayout sexLayout;
	private LinearLayout birthdayLayout;
	private LinearLayout signatureLayout;
	
	//生日dialog的属性
	private ListView yearList;
	private ListView monthList;
	private ListView dayList;
	/**
	 * Positions in the year, month and day arrays that showBirthdayDialog builds, counted from the
	 * leading blank entry, so index 1 is the first real value; the birthday preset and the scroll
	 * listeners update them.
	 */
	int yearIndex = 1;
	int monthIndex = 1;
	int dayIndex = 1;
	private LinearLayout hideYearLayout;
	RadioButton hideYearRadio;
	/**
	 * Copied from the detail record by fillUserInfo and used to preset hideYearRadio.
	 */
	boolean hideYear;//判断哪个radio选中了
	
	//签名dialog的属性
	EditText signatureEdit;
	TextView signatureCountText;
	Dialog dialog;
	/**
	 * Set before a show method builds its editor so that further clicks do nothing; onKeyDown
	 * clears it on the back key.
	 */
	boolean dialogShowing = false;

	//修改头像
	int userId;
	String headUrl;
	private String nickname = "";
	
	/**
	 * Detail records for the user; loadUserInfo sets this to null, and only entry 0 is read once
	 * it is non-empty.
	 */
	ArrayList<MetadataInfo> userList;
	UserInfoEntity userEntity;
	private UserInfoReceiver receiver;
	
	/**
	 * Each flag becomes true the first time getView runs with a non-empty userList, so the id sync
	 * and the field fill each happen at most once for each loadUserInfo call, which resets them.
	 */
	private boolean userIdSynced = false;
	private boolean detailFilled = false;
	private ServiceRequest userDetailRequest;
	/**
	 * Made when the activity is built, and used by the receiver to run the photo refresh one
	 * second later.
	 */
	private Handler handler = new Handler();
	private int selectedPosition = -1;
	
/***
 * 初始化界面
 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo_setting_aty);
		// Both actions go to UserInfoReceiver: an account change reloads or clears the screen, and
		// UPDATEEDITPHOTO schedules a refresh.
		IntentFilter intentFilter = new IntentFilter(AccountManager.CUR_ACCOUNT_CHANGED_ACTION);
		intentFilter.addAction("UPDATEEDITPHOTO");
		receiver = new UserInfoReceiver();
		registerReceiver(receiver, intentFilter);
		loadUserInfo();
	}

	@Override
	public void finish() {
		// The receiver registered in onCreate is removed here, before the activity finishes, not
		// in onDestroy.
		unregisterReceiver(receiver);
		super.finish();
	}

	private void loadUserInfo() {
		// With no signed-in account, userId, nickname and headUrl keep their previous values, so
		// the request goes out with the old id (0 on the first load).
		userEntity = AccountManager.getInstance().getCurrentUser(this);
		if(userEntity != null) {
			userId = userEntity.getUserid();
			nickname = userEntity.getUsernick();
			headUrl = userEntity.getUserhead();
		}
		// Clearing the list and both flags makes getView wait for fresh detail data, then sync the
		// id and fill the fields once more.
		userList = null;
		userIdSynced = false;
		detailFilled = false;
		listView = (PullToRefreshListView) findViewById(R.id.userinfo_setting_listview);
		// A new adapter is set on every load, so getView binds the row again and the TextView
		// fields point at it.
		adapter = new UserInfoAdapter();
		listView.setAdapter(adapter);
		backButton = findViewById(R.id.topbar_btn_back);
		backButton.setOnClickListener(new ItemClickListener());
		titleText = (TextView) findViewById(R.id.topbar_txt_title);
		titleText.setText("资料设置");
		requestUserDetail(userId);
	}


	/***
	 * 加载头像
	 */
	public void loadHeadImage() {
		// Called from getView each time the row is bound, with headUrl as the last loadUserInfo
		// set it.
		headImage.loadUrlWithResource(headUrl,R.drawable.personalinfo_defaultheadimage_style2);
	}
	
	private void requestUserDetail(final int uid) {
		// The id goes into the query string as UserID=<uid>, e.g. UserID=42 for uid 42; the result
		// goes to a UserInfoFetchCallback built with this activity.
		userDetailRequest = new ServiceRequest("UserService.aspx", "searchcuruserdetailinfo", "UserID="+uid);
		userDetailRequest.execute(new UserInfoFetchCallback(this));
	}	
	
	private void syncUserIdFromList() {
		if (userList != null && userList.size() > 0) {
			MetadataInfo info = userList.get(0);
			// Later head-image clicks send this id to the photo album screen.
			userId = info.getUserId();
		}
	}

	/***
	 * 属性赋值
	 */
	private void fillUserInfo() {
		// Any exception while reading the record or setting text is printed and swallowed, and
		// fields set before it keep their new text.
		try {
			if (userList!= null && userList.size() > 0) {
				MetadataInfo userInfo = userList.get(0);
				if (userInfo != null) {
					// Each value goes through CacheImageUtil.trimOrEmpty; the TextViews are the
					// ones getView bound just before calling this.
					nicknameText.setText(CacheImageUtil.trimOrEmpty(userInfo.getNickname()));
					sexText.setText(CacheImageUtil.trimOrEmpty(userInfo.getSex()));
					signatureText.setText(CacheImageUtil.trimOrEmpty(userInfo.getSignature()));	
					birthdayText.setText(CacheImageUtil.trimOrEmpty(userInfo.getBirthday()));
					hideYear = userInfo.isHideYear();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/***
	 * 昵称dialog
	 */
	private void showNicknameDialog() {
		// While dialogShowing is true the click does nothing.
		if(!dialogShowing) {
			dialogShowing = true;
			dialog.setContentView(R.layout.manage_username_dialog);
			dialog.setOnDismissListener(new SignatureDialogDismissListener(this));
			dialog.show();
			// Shifts the shown window to x=0, y=-625 relative to its gravity and applies it; all
			// four editors use the same offset.
			WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
			layoutParams.x=0;
			layoutParams.y=-625;
			dialog.onWindowAttributesChanged(layoutParams);
			TextView nicknameEdit = (TextView) dialog.findViewById(R.id.edit_dialog_titlename);
			nicknameEdit.setText("修改昵称");
			EditText changeNickname = (EditText) dialog.findViewById(R.id.edit_dialog_input_username);
			// Prefills the editor with the shown nickname and puts the cursor after its last
			// character.
			changeNickname.setText(nicknameText.getText().toString());
			changeNickname.setSelection(nicknameText.getText().toString().length());
			Button saveNickname = (Button) dialog.findViewById(R.id.edit_dialog_username_ok);
			saveNickname.setOnClickListener(new NicknameSaveListener(this, changeNickname));
			Button nicknameCancel = (Button) dialog.findViewById(R.id.edit_dialog_username_cancel);
			nicknameCancel.setOnClickListener(new NicknameDialogCloseListener(this));
			// The focus listener is attached before requestFocus, so it also sees this first focus
			// gain.
			changeNickname.setOnFocusChangeListener(new NicknameFocusListener(this, changeNickname));
			changeNickname.requestFocus();
		}
	}

	/***
	 * 性别dialog点击事件
	 */
	private void showSexDialog() {
		if(!dialogShowing) {
			dialogShowing = true;
			dialog.setContentView(R.layout.manage_user_sex_dialog);
			dialog.setOnDismissListener(new NicknameDialogDismissListener(this));
			dialog.show();
			WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
			layoutParams.x=0;
			layoutParams.y=-625;
			dialog.onWindowAttributesChanged(layoutParams);
			final RadioButton male = (RadioButton) dialog.findViewById(R.id.edit_dialog_sex_male);
			final RadioButton female = (RadioButton) dialog.findViewById(R.id.edit_dialog_sex_female);
			// Any other text, including an empty one, preselects female.
			if(sexText.getText().toString().equals("男")) {
				male.setChecked(true);
				female.setChecked(false);
			}else {
				female.setChecked(true);
				male.setChecked(false);
			}
			// The radio buttons and their row layouts each get their own listener;
			// GenderConfirmListener is given only the male button.
			male.setOnClickListener(new MaleCheckListener(this, male, female));
			female.setOnClickListener(new GenderRadioResetListener(this, male, female));
			final LinearLayout maleLayer = (LinearLayout)dialog.findViewById(R.id.edit_dialog_layer_male);
			maleLayer.setOnClickListener(new SelectRadioOnClickListener(this, male, female));
			final LinearLayout femaleLayer = (LinearLayout)dialog.findViewById(R.id.edit_dialog_layer_female);
			femaleLayer.setOnClickListener(new GenderRadioFemaleListener(this, male, female));
			Button saveSex = (Button) dialog.findViewById(R.id.edit_dialog_sex_ok);
			saveSex.setOnClickListener(new GenderConfirmListener(this, male));
			Button sexCancel = (Button) dialog.findViewById(R.id.edit_dialog_sex_cancel);
			sexCancel.setOnClickListener(new GenderDialogCloseListener(this));
		}
	}

	/***
	 * 生日dialog点击事件
	 */
	private void showBirthdayDialog() {
		if(!dialogShowing) {
			dialogShowing = true;
			dialog.setContentView(R.layout.manage_user_birthday_dialog);
			dialog.setOnDismissListener(new GenderDialogDismissListener(this));
			dialog.show();
			WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
			layoutParams.x=0;
			layoutParams.y=-625;
			dialog.onWindowAttributesChanged(layoutParams);
			hideYearRadio = (RadioButton) dialog.findViewById(R.id.edit_dialog_birthday_rbt);
			// Preset from hideYear, which fillUserInfo took from the detail record.
			hideYearRadio.setChecked(hideYear);
			hideYearLayout = (LinearLayout) dialog.findViewById(R.id.layer_dialog_birthday_hideyear);
			hideYearLayout.setOnClickListener(new CheckBoxToggleListener(this));
			yearList = (ListView) dialog.findViewById(R.id.edit_dialog_userBirthday_year);
			monthList = (ListView) dialog.findViewById(R.id.edit_dialog_userBirthday_month);
			dayList = (ListView) dialog.findViewById(R.id.edit_dialog_userBirthday_day);
			// Year entries: index 0 is blank and indices 1 to 121 hold 1900 to 2020, so index 91
			// is 1990.
			int index = 0;
			int currentYear = 1900;
			String[] year = new String[124];
			year[index++] = "";
			while(index < 122) {
				year[index++] = currentYear + "";
				currentYear++;
			}
			// Blank entries at both ends let the first and last real values scroll into the row
			// below the top one, which the scroll listeners take as chosen.
			year[122] = " ";
			year[123] = " ";
			// Index i holds month i for 1 to 12, with blank padding at both ends as for the years.
			String[] month = new String[]{"", "1","2","3","4","5","6","7","8","9","10","11","12", " ", " "};
			String str = "";
			int j = 0;
			// Index i holds day i for 1 to 31; indices 0, 32 and 33 are blank.
			String[] day = new String[34];
			day[j++] = " ";
			for(int i = 1; i < 32; i++) {
				str = i + "";
				day[j++] = str;
			}
			day[32] = " ";
			day[33] = " ";
			ArrayAdapter<String> yearArrayAdapter = new ArrayAdapter<String>(this, R.layout.dialog_birthday_listview_item, R.id.dialog_birthday_item_txt, year);
			yearList.setAdapter(yearArrayAdapter);
			yearList.setOnScrollListener(new UserInfoSettingAty.YearScrollListener());
			// With no saved birthday the list opens with position 90 at the top and yearIndex 91,
			// which is 1990; monthIndex and dayIndex keep their current values (1 on first open).
			yearList.setSelection(90);
			yearIndex = 91;
			ArrayAdapter<String> mothArrayAdapter = new ArrayAdapter<String>(this, R.layout.dialog_birthday_listview_item, R.id.dialog_birthday_item_txt, month);
			monthList.setAdapter(mothArrayAdapter);
			monthList.setOnScrollListener(new UserInfoSettingAty.MonthScrollListener());
			ArrayAdapter<String> dayArrayAdapter = new ArrayAdapter<String>(this, R.layout.dialog_birthday_listview_item, R.id.dialog_birthday_item_txt, day);
			dayList.setAdapter(dayArrayAdapter);
			dayList.setOnScrollListener(new DayScrollListener());
			if (birthdayText.getText() != null && !birthdayText.getText().equals("")) {
				// A saved birthday is split on '-' into year, month and day parts, e.g. 1995-03-07
				// gives 1995, 03 and 07.
				String birth[] = birthdayText.getText().toString().split("-");
				// Finds the year's index and scrolls so it sits one row below the top: 1995 is at
				// index 96, so position 95 goes to the top; with no match the 1990 default stays.
				for(int i = 0; i < year.length; i++) {
					if(year[i].equals(birth[0])){  
						yearIndex = i;
						yearList.setSelection(i - 1);
						break;
					}
				}
				for(int i = 0; i < month.length; i++) {
					String tempMonth = month[i];
					// Single-digit entries get a leading zero to match the two-digit part, so 3
					// becomes 03 and matches at index 3.
					if(tempMonth.length() == 1)
						tempMonth = "0" + tempMonth;
					if(tempMonth.equals(birth[1])){  
						monthIndex = i;
						monthList.setSelection(i - 1);
						break;
					}
				}
				for(int i = 0; i < day.length; i++) {
					String tempDay = day[i];
					// Same zero padding for days: 07 matches at index 7, scrolled to position 6.
					if(tempDay.length() == 1)
						tempDay = "0" + tempDay;
					if(tempDay.equals(birth[2])){  
						dayIndex = i;
						dayList.setSelection(i - 1);
						break;
					}
				}
			}
			Button saveBirth = (Button) dialog.findViewById(R.id.edit_dialog_birthday_ok);
			saveBirth.setOnClickListener(new BirthdaySaveListener(this, year));
			Button birthCancel = (Button) dialog.findViewById(R.id.edit_dialog_birthday_cancel);
			birthCancel.setOnClickListener(new BirthdayDialogCloseListener(this));
		}
	}

	/***
	 * 签名dialog点击事件
	 */
	private void showSignatureDialog() {
		if(!dialogShowing) {
			dialogShowing = true;
			dialog.setContentView(R.layout.manage_user_signature_dialog);
			dialog.setOnDismissListener(new BirthdayDialogDismissListener(this));
			dialog.show();
			WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
			layoutParams.x=0;
			layoutParams.y=-625;
			dialog.onWindowAttributesChanged(layoutParams);
			signatureEdit = (EditText) dialog.findViewById(R.id.edit_dialog_signature_content);
			signatureCountText= (TextView) dialog.findViewById(R.id.edit_dialog_signature_textnum);
			// The watcher is added before setText, so it also sees the prefilled signature.
			signatureEdit.addTextChangedListener(new SignatureTextWatcher(this));
			signatureEdit.setText(signatureText.getText().toString());
			Button saveSignature = (Button) dialog.findViewById(R.id.edit_dialog_signature_ok);
			saveSignature.setOnClickListener(new SignatureSaveListener(this));
			Button signatureCancel = (Button) dialog.findViewById(R.id.edit_dialog_signature_cancel);
			signatureCancel.setOnClickListener(new SignatureDialogCloseListener(this));
			signatureEdit.setOnFocusChangeListener(new SignatureFocusListener(this));
			signatureEdit.requestFocus();
		}
	}

	/***
	 * 提交用户信息的修改
	 */
	final void updateUserInfo(int type, final String value1, final String value2, final String value3){
		// Reads the account again and does not use the userId field, which this local shadows;
		// with no signed-in account (id 0) a login toast is shown and nothing is sent.
		int userId = 0;
		String userPin = "";
		UserInfoEntity userInfo = AccountManager.getInstance().getCurrentUser(this);
		if(userInfo != null) {
			userPin = userInfo.getUsername();
			userId = userInfo.getUserid();
		}
		if(userId == 0) {
			ToastUtils.showShort(this, "请先登录再修改信息");
			return;
		}
		// type and the three values go unchanged to ApiRequests.updateUserInfo; the callback also
		// gets type and value1, and dispatch is given this class's name.
		new UserInfoUpdateCallback(this, ApiRequests.updateUserInfo(userId, userPin, type, value1, value2, value3), type, value1).dispatch(getClass().getName());
	}
	
	/***
	 * 按返回键时重置dialog的显示标记
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the first back press the dialog flag is cleared so the next click can open an editor;
		// both branches then let the base class handle the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dialogShowing = false;
			return super.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/***
	 * 生日dialog监听事件
	 */
	private class DayScrollListener implements AbsListView.OnScrollListener{
		@Override
		public void onScrollStateChanged(AbsListView parent, int state) {
			// When scrolling stops, the row below the first visible one is the chosen day: first
			// visible 4 gives dayIndex 5, day 5. If the first child's top is more than 46 pixels
			// down, the list jumps two rows further and the index moves with it. With no child
			// view the selection moves down one row and dayIndex is left as it was.
			if(state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && parent != null) {
				int firstVisibleItem = parent.getFirstVisiblePosition();
				View v = parent.getChildAt(0);
				if (v == null) {
					firstVisibleItem += 1;
					parent.setSelection(firstVisibleItem);
				}  else {
					int offset = v.getTop();
					if(offset > 46) {
						parent.setSelection(firstVisibleItem + 2);
						dayIndex = firstVisibleItem + 2 + 1;
					}else {
						parent.setSelection(firstVisibleItem);
						dayIndex = firstVisibleItem + 1;
					} 
				}
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
	}

	private class MonthScrollListener implements AbsListView.OnScrollListener{
		@Override
		public void onScrollStateChanged(AbsListView parent, int state) {
			// Same snapping as the day list, writing monthIndex: first visible 2 gives monthIndex
			// 3, month 3.
			if(state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && parent != null) {
				int firstVisibleItem = parent.getFirstVisiblePosition();
				View v = parent.getChildAt(0);
				if (v == null) {
					firstVisibleItem += 1;
					parent.setSelection(firstVisibleItem);
				}  else {
					int offset = v.getTop();
					if(offset > 46) {
						parent.setSelection(firstVisibleItem + 2);
						monthIndex = firstVisibleItem + 2 + 1;
					}else {
						parent.setSelection(firstVisibleItem);
						monthIndex = firstVisibleItem + 1;
					} 
				}
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
	}

	private class YearScrollListener implements AbsListView.OnScrollListener{
		@Override
		public void onScrollStateChanged(AbsListView parent, int state) {
			// Same snapping, writing yearIndex: first visible 89 gives yearIndex 90, which is
			// 1989.
			if(state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && parent != null) {
				int firstVisibleItem = parent.getFirstVisiblePosition();
				View v = parent.getChildAt(0);
				if (v == null) {
					firstVisibleItem += 1;
					parent.setSelection(firstVisibleItem);
				} else {
					int offset = v.getTop();
					if(offset > 46) {
						parent.setSelection(firstVisibleItem + 2);
						yearIndex = firstVisibleItem + 2 + 1;
					}else {
						parent.setSelection(firstVisibleItem);
						yearIndex = firstVisibleItem + 1;
					} 
				}
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
	}

	/*** 
	 * 点击事件
	 */
	private class ItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// A new Dialog is made on every click, before the switch, even for the back and
			// head-image targets; the show methods fill this instance.
			dialog = new Dialog(UserInfoSettingAty.this, R.style.edit_AlertDialog_style);
			switch(id) {
			// 返回按钮
			case R.id.topbar_btn_back:
				UserInfoSettingAty.this.finish();
				break;
			// 头像
			case R.id.user_image_setting:
				// Asks the account manager when neither the account nor the detail record has
				// given an id.
				if(userId == 0) userId = AccountManager.getInstance().getCurrentUid(UserInfoSettingAty.this);
				Intent intent = new Intent(UserInfoSettingAty.this, PhotoAlbumAllActivity2.class);
				intent.putExtra("userid", userId);
				intent.putExtra("phototype", 1);
				startActivity(intent);
				break;
			// 昵称
			case R.id.user_nickname:
				// Each editor click first records an analytics event through Umeng's
				// MobclickAgent, then opens its dialog.
				com.umeng.analytics.MobclickAgent.onEvent(UserInfoSettingAty.this, "USEREDIT_NICK");
				showNicknameDialog();
				break;
				// 性别
			case R.id.user_sex:
				com.umeng.analytics.MobclickAgent.onEvent(UserInfoSettingAty.this, "USEREDIT_SEX");
				showSexDialog();
				break;
				// 生日
			case R.id.user_birthday:
				com.umeng.analytics.MobclickAgent.onEvent(UserInfoSettingAty.this, "USEREDIT_BIRTHDAY");
				showBirthdayDialog();
				break;
				// 签名
			case R.id.user_signture:
				com.umeng.analytics.MobclickAgent.onEvent(UserInfoSettingAty.this, "USEREDIT_QIANMING");
				showSignatureDialog();
				break;
			}
		}
	}

	/***
	 * 监听需要更新信息的照片和昵称
	 */
	protected class UserInfoReceiver extends BroadcastReceiver {
		final UserInfoSettingAty settingsActivity = UserInfoSettingAty.this;
		@Override
		public void onReceive(Context context, Intent intent) {
			// An account change re-reads the current user; a positive id sends message 2 to
			// BroadCastServer.handler and reloads the screen, otherwise the row is reset to the
			// default head image, empty fields and a placeholder signature.
			if(AccountManager.CUR_ACCOUNT_CHANGED_ACTION.equals(intent.getAction())){
				userEntity = AccountManager.getInstance().getCurrentUser(UserInfoSettingAty.this);
				if(userEntity != null) {
					userId = userEntity.getUserid();
					nickname = userEntity.getUsernick();
				} else {
					userId = 0;
				}
				if(userId > 0) {
					BroadCastServer.handler.sendEmptyMessage(2);
					loadUserInfo();
				}else  {
					headImage.setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.personalinfo_defaultheadimage_style2)));
					nicknameText.setText("");
					sexText.setText("");
					birthdayText.setText("");
					signatureText.setText("个性签名有个性，此处省略三千字。。。。。。");
				}
			}else if("UPDATEEDITPHOTO".equals(intent.getAction())) {
				Logger2.info("EdituserInfo", "Edit UPDATEKONGJIANPHOTO");
				// The refresh runs one second later on the activity's handler, not inside
				// onReceive.
				UserInfoRefreshRunnable2 runnable = new UserInfoRefreshRunnable2(this);
				handler.postDelayed(runnable, 1000);
			}
		}
	}
	
    /***
	 * 这是一个列表, 其某个item要显示用户的详情信息
	 */
	public class UserInfoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The list has exactly one row, which holds the whole settings form.
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout layout;
			// A recycled row is reused as it is; in both cases every field view below is rebound
			// to this row, so dialogs and the receiver write to the latest row.
			if (convertView == null) {
				layout = (LinearLayout) LayoutInflater.from(UserInfoSettingAty.this).inflate(
						R.layout.userinfo_setting_list_item, parent, false);
			} else {
				layout = (LinearLayout) convertView;
			}
			// Clicks on the row, the head image and each of the four field layouts all go to
			// ItemClickListener, which switches on the view id.
			layout.setOnClickListener(new ItemClickListener());
			nicknameText = (TextView) layout.findViewById(R.id.user_nickname_txt);
			// The nickname comes from the account first; on the first bind after data arrives,
			// fillUserInfo overwrites it with the detail record's nickname.
			nicknameText.setText(nickname);
			Logger2.debug("hi!!", "userNick4  "+ nickname);
			sexText = (TextView) layout.findViewById(R.id.user_sex_txt);
			birthdayText = (TextView) layout.findViewById(R.id.user_birthday_txt);
			signatureText= (TextView) layout.findViewById(R.id.user_signture_txt);
			headImage = (CircleImageView) layout.findViewById(R.id.user_image_setting);
			headImage.setOnClickListener(new ItemClickListener());
			loadHeadImage();
			if (userList != null && userList.size() > 0) {
				if (!userIdSynced) {
					userIdSynced = true;
					syncUserIdFromList();
				}
			}
			nicknameLayout = (LinearLayout) layout.findViewById(R.id.user_nickname);
			nicknameLayout.setOnClickListener(new ItemClickListener());
			sexLayout = (LinearLayout) layout.findViewById(R.id.user_sex);
			sexLayout.setOnClickListener(new ItemClickListener());
			birthdayLayout = (LinearLayout) layout.findViewById(R.id.user_birthday);
			birthdayLayout.setOnClickListener(new ItemClickListener());
			signatureLayout = (LinearLayout) layout.findViewById(R.id.user_signture);
			signatureLayout.setOnClickListener(new ItemClickListener());
			// The fill runs after all four text views are bound, since fillUserInfo writes to each
			// of them.
			if (userList != null && userList.size() > 0) {
				if (!detailFilled) {
					detailFilled = true;
					fillUserInfo();
				}
			}
			return layout;
		}

	}
	
}
