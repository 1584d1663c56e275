/*
 * Volley request for the chorus request list that passes its outcome to the adapter. On success it
 * passes the response's data list, the completion callback and the page value. On failure it
 * passes only the callback and page, and the adapter decides how the list and footer change.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.model.ChorusRequestEntity;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;

import java.util.List;

class RequestLoadListener extends ApiRequest2<REntity<List<ChorusRequestEntity>>> {
	final ChorusRequestActivity.ChorusRequestAdapter loader;
	final Runnable onDone;
	final int page;

	RequestLoadListener(ChorusRequestActivity.ChorusRequestAdapter loader, RequestSpec requestSpec,
			Runnable onDone, int page) {
		super(requestSpec);
		this.loader = loader;
		this.onDone = onDone;
		this.page = page;
	}

	@Override
	public void handleSuccess(REntity<List<ChorusRequestEntity>> response) {
		loader.onLoadSuccess(response.getData(), onDone, page);
	}

	@Override
	public void handleError(com.android.volley.VolleyError error, boolean fromCache) {
		loader.onLoadFailed(onDone, page);
	}
}
