/*
 * Acts on the viewed user's rank, but only when that user is not the viewer. Rank 3 sends one
 * follow action, rank -3 opens the blacklist dialog in mode 4, rank -4 shows a privacy toast, and
 * other ranks do nothing.
 */
package com.pelmezo.ktvdaren.activities;

class FollowStatusRunnable implements Runnable {

	final NewKongJianTabAty.PersonalInfoClickListener task;
	FollowStatusRunnable(NewKongJianTabAty.PersonalInfoClickListener listener) {
		task = listener;
	}
	@Override
	public void run() {
		if(task.outer.selfUserId != task.userId) {
			final int rank = task.chorus.getRank();
			if(rank == 3) {
                if(task.outer.footerEnabled) {
                	// The flag is cleared before the call, so while it stays false, later runs
                	// skip the follow action instead of sending it again.
                	task.outer.footerEnabled = false;
                	task.outer.handleUserAction(1,
                			new Object[]{task.outer.selfUserId, task.userId, task.chorus});
                }
			}else if(rank == -3) {
				task.outer.showBlacklistDialog(4, task.outer.selfUserId, task.userId, task.chorus);
			} else if(rank == -4) {
				task.outer.showToast("对方设置了隐私，无法关注");
			}
		}
	}
	
}
