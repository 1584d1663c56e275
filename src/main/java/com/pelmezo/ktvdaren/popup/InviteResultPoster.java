/*
 * Carries a follow result code that InviteThread treats as an error back through the posting
 * handler, and passes it to the popup's InviteListener.onInviteError when a listener is set.
 */
package com.pelmezo.ktvdaren.popup;

class InviteResultPoster implements Runnable {
	final InviteThread thread;
	final int code;

	InviteResultPoster(InviteThread thread, int code) {
		super();
		this.thread = thread;
		this.code = code;
	}

	@Override
	public void run() {
		if (thread.popup.listener != null) {
			thread.popup.listener.onInviteError(code);
		}
	}

}
