/*
 * Volley callback for the free K-coin task list. When the result code is 1 it drops the tasks the
 * activity hides, stores the list and refreshes the task adapter; other codes and errors leave the
 * current list in place.
 */
package com.pelmezo.ktvdaren.activities;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.model.TaskInfoEntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;

import java.util.Iterator;
import java.util.List;

class TaskListCallback extends ApiRequest2<REntity<List<TaskInfoEntity>>> {
    final FreeKCoinActivity activity;

    TaskListCallback(FreeKCoinActivity activity, RequestSpec spec) {
        super(spec);
        this.activity = activity;
    }

    @Override
    public void handleSuccess(REntity<List<TaskInfoEntity>> response) {
        if (response.getResult() == 1) {
            List<TaskInfoEntity> list = response.getData();
            if (list != null) {
                Iterator<TaskInfoEntity> iter = list.iterator();
                while (iter.hasNext()) {
                    TaskInfoEntity entity = iter.next();
                    // Removal goes through the iterator so the list can shrink while it is
                    // iterated; for example, five tasks with two hidden leave three.
                    if (!activity.isTaskVisible(entity)) {
                        iter.remove();
                    }
                }
            }
            // A null data list is stored as it is, replacing the previous list.
            activity.taskList = list;
            activity.taskAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void handleError(VolleyError error, boolean handled) {
    }

}
