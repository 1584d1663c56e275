/*
 * Turns the check-in stats reply into a check-in status on the recommend tab. A reply whose data
 * says checked in sets status 2. Any other reply sets 0, including one with no data. Errors leave
 * the status unchanged.
 */
package com.pelmezo.ktvdaren.activities;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.model.CheckInStatsEntity;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;

class CheckInStatusCallback extends ApiRequest2<REntity<CheckInStatsEntity>> {
	final RecommendTabActivity activity;
	
	CheckInStatusCallback(RecommendTabActivity activity, RequestSpec spec){
		super(spec);
		this.activity = activity;
	}
	@Override
	public void handleSuccess(REntity<CheckInStatsEntity> response) {
		CheckInStatsEntity entity = response.getData();
		boolean checkedIn = entity != null && entity.isCheckedIn();
		if(checkedIn){
			activity.setCheckinStatus(2);
		}else{
			activity.setCheckinStatus(0);
		}
	}
	@Override
	public void handleError(VolleyError reason,
			boolean networkError) {
		
	}
}
