/*
 * Reports the result of a hot chorus-request API call to ChorusRequestHotActivity's adapter.
 * Unlike the queued variant, it passes only the request spec to ApiRequest2, with no cache mode or
 * type reference.
 */
package com.pelmezo.ktvdaren.activities;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.model.ChorusRequestEntity;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;

import java.util.List;

class ChorusRequestHotResponseListener extends ApiRequest2<REntity<List<ChorusRequestEntity>>> {

  final ChorusRequestHotActivity.ChorusRequestAdapter owner;
  final int mode;
  final Runnable onDone;

  ChorusRequestHotResponseListener(ChorusRequestHotActivity.ChorusRequestAdapter owner,
      RequestSpec requestSpec,
      Runnable onDone,
      int mode) {
    super(requestSpec);
    this.owner = owner;
    this.onDone = onDone;
    this.mode = mode;
  }

  @Override
  public void handleSuccess(REntity<List<ChorusRequestEntity>> response) {
    // Success passes the response data together with onDone and mode, unchanged.
    owner.onLoadSuccess(response.getData(), onDone, mode);
  }

  @Override
  public void handleError(VolleyError error, boolean fromCache) {
    // Failure ignores the error and the cache flag.
    owner.onLoadFailed(onDone, mode);
  }

}
