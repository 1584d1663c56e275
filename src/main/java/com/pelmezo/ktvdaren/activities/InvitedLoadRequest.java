/*
 * Passes the invited list outcome to the adapter like InvitedLoadListener, but is built with a
 * cache mode and a fastjson TypeReference for parsing. On success it passes the data list with the
 * callback and page value. On error, whether from cache or network, it passes only the callback
 * and page.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.model.ChorusRequestEntity;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.NetworkManager;
import com.pelmezo.ktvdarenlib.network.RequestSpec;

import java.util.List;

class InvitedLoadRequest extends ApiRequest2<REntity<List<ChorusRequestEntity>>> {
	final ChorusInvitedActivity.ChorusAdapter adapter;
	final Runnable onDone;
	final int page;

	/**
	 * The TypeReference carries the generic type REntity<List<ChorusRequestEntity>> into parsing;
	 * InvitedResponseHolder is such a subclass.
	 */
	InvitedLoadRequest(ChorusInvitedActivity.ChorusAdapter adapter, NetworkManager.CacheMode cacheMode,
			RequestSpec requestSpec, com.alibaba.fastjson.TypeReference<REntity<List<ChorusRequestEntity>>> listener,
			Runnable onDone, int page) {
		super(cacheMode, requestSpec, listener);
		this.adapter = adapter;
		this.onDone = onDone;
		this.page = page;
	}

	@Override
	public void handleSuccess(REntity<List<ChorusRequestEntity>> data) {
		adapter.onLoadSuccess(data.getData(), onDone, page);
	}

	@Override
	public void handleError(com.android.volley.VolleyError error, boolean fromCache) {
		adapter.onLoadFailed(onDone, page);
	}
}
