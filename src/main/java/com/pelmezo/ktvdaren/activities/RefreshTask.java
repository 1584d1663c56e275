/*
 * Runs when the hot music list is pulled: starts a refresh request whose done callback ends the
 * list's refresh state.
 */
package com.pelmezo.ktvdaren.activities;

class RefreshTask implements Runnable {
	final HotMusicFragment hostFragment;

	RefreshTask(HotMusicFragment hostFragment) {
		this.hostFragment = hostFragment;
	}

	@Override
	public void run() {
		RefreshFinishRunnable finishRunnable = new RefreshFinishRunnable(this);
		hostFragment.adapter.loadData(finishRunnable, HotMusicFragment.MODE_REFRESH);
	}

}
