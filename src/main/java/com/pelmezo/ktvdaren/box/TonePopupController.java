/*
 * Builds and runs the bottom popup for tone settings: volume, mic tune, reverberation, pitch and,
 * in standalone set-top-box mode, a sound effect selector. The constructor inflates and wires the
 * views, then fills the value fields from the current STBSession and registers itself for five
 * session events. Button clicks go to the service bridge's CallbackAdapter and do not edit the
 * text themselves. Displayed values change only in onSessionChanged, until TonePopupWindow.dismiss
 * unregisters the listener.
 */
package com.pelmezo.ktvdaren.box;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.command.ServiceBridge;
import com.pelmezo.command.ServiceBridge.ServerType;
import com.pelmezo.command.CallbackAdapter;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.popup.AnimatedPopup;

/**
 * The value TextViews are set up in initView and later rewritten from onSessionChanged.
 */
public class TonePopupController implements STBSession.SessionListener {

	private AnimatedPopup popup;
	private TextView volumeText, macTuneText, reverberationText, heightText, effectText;
	private ServerType mode;

	public TonePopupController(Context context, ServerType mode) {
		this.mode = mode;
		initView(context);
	}

	/**
	 * Assigns every view field and the popup, so show and onSessionChanged depend on it having
	 * run. The constructor calls it.
	 */
	public void initView(Context context) {
		final ToneClickListener clickListener = new ToneClickListener();
		// Inflating with a null root discards the layout's own root params; the params passed to
		// the popup below are used instead.
		LinearLayout imagePopView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.leike_toning_popup,
				null);
		// Clicks on the popup background go to the same listener; unless its id matches a case
		// there, nothing is dispatched.
		imagePopView.setOnClickListener(clickListener);

		ImageButton btnClose = (ImageButton) imagePopView.findViewById(R.id.thunderbox_tone_close);
		btnClose.setOnClickListener(clickListener);

		View effctView = imagePopView.findViewById(R.id.thunderbox_tone_effct_layout);
		effectText = (TextView) effctView.findViewById(R.id.tv_effect_value);
		
		TextView volumeDown = (TextView) imagePopView.findViewById(R.id.tv_volume_down);
		volumeDown.setOnClickListener(clickListener);
		volumeText = (TextView) imagePopView.findViewById(R.id.tv_volume_value);
		TextView volumeUp = (TextView) imagePopView.findViewById(R.id.tv_volume_up);
		volumeUp.setOnClickListener(clickListener);
		
		TextView macTuneDown = (TextView) imagePopView.findViewById(R.id.mac_tune_down);
		macTuneDown.setOnClickListener(clickListener);
		macTuneText = (TextView) imagePopView.findViewById(R.id.mac_tune_value);
		TextView macTuneUp = (TextView) imagePopView.findViewById(R.id.mac_tune_up);
		macTuneUp.setOnClickListener(clickListener);
		
		// STB standalone mode shows the sound effect option
		if(mode==ServerType.STB_STANDALONE){
			effctView.setVisibility(View.VISIBLE);
			imagePopView.findViewById(R.id.reverberation_tune_layout_accompany).setVisibility(View.VISIBLE);
			imagePopView.findViewById(R.id.mac_tune_layout_accompany).setVisibility(View.GONE);
			// The effect prev and next buttons get a listener only in standalone mode, where their
			// row is visible.
			effctView.findViewById(R.id.tv_effect_prev).setOnClickListener(clickListener);
			effctView.findViewById(R.id.tv_effect_next).setOnClickListener(clickListener);
		}else{
			effctView.setVisibility(View.GONE);
			imagePopView.findViewById(R.id.reverberation_tune_layout_accompany).setVisibility(View.GONE);
			imagePopView.findViewById(R.id.mac_tune_layout_accompany).setVisibility(View.VISIBLE);
		}
		
		TextView reverberationDown = (TextView) imagePopView.findViewById(R.id.reverberation_tune_down);
		reverberationDown.setOnClickListener(clickListener);
		reverberationText = (TextView) imagePopView.findViewById(R.id.reverberation_tune_value);
		TextView reverberationUp = (TextView) imagePopView.findViewById(R.id.reverberation_tune_up);
		reverberationUp.setOnClickListener(clickListener);
		
