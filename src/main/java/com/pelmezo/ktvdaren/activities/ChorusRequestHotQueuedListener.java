/*
 * Wraps a hot chorus-request API call made with an explicit cache mode and response type, and
 * reports the result to ChorusRequestHotActivity's adapter. The mode and onDone fields are not
 * used here beyond being passed back, so the adapter can tell which load finished and run its
 * follow-up.
 */
package com.pelmezo.ktvdaren.activities;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.model.ChorusRequestEntity;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;

import java.util.List;
import com.pelmezo.ktvdarenlib.network.NetworkManager;

class ChorusRequestHotQueuedListener extends ApiRequest2<REntity<List<ChorusRequestEntity>>> {

  final ChorusRequestHotActivity.ChorusRequestAdapter owner;
  final int mode;
  final Runnable onDone;

  ChorusRequestHotQueuedListener(ChorusRequestHotActivity.ChorusRequestAdapter owner,
      NetworkManager.CacheMode cacheMode, RequestSpec requestSpec,
      com.alibaba.fastjson.TypeReference listener, Runnable onDone,
      int mode) {
    super(cacheMode, requestSpec, listener);
    this.owner = owner;
    this.onDone = onDone;
    this.mode = mode;
  }

  @Override
  public void handleSuccess(REntity<List<ChorusRequestEntity>> response) {
    owner.onLoadSuccess(response.getData(), onDone, mode);
  }

  @Override
  public void handleError(VolleyError error, boolean fromCache) {
    // Every failure, from cache or not, ends in onLoadFailed with the same callback and mode.
    owner.onLoadFailed(onDone, mode);
  }

}
