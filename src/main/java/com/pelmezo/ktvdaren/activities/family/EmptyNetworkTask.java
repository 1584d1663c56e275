/*
 * A NetworkTask whose hooks do nothing: processItem returns true without queueing anything and
 * onTaskResult ignores every result. FamilyHelper.updateFamilySort uses it as a carrier: it adds
 * one ApiTask and then starts it with createWorker.
 */
package com.pelmezo.ktvdaren.activities.family;

import com.pelmezo.ktvdarenlib.network.ApiTask;
import com.pelmezo.ktvdarenlib.network.NetworkTask;

import java.util.ArrayList;
import java.util.HashMap;

final class EmptyNetworkTask extends NetworkTask<ApiTask> {

  EmptyNetworkTask(Object... params) {
    super(params);
  }

  @Override
  public boolean processItem(ArrayList<ApiTask> resultQueue, int offset,
      int priority, HashMap<String, Object> extraInfo, Object... params)
      throws Exception {
    return true;
  }

  @Override
  public void onTaskResult(int from, String key,
      HashMap<String, Object> extraInfo, Object... params) {
  }
}