		TextView heightDown = (TextView) imagePopView.findViewById(R.id.height_tune_down);
		heightDown.setOnClickListener(clickListener);
		heightText = (TextView) imagePopView.findViewById(R.id.height_tune_value);
		TextView heightUp = (TextView) imagePopView.findViewById(R.id.height_tune_up);
		heightUp.setOnClickListener(clickListener);
		
		// Range labels depend on mode: standalone shows 0–100, a reverberation top of 16 and a
		// pitch of -12 to +12. Other modes show 0–90 and a pitch of -5 to +5, and leave the
		// reverberation top label as the layout sets it.
		if(mode==ServerType.STB_STANDALONE){
			volumeDown.setText("     0");
			macTuneDown.setText("     0");
			reverberationDown.setText("     0");
			heightDown.setText("-12");
			
			volumeUp.setText("100");
			macTuneUp.setText("100");
			reverberationUp.setText("  16");
			heightUp.setText("+12");
		}else{
			volumeDown.setText("     0");
			macTuneDown.setText("     0");
			reverberationDown.setText("     0");
			heightDown.setText("  -5");
			
			volumeUp.setText("90  ");
			macTuneUp.setText("90  ");
			heightUp.setText("+5  ");
		}
		
		STBSession ctrl = STBSession.getInstance();
		// With no session the value fields keep their layout text and no listener is registered.
		if (ctrl != null) {
			volumeText.setText(Integer.toString(ctrl.getVolume()));
			macTuneText.setText(Integer.toString(ctrl.getProgress()));
			reverberationText.setText(Integer.toString(ctrl.getSortOrder()));
			heightText.setText(Integer.toString(ctrl.getChannel()));
			effectText.setText(ctrl.getTitle());

			// session events shown by this popup (see onSessionChanged)
			STBSession.ChangeMask request = new STBSession.ChangeMask();
			// These bit numbers are the same values that onSessionChanged switches on. Adding a
			// field means setting its bit here and adding a matching case there.
			request.setBit(19);
			request.setBit(13);
			request.setBit(22);
			request.setBit(15);
			request.setBit(50);
			// This registration is undone only in TonePopupWindow.dismiss.
			STBSession.addListener(this, ctrl, request);
		}

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		// The popup is created last, after its content view is fully wired.
		popup = new TonePopupWindow(this, context, imagePopView, params, R.anim.trans_up_in, R.anim.trans_down_out);
	}

	public void show(View v) {
		// popup is non-null here because the constructor always runs initView.
		popup.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	class ToneClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Close is handled before the dispatcher lookup, so the popup still closes when no
			// CallbackAdapter is available.
			if (v.getId() == R.id.thunderbox_tone_close) {
				popup.dismiss();
			} else {
				CallbackAdapter dispatcher = ServiceBridge.getInstance(KtvDarenApplication.application).getCallbackAdapter();
				// With no dispatcher, clicks other than close are ignored.
				if (dispatcher != null) {
					switch (v.getId()) {
					case R.id.tv_effect_prev:
						dispatcher.onTimeout();
						break;
					case R.id.tv_effect_next:
						dispatcher.onError();
						break;
					case R.id.tv_volume_down:
						dispatcher.playPrevious();
						break;

					case R.id.tv_volume_up:
						dispatcher.playNext();
						break;
					case R.id.mac_tune_down:
						dispatcher.skipForward();
						break;

					case R.id.mac_tune_up:
						dispatcher.togglePlay();
						break;
					case R.id.reverberation_tune_down:
						dispatcher.close();
						break;
					case R.id.reverberation_tune_up:
						dispatcher.open();
						break;

					case R.id.height_tune_down:
						dispatcher.showLyrics();
						break;

					case R.id.height_tune_up:
						dispatcher.skipBack();
						break;

					}
				}
			}
		}
	}

	@Override
	public void onSessionChanged(int events) {
		STBSession ctrl = STBSession.getInstance();
		if (ctrl != null) {
			switch (events) {
			case 50:
				effectText.setText(ctrl.getTitle());
				break;
			case 15:
				heightText.setText(Integer.toString(ctrl.getChannel()));
				break;
			case 22:
				reverberationText.setText(Integer.toString(ctrl.getSortOrder()));
				break;
			case 13:
				volumeText.setText(Integer.toString(ctrl.getVolume()));
				break;
			case 19:
				macTuneText.setText(Integer.toString(ctrl.getProgress()));
				break;
			}
		}
	}
}
