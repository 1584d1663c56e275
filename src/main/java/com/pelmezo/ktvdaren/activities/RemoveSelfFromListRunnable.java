/*
 * Main-thread step after a group info fetch that removes the current user from the fetched members
 * and shows the rest in the search adapter.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.model.message.UserSummary;

import java.util.ArrayList;
import java.util.List;

class RemoveSelfFromListRunnable implements Runnable {

	final MemberQueryRunnable task;
	
	RemoveSelfFromListRunnable(MemberQueryRunnable pTask) {
		super();
		task = pTask;
	}

	@Override
	public void run() {
		List<UserSummary> tmpMembers = null;
		// A null first result means the fetch gave no group, and the list is left unchanged.
		if (task.results[0] != null) {
			tmpMembers = new ArrayList<UserSummary>();
			List<UserSummary> mems = task.results[0].getItems();
			// Only the first member whose id equals curUserNo is removed, and the removal changes
			// the fetched group's own list.
			for (int i = 0; i < mems.size(); i++) {
				if (mems.get(i).getId().equals(task.owner.activity.curUserNo)) {
					mems.remove(i);
					break;
				}
			}
			
			task.owner.activity.searchAdapter.setMembers(mems);
			task.owner.activity.searchAdapter.notifyDataSetChanged();
		}
	}
}
