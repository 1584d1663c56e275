/*
 * Lets the user choose how recordings are delay-aligned: none (type 0), the system value (type 1)
 * or a personal value (type 2). It also runs a detection that measures the personal value.
 * onCreate builds the views, and setupViews loads the stored DelaySettings, resets a mode that has
 * no data and shows the mode on the two checkboxes and the step display. A click changes the mode
 * and saves it at once through RecordingConfig. The detect button starts a TDDelayDetector, whose
 * messages reach DetectHandler, which moves the three step images and progress bars and stores the
 * result. Integer.MAX_VALUE in either delay means no value is known, and the detecting flag blocks
 * clicks while a run is in progress.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.SimpleProgressIndicator;
import com.pelmezo.ktvdaren.recording.RecordingConfig;
import com.pelmezo.ktvdaren.recording.RecordingConfig.DelaySettings;
import com.pelmezo.ktvdaren.recording.TDDelayDetector;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

public class RecordDelaySettingActivity extends Activity implements OnClickListener {

	private ImageButton backButton;
	private ImageButton systemButton, personalButton;
	private TextView detectButton;
	private LinearLayout detectModelLayout;
	private ImageView[] stepImages;
	private SimpleProgressIndicator[] progressIndicators;
	private ImageView finishedImage;
	private TextView systemText, systemHintText;
	/**
	 * One settings object is shared by setup, click handling and DetectHandler; each change
	 * mutates it and is written back with RecordingConfig.saveDelaySettings straight away.
	 */
	private DelaySettings recordingSettings;
	/**
	 * True from the start of a detection until DetectHandler gets the failed (-1) or finished (10)
	 * message; while set, onClick only shows a toast, but the back key still finishes the screen
	 * through onBackPressed.
	 */
	private boolean detecting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_delay_setting_activity);

		// Load the detector class up front
		try {
			Class.forName("com.pelmezo.ktvdaren.recording.TDDelayDetector");
		} catch (ClassNotFoundException e) {
			// A failure is only logged and setup carries on.
			e.printStackTrace();
		}
		// initViews must run first, because setupViews dereferences every field it fills.
		initViews();
		setupViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	private void initViews() {

		backButton = (ImageButton) findViewById(R.id.topbar_btn_back);

		systemButton = (ImageButton) findViewById(R.id.record_delay_setting_bttn_system);
		personalButton = (ImageButton) findViewById(R.id.record_delay_setting_bttn_personal);
		detectButton = (TextView) findViewById(R.id.record_delay_setting_bttn_detect);
		detectModelLayout = (LinearLayout) findViewById(R.id.record_delay_setting_detect_model);
		// Both arrays are indexed by detection step 0..2, the same index DetectHandler receives in
		// arg1.
		stepImages = new ImageView[3];
		stepImages[0] = (ImageView) findViewById(R.id.record_delay_setting_img_step1);
		stepImages[1] = (ImageView) findViewById(R.id.record_delay_setting_img_step2);
		stepImages[2] = (ImageView) findViewById(R.id.record_delay_setting_img_step3);
		finishedImage = (ImageView) findViewById(R.id.record_delay_setting_img_step_finished);
		progressIndicators = new SimpleProgressIndicator[3];
		progressIndicators[0] = (SimpleProgressIndicator) findViewById(R.id.record_delay_setting_progress1);
		progressIndicators[1] = (SimpleProgressIndicator) findViewById(R.id.record_delay_setting_progress2);
		progressIndicators[2] = (SimpleProgressIndicator) findViewById(R.id.record_delay_setting_progress3);

		systemText = (TextView) findViewById(R.id.record_delay_setting_txt_system);
		systemHintText = (TextView) findViewById(R.id.record_delay_setting_txt_system_hint);

	}

	private void setupViews() {
		backButton.setOnClickListener(this);
		TextView tv = (TextView) findViewById(R.id.topbar_txt_title);
		tv.setText(R.string.more_record_delay_setting_txt);

		detectButton.setOnClickListener(this);
		personalButton.setOnClickListener(this);
		systemButton.setOnClickListener(this);
		for (SimpleProgressIndicator pc : progressIndicators) {
			// A max of 100 lets progress be set as a percentage: 100 marks a finished step, and
			// DetectHandler maps step values 1..5 onto 20..100.
			pc.setMax(100);
		}

		recordingSettings = RecordingConfig.loadDelaySettings(this, null);
		// A selected mode without usable delay data falls back to none (0)
		if (recordingSettings.getDelayType() == 2
				&& recordingSettings.getPersonalDelay() == Integer.MAX_VALUE
				|| recordingSettings.getDelayType() == 1
				&& recordingSettings.getSystemDelay() == Integer.MAX_VALUE) {
			recordingSettings.setDelayType(0);
			RecordingConfig.saveDelaySettings(this, recordingSettings);
		}

		// Only personal mode (2) shows the detection panel; type 0 leaves both boxes unchecked.
		switch (recordingSettings.getDelayType()) {
		case 0:
			systemButton.setImageResource(R.drawable.checkbox);
			personalButton.setImageResource(R.drawable.checkbox);
			detectModelLayout.setVisibility(View.INVISIBLE);
			break;

		case 2:
			systemButton.setImageResource(R.drawable.checkbox);
			personalButton.setImageResource(R.drawable.checkbox_selected);
			detectModelLayout.setVisibility(View.VISIBLE);
			break;

		case 1:
			systemButton.setImageResource(R.drawable.checkbox_selected);
			personalButton.setImageResource(R.drawable.checkbox);
			detectModelLayout.setVisibility(View.INVISIBLE);
			break;
		}

		// A known personal delay shows the detection as already done, with every step full;
		// without a system delay the system option is disabled and greyed.
		updateDetectionState(recordingSettings.getPersonalDelay() != Integer.MAX_VALUE);
		setSystemAlignEnabled(recordingSettings.getSystemDelay() != Integer.MAX_VALUE);

	}

	private void setSystemAlignEnabled(boolean enabled) {
		systemButton.setEnabled(enabled);
		// Fixed ARGB colours: darker grey when enabled, lighter grey when disabled; the label also
		// switches between two fixed strings.
		systemText.setTextColor(enabled ? 0xFF525252 : 0xFFaaaaaa);
		systemHintText.setTextColor(enabled ? 0xFF6f6f6f : 0xFFbbbbbb);
		systemText
				.setText(enabled ? "\u7cfb\u7edf\u81ea\u52a8\u5bf9\u9f50\uFF08\u5efa\u8bae\uFF09"
						: "\u7cfb\u7edf\u81ea\u52a8\u5bf9\u9f50\uFF08\u6682\u65E0\u53EF\u7528\u6570\u636E\uFF09");

	}

	/**
	 * Shows either a completed detection (every step image visible, every bar at 100, finished
	 * mark shown) or a blank one, and sets the button label to match; used at setup, before a new
	 * run and after a failure.
	 */
	private void updateDetectionState(boolean detected) {
		if (detected) {
			for (int i = 0; i < 3; i++) {
				stepImages[i].setVisibility(View.VISIBLE);
				progressIndicators[i].setProgress(100);
			}
			finishedImage.setVisibility(View.VISIBLE);
			detectButton.setText("\u91cd\u65b0\u68c0\u6d4b");
		} else {
			for (int i = 0; i < 3; i++) {
				stepImages[i].setVisibility(View.INVISIBLE);
				progressIndicators[i].setProgress(0);
			}
			finishedImage.setVisibility(View.INVISIBLE);
			detectButton.setText("\u68c0\u6d4b\u4e0a\u4f20");
		}
	}

	@Override
	public void onClick(View v) {
		// While a detection runs, every click is refused with a toast, including the top-bar back
		// button.
		if (detecting) {
			ToastUtils.showShort(this, "\u8bf7\u7b49\u5019\u68c0\u6d4b\u5b8c\u6210!");
			return;
		}
		switch (v.getId()) {
		case R.id.topbar_btn_back:
			goBack();
			break;
		case R.id.record_delay_setting_bttn_system:
			// Clicking the selected system box turns alignment off (type 0). Otherwise it unchecks
			// personal, hides the detection panel and saves type 1. The button is disabled when no
			// system delay exists, so this branch is reached only with data.
			if (recordingSettings.getDelayType() == 1) {
				systemButton.setImageResource(R.drawable.checkbox);
				recordingSettings.setDelayType(0);
				RecordingConfig.saveDelaySettings(this, recordingSettings);
			} else {
				detectModelLayout.setVisibility(View.INVISIBLE);
				personalButton.setImageResource(R.drawable.checkbox);
				recordingSettings.setDelayType(1);
				RecordingConfig.saveDelaySettings(this, recordingSettings);
				systemButton.setImageResource(R.drawable.checkbox_selected);
			}
			break;
		case R.id.record_delay_setting_bttn_personal:
			if (recordingSettings.getDelayType() == 2) {
				personalButton.setImageResource(R.drawable.checkbox);
				detectModelLayout.setVisibility(View.INVISIBLE);
				recordingSettings.setDelayType(0);
				RecordingConfig.saveDelaySettings(this, recordingSettings);
			} else {
				// The system box is reset only when a system delay exists. Personal mode can be
				// chosen before any measurement; its box then shows the processing image until a
				// detection succeeds.
				if (recordingSettings.getSystemDelay() != Integer.MAX_VALUE)
					systemButton.setImageResource(R.drawable.checkbox);
				detectModelLayout.setVisibility(View.VISIBLE);
				recordingSettings.setDelayType(2);
				RecordingConfig.saveDelaySettings(this, recordingSettings);
				if (recordingSettings.getPersonalDelay() != Integer.MAX_VALUE)
					personalButton.setImageResource(R.drawable.checkbox_selected);
				else
					personalButton.setImageResource(R.drawable.checkbox_processing);
			}

			break;
		case R.id.record_delay_setting_bttn_detect:
			// Detection needs mounted external storage; the literal matches
			// Environment.MEDIA_MOUNTED.
			if (!"mounted".equals(Environment.getExternalStorageState())) {
				ToastUtils.showShort(this, "sd\u5361\u4E0D\u53EF\u7528\uFF0C\u65E0\u6CD5\u68C0\u6D4B");
				return;
			}
			// Set before the detector starts so that further clicks are blocked.
			detecting = true;
			updateDetectionState(false);
			detectButton.setText("\u6B63\u5728\u68C0\u6D4B");

			// The handler is created here on the UI thread, so its messages are handled on the
			// main looper and may touch views directly.
			TDDelayDetector detector = new TDDelayDetector(
					new String[] { "record1.pcm", "record2.pcm", "record3.pcm" }, new DetectHandler());
			detector.start();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	private void goBack() {
		finish();
	}

	/**
	 * Gets detector progress on the UI thread, and is the only place that ends a run and stores
	 * the measured personal delay.
	 */
	class DetectHandler extends Handler {

		// what: -1 failed, 0 step started, 1..5 step progress, 10 finished (arg1 = delay)
		@Override
		public void handleMessage(Message msg) {
			final int what = msg.what;
			final int arg1 = msg.arg1;
			switch (what) {
			case -1:
				// On failure the personal box goes back to processing only if personal mode is
				// still selected, and the display is blanked so a new run can start.
				if (recordingSettings.getDelayType() == 2)
					personalButton.setImageResource(R.drawable.checkbox_processing);
				updateDetectionState(false);
				detecting = false;
				ToastUtils.showShort(RecordDelaySettingActivity.this, "\u68C0\u6D4B\u5931\u8D25\uFF0C\u8BF7\u91CD\u8BD5\uFF01");
				break;
			case 10:
				finishedImage.setVisibility(View.VISIBLE);
				detectButton.setText("\u91CD\u65B0\u68C0\u6D4B");
				if (recordingSettings.getDelayType() == 2)
					personalButton.setImageResource(R.drawable.checkbox_selected);
				// The delay in arg1 is saved whatever mode is selected, so it is already there if
				// the user picks personal later; the bars are not filled here and rely on the
				// earlier step messages.
				recordingSettings.setPersonalDelay(arg1);
				RecordingConfig.saveDelaySettings(RecordDelaySettingActivity.this, recordingSettings);
				detecting = false;
				TDDelayDetector.startUpload();
				break;
			case 0:
				// arg1 must be a step index from 0 to 2.
				stepImages[arg1].setVisibility(View.VISIBLE);
				break;
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				// Step progress 1..5 becomes a percentage in steps of 20: what 3 with arg1 1 sets
				// the second bar to 3*100/5 = 60.
				progressIndicators[arg1].setProgress(what * 100 / 5);
				break;
			default:
				break;
			}
		}
	}
}
