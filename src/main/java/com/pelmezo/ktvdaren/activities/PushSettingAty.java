/*
 * Screen for editing the signed-in user's push-notification settings: a master switch, sound and
 * vibrate switches, an all-day switch and a begin/end time window. Switch and time-picker events
 * edit the shared hour/minute fields and the p_way bitmask of currentEntity. hasChanges copies
 * those fields into currentEntity and compares it with originalEntity. The back button and system
 * back use that check, once settings have loaded, to choose between closing and the
 * unsaved-changes dialog, and the save button uses it to decide whether to call saveSettings.
 * saveSettings sends the zero-padded window and the bitmask through ApiRequests.addUserConfig,
 * while the initial load is a request tagged with the class name, which onDestroy cancels.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.AlphaSlidingSwitcher;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.model.PushSettingEntity;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.network.NetworkManager;

@TargetApi(11)
public class PushSettingAty extends AbstractActivity {

	private ImageButton backButton;

	View scrollContent;
	// 是否允许pushSwitcher，默认为打开
	private boolean pushEnabled = true;
	private AlphaSlidingSwitcher pushSwitcher;
	private AlphaSlidingSwitcher soundSwitcher;
	private AlphaSlidingSwitcher vibrateSwitcher;

	private View pushSettingLayout;

	private View beginTimeLayout;
	private View endTimeLayout;
	private TextView beginTimeText;
	private TextView endTimeText;

	/**
	 * Filled in findViews by the tags divider0 to divider2; only entries 1 and 2 are shown and
	 * hidden with the time rows.
	 */
	private View[] dividers = new View[3];

	private boolean allDayEnabled;

	private AlphaSlidingSwitcher allDaySwitcher;

	Button saveButton;
	PushSettingEntity originalEntity;
	PushSettingEntity currentEntity;
	/**
	 * When set, turning push back on resets the window to 8:00–23:00, turns sound and vibrate on
	 * and sets p_way to 7; the flag is cleared as soon as it is used.
	 */
	boolean entityDirty = false;
	private int userId;
	/**
	 * Working copy of the time window, changed by the switches and pickers and written into
	 * currentEntity only inside hasChanges.
	 */
	int beginHour;
	int beginMinute;
	int endHour;
	int endMinute;
	String[] periodNames = new String[] { "凌晨", "早上", "中午", "下午", "晚上" };
	/**
	 * When set, turning all-day off restores 8:00–23:00 before the time rows reappear; cleared
	 * once used.
	 */
	boolean allDayChanged;
	LoadingDataProgress loadingProgress;

	/**
	 * This one only sets the layout; findViews looks up views and attachListeners attaches listeners.
	 */
	@Override
	protected void initContentView() {
		setContentView(R.layout.push_setting_aty);
	}

	@Override
	protected void findViews() {
		scrollContent = findViewById(R.id.scroll_view_content);

		pushSwitcher = (AlphaSlidingSwitcher) findViewById(R.id.switcher_allow_push);
		soundSwitcher = (AlphaSlidingSwitcher) findViewById(R.id.switcher_allow_sound);
		vibrateSwitcher = (AlphaSlidingSwitcher) findViewById(R.id.switcher_allow_vibrate);
		backButton = (ImageButton) findViewById(R.id.topbar_btn_back);
		pushSettingLayout = findViewById(R.id.layout_allow_push_setting);

		TextView headerText = (TextView) findViewById(R.id.topbar_txt_title);
		headerText.setText("消息提醒");
		saveButton = (Button) findViewById(R.id.topbar_txtbtn_right);
		saveButton.setText("保存");
		saveButton.setEnabled(false);
		View decorView = getWindow().getDecorView();
		// findViewWithTag searches the whole window and returns null for a missing tag, so each of
		// divider0..divider2 must exist in the layout.
		for (int i = 0; i < dividers.length; i++) {
			dividers[i] = decorView.findViewWithTag("divider" + i);
		}

		allDaySwitcher = (AlphaSlidingSwitcher) findViewById(R.id.switcher_allow_receive_all_day);
		beginTimeLayout = findViewById(R.id.layout_receive_time_begin);
		endTimeLayout = findViewById(R.id.layout_receive_time_end);
		beginTimeText = (TextView) findViewById(R.id.tv_allow_receive_begin);
		endTimeText = (TextView) findViewById(R.id.tv_allow_receive_end);
		loadingProgress = (LoadingDataProgress) findViewById(R.id.loading);
	}

	@Override
	protected void attachListeners() {
		ButtonClickListener listener = new ButtonClickListener();
		backButton.setOnClickListener(listener);
		saveButton.setOnClickListener(listener);

		SwitcherChangeListener sListener = new SwitcherChangeListener();
		pushSwitcher.setOnChangedListener(sListener);
		soundSwitcher.setOnChangedListener(sListener);
		vibrateSwitcher.setOnChangedListener(sListener);
		allDaySwitcher.setOnChangedListener(sListener);

		TimeLayoutClickListener cListener = new TimeLayoutClickListener();
		beginTimeLayout.setOnClickListener(cListener);
		endTimeLayout.setOnClickListener(cListener);
	}

	@Override
	protected void initData() {
		scrollContent.setVisibility(View.INVISIBLE);
		// Each row gets its own drawable from a separate call so the two rows do not share one
		// drawable's state.
		beginTimeLayout.setBackgroundDrawable(createTimeBackground());
		endTimeLayout.setBackgroundDrawable(createTimeBackground());
		// Stops the rows from copying their parent's pressed state, so the grey highlight shows
		// only when a row itself is pressed.
		beginTimeLayout.setDuplicateParentStateEnabled(false);
		endTimeLayout.setDuplicateParentStateEnabled(false);

		userId = AccountManager.getInstance().getCurrentUid(this);
		// A uid of 0 is treated as not signed in: the login prompt is shown and the screen closes.
		if (userId == 0) {
			showProgress("请先登录");
			finish();
		}
	}

	/**
	 * Builds a row background that is translucent grey while pressed and enabled and transparent
	 * in every other state.
	 */
	private StateListDrawable createTimeBackground() {
		StateListDrawable states = new StateListDrawable();
		GradientDrawable nDrawable = new GradientDrawable();
		GradientDrawable pDrawable = new GradientDrawable();
		nDrawable.setColor(Color.TRANSPARENT);
		pDrawable.setColor(0x55888888);
		// States are matched in the order they were added, so the empty catch-all set has to come
		// after the pressed one or it would always win.
		states.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pDrawable);
		states.addState(new int[] {}, nDrawable);
		return states;
	}

	/**
	 * Writes the default window 8:00–23:00 and p_way 7 (bits 1, 2 and 4) into entity, then sets
	 * every switch, row and time label to match.
	 */
	void setDefaultSettings(PushSettingEntity entity) {
		entity.setN_begin_hour(8);
		entity.setN_begin_minute(0);
		entity.setN_end_hour(23);
		entity.setN_end_minute(0);
		entity.setP_way(7);
		entity.setP_btime("8:0");
		entity.setP_etime("23:0");
		showPushLayout();
		setPushChecked(true);
		setSoundChecked(true);
		setVibrateChecked(true);
		setAllDayChecked(false);
		showTimeLayouts();
		showBeginTime(8, 0);
		showEndTime(23, 0);
	}

	/**
	 * Uses loadingProgress from findViews and userId from initData, so it has to run after both;
	 * the request carries the class-name tag that onDestroy cancels.
	 */
	@Override
	protected void initExtras() {
		loadingProgress.showLoading("正在加载...", 0);
		PushSettingLoadListener listener = new PushSettingLoadListener(this, ApiRequests.getUserConfig(userId));
		listener.dispatch(PushSettingAty.class.getName());
	}

	void setVibrateChecked(boolean checked) {
		vibrateSwitcher.setChecked(checked);
	}

	final void setSoundChecked(boolean checked) {
		soundSwitcher.setChecked(checked);
	}

	final void setPushChecked(boolean checked) {
		pushEnabled = checked;
		pushSwitcher.setChecked(checked);
	}

	final void setAllDayChecked(boolean checked) {
		allDaySwitcher.setChecked(checked);
	}

	/**
	 * Reads the window that hasChanges last stored in currentEntity, so hasChanges must run first,
	 * as the save click does.
	 */
	final void saveSettings() {
		int nBeginHour = currentEntity.getN_begin_hour();
		int nBeginMinute = currentEntity.getN_begin_minute();
		int nEndHour = currentEntity.getN_end_hour();
		int nEndMinute = currentEntity.getN_end_minute();
		// Pads each value to two digits: hour 8 and minute 0 become "08" and "00", so the window
		// goes out as "08:00".
		String beginHour = nBeginHour < 10 ? "0" + nBeginHour : "" + nBeginHour;
		String beginMinute = nBeginMinute < 10 ? "0" + nBeginMinute : "" + nBeginMinute;
		String endHour = nEndHour < 10 ? "0" + nEndHour : "" + nEndHour;
		String endMinute = nEndMinute < 10 ? "0" + nEndMinute : "" + nEndMinute;
		int way = currentEntity.getP_way();

		loadingProgress.showLoading("正在保存...", 0);
		savePushSetting(userId, way, beginHour + ":" + beginMinute, endHour + ":" + endMinute);
	}

	/**
	 * Has side effects. With push off it forces the working window to 0:00–0:00, and with all-day
	 * on it forces 0:00–23:59. It then stores the window in currentEntity and turns p_way 4 into
	 * 0. The result is true only when originalEntity exists and differs from currentEntity.
	 */
	private boolean hasChanges() {
		boolean hasChanges = false;
		if (!pushEnabled) {
			beginHour = 0;
			beginMinute = 0;
			endHour = 0;
			endMinute = 0;
		} else {
			if (allDayEnabled) {
				beginHour = 0;
				beginMinute = 0;
				endHour = 23;
				endMinute = 59;
			}
		}

		currentEntity.setN_begin_hour(beginHour);
		currentEntity.setN_begin_minute(beginMinute);
		currentEntity.setN_end_hour(endHour);
		currentEntity.setN_end_minute(endMinute);

		// Bit 4 alone remains after both sound and vibrate are switched off (7 & ~1 = 6, then 6 &
		// ~2 = 4), and that case is stored as 0.
		if (currentEntity.getP_way() == 4) {
			currentEntity.setP_way(0);
		}

		if (originalEntity != null && !currentEntity.equals(originalEntity)) {
			hasChanges = true;
		}

		return hasChanges;
	}

	private class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.topbar_btn_back:
				// Only checks for changes once settings have loaded; before that, back closes
				// straight away.
				if (currentEntity != null && hasChanges()) {
					showUnsavedDialog();
				} else {
					closeActivity();
				}
				break;
			case R.id.topbar_txtbtn_right:
				// hasChanges reads currentEntity, so this path relies on the settings having
				// loaded.
				if (hasChanges()) {
					saveSettings();
				}
				break;
			}
		}

	}

	/**
	 * Builds the add-config request and hands it to a PushSettingSaveListener, which receives the
	 * server's answer.
	 */
	private void savePushSetting(int userId, int pWay, String beginTime, String endTime) {
		PushSettingSaveListener listener = new PushSettingSaveListener(this, ApiRequests.addUserConfig(userId, pWay, beginTime,
				endTime));
		listener.dispatch(null);
	}

	private class TimeLayoutClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.layout_receive_time_begin:
				// The picker opens at the working values, which a previous hasChanges may have
				// replaced with 0:00–0:00 or 0:00–23:59.
				showTimePicker(beginHour, beginMinute, true);
				break;
			case R.id.layout_receive_time_end:
				showTimePicker(endHour, endMinute, false);
				break;
			}
		}

	}

	private class SwitcherChangeListener implements AlphaSlidingSwitcher.OnChangedListener {

		@Override
		public void onChanged(View v, boolean checkState) {
			switch (v.getId()) {
			case R.id.switcher_allow_push:
				pushEnabled = checkState;
				if (checkState) {
					showPushLayout();
					if (entityDirty) {
						entityDirty = false;
						beginHour = 8;
						beginMinute = 0;
						endHour = 23;
						endMinute = 0;
						setSoundChecked(true);
						setVibrateChecked(true);
						currentEntity.setP_way(7);
						showBeginTime(8, 0);
						showEndTime(23, 0);
						showTimeLayouts();
					}
				} else {
					hidePushLayout();
				}
				break;
			case R.id.switcher_allow_sound:
				if (checkState) {
					// Turning a switch on also sets bit 4: from 0, sound on gives 0 | 1 | 4 = 5.
					// Turning it off clears only its own bit.
					currentEntity.setP_way(currentEntity.getP_way() | 1 | 4);
				} else {
					currentEntity.setP_way(currentEntity.getP_way() & ~1);
				}
				break;
			case R.id.switcher_allow_vibrate:
				if (checkState) {
					currentEntity.setP_way(currentEntity.getP_way() | 2 | 4);
				} else {
					currentEntity.setP_way(currentEntity.getP_way() & ~2);
				}
				break;
			case R.id.switcher_allow_receive_all_day:
				// Hiding the rows leaves the working window unchanged; hasChanges overrides it
				// with 0:00–23:59 while this flag is on.
				allDayEnabled = checkState;
				if (checkState) {
					hideTimeLayouts();
				} else {
					if (allDayChanged) {
						allDayChanged = false;
						beginHour = 8;
						beginMinute = 0;
						endHour = 23;
						endMinute = 0;
						showBeginTime(8, 0);
						showEndTime(23, 0);
					}
					showTimeLayouts();
				}
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		backButton.setOnClickListener(null);
		pushSwitcher.setOnChangedListener(null);
		soundSwitcher.setOnChangedListener(null);
		vibrateSwitcher.setOnChangedListener(null);
		allDaySwitcher.setOnChangedListener(null);
		beginTimeLayout.setOnClickListener(null);
		endTimeLayout.setOnClickListener(null);
		// Cancels pending requests with the class-name tag, which the load in initExtras uses.
		NetworkManager.getInstance().getRequestQueue().cancelAll(PushSettingAty.class.getName());
	}

	/**
	 * Formats in 12-hour style with a period word in front. For example, 13:05 gives 下午01:05 and
	 * 8:00 gives 早上08:00.
	 */
	void showBeginTime(int hour, int minute) {
		String hourStr = null;
		String minuteStr = null;
		String period = getPeriodName(hour);

		// Only hours above 12 are reduced, so 12 stays 12 (中午12:00) and 0 is shown as 00.
		if (hour > 12) {
			hour = hour % 12;
		}
		hourStr = (hour < 10 ? ("0" + hour) : hour) + "";
		minuteStr = (minute < 10 ? ("0" + minute) : minute) + "";

		beginTimeText.setText(period + hourStr + ":" + minuteStr);
	}

	/**
	 * Same formatting as showBeginTime, written to the end-time label.
	 */
	final void showEndTime(int hour, int minute) {
		String hourStr = null;
		String minuteStr = null;
		String period = getPeriodName(hour);

		if (hour > 12) {
			hour = hour % 12;
		}
		hourStr = (hour < 10 ? ("0" + hour) : hour) + "";
		minuteStr = (minute < 10 ? ("0" + minute) : minute) + "";

		endTimeText.setText(period + hourStr + ":" + minuteStr);
	}

	/**
	 * Maps 0–5 to 凌晨, 6–11 to 早上, 12 to 中午, 13–17 to 下午 and 18–23 to 晚上; any other hour returns
	 * null.
	 */
	private String getPeriodName(int hourOfDay) {
		String period = null;
		if (hourOfDay >= 0 && hourOfDay < 6) {
			period = "凌晨";
		} else if (hourOfDay > 5 && hourOfDay < 12) {
			period = "早上";
		} else if (hourOfDay == 12) {
			period = "中午";
		} else if (hourOfDay > 12 && hourOfDay < 18) {
			period = "下午";
		} else if (hourOfDay > 17 && hourOfDay < 24) {
			period = "晚上";
		}
		return period;
	}

	final void showPushLayout() {
		pushSettingLayout.setVisibility(View.VISIBLE);
	}

	final void hidePushLayout() {
		pushSettingLayout.setVisibility(View.GONE);
	}

	/**
	 * Hides both time rows and the dividers between them; divider0 stays as it is.
	 */
	final void hideTimeLayouts() {
		beginTimeLayout.setVisibility(View.GONE);
		endTimeLayout.setVisibility(View.GONE);
		dividers[1].setVisibility(View.GONE);
		dividers[2].setVisibility(View.GONE);
	}

	final void showTimeLayouts() {
		beginTimeLayout.setVisibility(View.VISIBLE);
		endTimeLayout.setVisibility(View.VISIBLE);
		dividers[1].setVisibility(View.VISIBLE);
		dividers[2].setVisibility(View.VISIBLE);
	}

	/**
	 * API levels above 10 get the Holo light themed picker with a title and no icon; older levels
	 * use the default dialog with a separate listener class.
	 */
	private void showTimePicker(int hour, int minute, boolean isStartTime) {
		if (Build.VERSION.SDK_INT > 10) {
			TimePickerDialog dialog = new TimePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT,
					new PushSettingTimeListener(this, isStartTime), hour, minute, false);
			dialog.setTitle("设置时间");
			dialog.setIcon(null);
			dialog.show();
		} else {
			new TimePickerDialog(this, new PushSettingTimeListenerCopy(this, isStartTime), hour, minute, false).show();
		}
	}

	/**
	 * The yes/no answer goes to PushSettingDialogListener; a touch outside the dialog cancels it.
	 */
	private void showUnsavedDialog() {
		ConfirmPwDialog.ConfirmPwBuilder builder = new ConfirmPwDialog.ConfirmPwBuilder(this,
				new PushSettingDialogListener(this));
		ConfirmPwDialog dialog = builder.setPositiveText("是").setNegativeText("否").setTitle("温馨提示")
				.setMessage("配置已改变，是否保存？").setCancelOnOutside(true).build();
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		// Same rule as the back button: the changes check runs only after settings have loaded.
		if (currentEntity != null) {
			if (hasChanges()) {
				showUnsavedDialog();
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

}
