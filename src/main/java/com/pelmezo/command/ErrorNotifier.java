/*
 * Runnable that passes its stored message to the listener's onError when run; ServiceBridge posts
 * it to the main-looper handler.
 */
package com.pelmezo.command;

class ErrorNotifier implements Runnable {
	final ServiceBridge owner;
	final ServiceBridge.Listener listener;
	final String message;
	ErrorNotifier(ServiceBridge owner, ServiceBridge.Listener listener, String message) {
		this.owner = owner;
		this.listener = listener;
		this.message = message; 
	}
	
	@Override
	public void run() {
		listener.onError(message);
	}
}
