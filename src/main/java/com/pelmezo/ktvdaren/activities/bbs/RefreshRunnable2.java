/*
 * Starts a replacing load of the first page and hands PostListCallback a RefreshDoneRunnable,
 * which runs after success, failure or timeout alike.
 */
package com.pelmezo.ktvdaren.activities.bbs;

/**
 * Pull-to-refresh task of the section screen: reloads the first page, then ends the pull state.
 */
class RefreshRunnable2 implements Runnable {

	final BBSSectionDetailActivity activity;

	RefreshRunnable2(BBSSectionDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.adapter.loadPage(new RefreshDoneRunnable(this), 0);
	}

	static class RefreshDoneRunnable implements Runnable {

		final RefreshRunnable2 parent;

		RefreshDoneRunnable(RefreshRunnable2 parent) {
			this.parent = parent;
		}

		@Override
		public void run() {
			// Ends the pull state of the list; it reaches the activity through the parent because
			// the nested class is static.
			parent.activity.listView.onRefreshComplete();
		}
	}
}
