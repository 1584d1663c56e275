/*
 * Forwards the sliding switch's state to the bridge's callback adapter: checked mutes and
 * unchecked unmutes, and nothing happens while no callback adapter exists.
 */
package com.pelmezo.ktvdaren.box;

import android.view.View;

import com.pelmezo.command.CallbackAdapter;
import com.pelmezo.command.ServiceBridge;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.model.SlidingSwitch;

class YiLuSwitchListener implements SlidingSwitch.OnChangedListener {

	final ThunderBoxLKYiLuTabActivity activity;

	YiLuSwitchListener(ThunderBoxLKYiLuTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onChanged(View view, boolean isChecked) {
		// The adapter is fetched on each change rather than kept, so a bridge that gains or loses
		// its adapter later is picked up.
		CallbackAdapter dispatcher = ServiceBridge.getInstance(KtvDarenApplication.application).getCallbackAdapter();
		if (dispatcher != null) {
			if (isChecked) {
				dispatcher.mute();
			} else {
				dispatcher.unmute();
			}
		}
	}
}
