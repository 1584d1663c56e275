/*
 * Runnable that passes its stored message to the listener's onStatus when run; ServiceBridge posts
 * it to the main-looper handler.
 */
package com.pelmezo.command;

class StatusNotifier implements Runnable{
	final ServiceBridge owner;
	final ServiceBridge.Listener listener;
	final String message;
	StatusNotifier(ServiceBridge owner, ServiceBridge.Listener listener, String message) {
		this.owner = owner;
		this.listener = listener;
		this.message = message; 
	}
	
	@Override
	public void run() {
		listener.onStatus(message);
	}
}
