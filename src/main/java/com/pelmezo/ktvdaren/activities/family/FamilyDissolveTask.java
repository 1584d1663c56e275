/*
 * Network task whose processItem does no work and returns true, so all its effect is in onResult.
 * For result code 1 with MessageGroup data, the group's description goes to the static
 * pendingFamilyId, and its selected item and items go to the activity's family and familyMembers.
 * Other codes and other data types change nothing after the base onResult runs.
 */
package com.pelmezo.ktvdaren.activities.family;

import com.pelmezo.ktvdarenlib.model.message.MessageGroup;
import com.pelmezo.ktvdarenlib.network.ApiTask;
import com.pelmezo.ktvdarenlib.network.NetworkTask;

import java.util.ArrayList;
import java.util.HashMap;

class FamilyDissolveTask extends NetworkTask<ApiTask> {
	
	final FamilyDissolveManageAty activity;

	FamilyDissolveTask(FamilyDissolveManageAty activity, Object... args) {
		super(args);
		this.activity = activity;
	}

	@Override
	public boolean processItem(ArrayList<ApiTask> pool, int index, int batch,
			HashMap<String, Object> taskResults, Object... args) throws Exception {
		return true;
	}

	@Override
	public void onResult(int what, Object data,
			HashMap<String, Object> taskResults, Object... args) {
		super.onResult(what, data, taskResults, args);
		
		switch (what) {
		case 1:
			if (data != null && data instanceof MessageGroup) {
				FamilyDissolveManageAty.pendingFamilyId = ((MessageGroup) data).getDescription();
				activity.family = ((MessageGroup) data).getSelected();
				activity.familyMembers = ((MessageGroup) data).getItems();
			}
			break;
		}
	}

	@Override
	public void onTaskResult(int index, String taskName,
			HashMap<String, Object> taskResults, Object... args) {
	}
	
}
