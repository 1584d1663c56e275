/*
 * Turns a choice in the per-user operate menu into a mic-queue action for the user captured at
 * construction. The chosen label is mapped back to its key in the fragment's option table. That
 * key then starts one of the fragment's background tasks or opens the room's mic-down dialog.
 */
package com.pelmezo.ktvdaren.fragments.chat2;

import com.pelmezo.ktvdaren.popup.ItemMenuDialog;

class MicOperateListener implements ItemMenuDialog.ItemSelectListener{
	final MicQueueFragment fragment;
	final String userId, sessionId, nickname;
	
	MicOperateListener(MicQueueFragment fragment, String uid, String sessionId, String nickname){
		this.fragment = fragment;
		this.userId = uid;
		this.sessionId = sessionId;
		this.nickname = nickname;
	}
	
	@Override
	public void onItemSelected(int fromIndex, int toIndex) {
		//根据index找到对应的选项
		CharSequence label = fragment.operateLabels.get(toIndex);
		// SparseArray.indexOfValue compares with == rather than equals, so this only finds the key
		// because operateLabels holds the very instances taken from optionLabels; an equal label
		// built elsewhere would not match.
		int key = fragment.optionLabels.indexOfValue(label);
		// The array is kept sorted by key, so keyAt turns the found index back into the action
		// code used by the switch below.
		int realKey = fragment.optionLabels.keyAt(key);
		switch(realKey){
			case 0:
				//提升麦序
				fragment.new KickMicTask(fragment.groupId, userId, sessionId, nickname).executeParallel();
				break;
			case 1:
				//强制下麦
				fragment.new MicStatusTask(fragment.groupId, userId, sessionId, MicQueueFragment.MicStatusTask.OK, nickname).executeParallel();
				break;
			case 2:
				//取消排麦
				fragment.new MicStatusTask(fragment.groupId, userId, sessionId, MicQueueFragment.MicStatusTask.KICK, nickname).executeParallel();
				break;
			case 3:
				//放弃排麦
				fragment.new MicStatusTask(fragment.groupId, userId, sessionId, MicQueueFragment.MicStatusTask.NOT_OK, nickname).executeParallel();
				break;
			case 4:
				//下麦
				fragment.liveRoom.showMicDownDialog();
				break;
		}
	}

}
