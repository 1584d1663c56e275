/*
 * Turns the server's lottery draw reply into a wheel target for the wheel screen: a prize index
 * from the data on result 1, or a negative code otherwise.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.model.LotteryResultEntity;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;

class LotteryResultCallback extends
		ApiRequest2<REntity<LotteryResultEntity>> {

	final LotteryWheelAty activity;
	
	
	LotteryResultCallback(LotteryWheelAty activity, RequestSpec spec) {
		super(spec);
		this.activity = activity;
	}

	@Override
	public void handleError(com.android.volley.VolleyError w, boolean showUserError) {
		activity.spinTo(-1);
	}

	@Override
	public void handleSuccess(REntity<LotteryResultEntity> obj) {
		// Result 0 maps to -3, 2 to -2 and 3 to -4. A network error, or result 1 without data,
		// maps to -1. Any other result leaves the wheel untouched.
		switch (obj.getResult()) {
		case 0:
			activity.spinTo(-3);
			break;
		case 1:
			LotteryResultEntity entity = obj.getData();
			if (entity == null) {
				activity.spinTo(-1);
			} else {
				activity.spinTo(entity.index);
			}
			break;
		case 2:
			activity.spinTo(-2);
			break;
		case 3:
			activity.spinTo(-4);
			break;
		}
	}

}
