/*
 * InviteThread builds this with the send result. run() reads the popup's listener and friend
 * through the thread at the moment it runs, not at the moment it was built.
 */
package com.pelmezo.ktvdaren.popup;

/**
 * Runs on the main handler and reports whether the invite notice was sent to the listener, if one is
 * set.
 */
class CallbackRunnable implements Runnable {
	final InviteThread thread;
	final boolean success;

	CallbackRunnable(InviteThread thread, boolean success) {
		this.thread = thread;
		this.success = success;
	}

	@Override
	public void run() {
		if (thread.popup.listener != null) {
			thread.popup.listener.onInviteSent(thread.popup.friend, success);
		}
	}
}
