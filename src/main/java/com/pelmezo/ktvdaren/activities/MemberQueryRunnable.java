/*
 * Fetches group information for the activity's group into a shared array and, on a return value of
 * 0, posts a step that removes the current user from the member list.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.model.message.MessageGroup;

class MemberQueryRunnable implements Runnable {

	/**
	 * RemoveSelfFromListRunnable later reads results[0] from this same array.
	 */
	final MessageGroup[] results;
	final IMGroupMemberSearchActivity.SearchResultAdapter owner;
	
	MemberQueryRunnable(IMGroupMemberSearchActivity.SearchResultAdapter pOwner, MessageGroup[] pResults) {
		super();
		owner = pOwner;
		results = pResults;
	}

	@Override
	public void run() {
		if (ImClient.getInstance().fetchGroupInfo(owner.activity.groupId, results, true) == 0) {
			// Any non-zero result posts nothing, so the list stays as it was.
			owner.activity.handler.post(new RemoveSelfFromListRunnable(this));
		}
	}
}
