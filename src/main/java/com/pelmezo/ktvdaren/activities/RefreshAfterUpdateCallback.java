/*
 * Reply handler for an update request on ZuopinTabAty whose data is a string. When the result
 * field is 1, it reloads the songs with type 0, clears the selected position and sets flag 7.
 * Errors are ignored.
 */
package com.pelmezo.ktvdaren.activities;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdaren.util.FlagSwitch;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;

class RefreshAfterUpdateCallback extends ApiRequest2<REntity<String>> {

	final ZuopinTabAty activity;
    RefreshAfterUpdateCallback(ZuopinTabAty activity, RequestSpec spec) {
        super(spec);
        this.activity = activity;
    }

	@Override
	public void handleSuccess(REntity<String> re) {

		if (re.getResult() == 1) {
			activity.adapter.loadSongs(null, activity.userId, 0);
			activity.selectedPosition = -1;
			FlagSwitch.setFlag(7, true);
		}
	}

	@Override
	public void handleError(VolleyError ve, boolean cache) {
	}
}
