/*
 * Fetches one gift's details for the received-present detail screen. On success it writes the
 * large image and the description straight into that screen's views, and failures are ignored.
 */
package com.pelmezo.ktvdaren.intergral;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.model.GoodsEntityV1;
import com.pelmezo.ktvdarenlib.model.REntity;

class GoodsCallback extends ApiRequest2<REntity<GoodsEntityV1>> {
	final ReceivedPresentDetailAty owner;
	
	GoodsCallback(ReceivedPresentDetailAty activity, RequestSpec requestSpec) {
		super(requestSpec);
		owner = activity;
	}

	@Override
	public void handleSuccess(REntity<GoodsEntityV1> response) {
		final GoodsEntityV1 result = response.getData();
		// A null payload leaves both views as initData set them.
		if(null != result) {
			owner.presentImage.loadUrlWithResource(result.getBigImgUrl(), 0);
			owner.descText.setText(result.getDesc());
		}
	}
	
	@Override
	public void handleError(VolleyError error, boolean cancelled) {
		// nothing to do on failure
	}
}
