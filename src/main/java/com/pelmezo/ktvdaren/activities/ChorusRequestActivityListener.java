/*
 * Carries one chorus-request API call for ChorusRequestActivity's adapter and routes the outcome
 * back to it. The cache mode, request spec and type reference go to ApiRequest2. The completion
 * callback and mode are only held so they can be handed back unchanged to onLoadSuccess or
 * onLoadFailed.
 */
package com.pelmezo.ktvdaren.activities;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.model.ChorusRequestEntity;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;

import java.util.List;
import com.pelmezo.ktvdarenlib.network.NetworkManager;

class ChorusRequestActivityListener extends ApiRequest2<REntity<List<ChorusRequestEntity>>> {

  final ChorusRequestActivity.ChorusRequestAdapter owner;
  final int mode;
  final Runnable onDone;

  ChorusRequestActivityListener(ChorusRequestActivity.ChorusRequestAdapter owner,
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
    // The error details and the cache flag are dropped; the adapter only learns that this load
    // failed.
    owner.onLoadFailed(onDone, mode);
  }

}
