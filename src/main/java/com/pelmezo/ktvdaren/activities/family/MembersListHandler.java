/*
 * Network task handler whose only effect is in onResult. After the base class handling, a task 3
 * result that holds an ArrayList is passed to activity.setRecommendUsers. processItem always
 * returns true, and onTaskResult does nothing.
 */
package com.pelmezo.ktvdaren.activities.family;

import com.pelmezo.ktvdarenlib.model.family.FamilyRecommendUserEntity;
import com.pelmezo.ktvdarenlib.network.ApiTask;
import com.pelmezo.ktvdarenlib.network.NetworkTask;

import java.util.ArrayList;
import java.util.HashMap;

class MembersListHandler extends NetworkTask<ApiTask> {
	final FamilyMembersActivity activity;
	
	MembersListHandler(FamilyMembersActivity a, Object... thiz) {
		super(thiz);
		activity = a;
	}
	
	@Override
	public boolean processItem(ArrayList<ApiTask> tasks, int idx,
			int subIdx, HashMap<String, Object> params, Object... thiz)
			throws Exception {
		return true;
	}

	@Override
	public void onTaskResult(int taskIdId, String tid,
			HashMap<String, Object> objs, Object... thiz) {
	}

	@Override
	public void onResult(int taskIdId, Object tid, HashMap<String, Object> objs,
			Object... thiz) {
					    	
	    super.onResult(taskIdId, tid, objs, thiz);
	    
	    switch (taskIdId) {
		    case 3:
		    	if (tid != null && tid instanceof ArrayList<?>) {
		    		// The cast is unchecked; the elements are assumed to be
		    		// FamilyRecommendUserEntity, and a wrong element type would fail only where
		    		// they are read.
		    		final ArrayList<FamilyRecommendUserEntity> userIds = (ArrayList)tid;
		    		activity.setRecommendUsers(userIds);
		    	}
				break;

		    default:
		    	break;
	    }
	}

}
