package com.pelmezo.command;

/**
 * Posted to the main looper so Listener.onStopped runs on the UI thread.
 */
class ReadyNotifier implements Runnable {
	final ServiceBridge owner;
	final ServiceBridge.Listener listener;
	ReadyNotifier(ServiceBridge owner,
			ServiceBridge.Listener listener) {
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.onStopped();
	}
}
