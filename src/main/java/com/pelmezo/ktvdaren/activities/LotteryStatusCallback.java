/*
 * Updates the wheel screen's spin state from the server's lottery status reply; a network error
 * leaves the state unchanged.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;

class LotteryStatusCallback extends ApiRequest2<REntity<String>> {
	
	final LotteryWheelAty activity;
	
	
	LotteryStatusCallback(LotteryWheelAty activity, RequestSpec spec) {
		super(spec);
		this.activity = activity;
	}

	@Override
	public void handleError(com.android.volley.VolleyError w, boolean showUserError) {
	}

	@Override
	public void handleSuccess(REntity<String> obj) {
		int result = obj.getResult();
		// Only a screen still in READY is changed, so a late status reply cannot overwrite a state
		// that has already moved on. Result 0 gives NOCHANCE, 2 gives DONE and 3 gives UNUSABLE; 1
		// or any other result keeps READY.
		if (activity.state == LotteryWheelAty.SpinState.READY) {
		switch (result) {
		case 0:
			activity.state = LotteryWheelAty.SpinState.NOCHANCE;
			break;
		case 1:
			activity.state = LotteryWheelAty.SpinState.READY;
			break;
		case 2:
			activity.state = LotteryWheelAty.SpinState.DONE;
			break;
		case 3:
			activity.state = LotteryWheelAty.SpinState.UNUSABLE;
			break;
		}
		}
	}

}
