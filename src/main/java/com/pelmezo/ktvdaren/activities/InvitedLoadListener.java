/*
 * Volley request for the invited chorus list that passes its outcome to the adapter. On success it
 * passes the response's data list, the completion callback and the page value. On failure it
 * passes only the callback and page, and the adapter decides how the list and footer change.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.model.ChorusRequestEntity;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;

import java.util.List;

class InvitedLoadListener extends ApiRequest2<REntity<List<ChorusRequestEntity>>> {
	final ChorusInvitedActivity.ChorusAdapter adapter;
	final Runnable onDone;
	final int page;

	InvitedLoadListener(ChorusInvitedActivity.ChorusAdapter adapter, RequestSpec spec,
			Runnable onDone, int page) {
		super(spec);
		this.adapter = adapter;
		this.onDone = onDone;
		this.page = page;
	}

	@Override
	public void handleSuccess(REntity<List<ChorusRequestEntity>> response) {
		adapter.onLoadSuccess(response.getData(), onDone, page);
	}

	@Override
	public void handleError(com.android.volley.VolleyError error, boolean fromCache) {
		adapter.onLoadFailed(onDone, page);
	}
}
