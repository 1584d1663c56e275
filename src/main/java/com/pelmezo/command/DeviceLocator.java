/*
 * Holds the send and receive port numbers that each subclass sets in its constructor, and defines
 * the calls every locator offers: getting and setting the address, discover and reset. setEnabled
 * does nothing unless a subclass overrides it.
 */
package com.pelmezo.command;

/**
 * Base class for locating a device on the local network.
 */
abstract class DeviceLocator {

	/** Port that requests are sent to. */
	private int sendPort;
	
	/** Port that replies are received on. */
	private int recvPort;
	
	public int getSendPort() {
		return sendPort;
	}

	public void setSendPort(int sendPort) {
		this.sendPort = sendPort;
	}

	public int getRecvPort() {
		return recvPort;
	}

	public void setRecvPort(int recvPort) {
		this.recvPort = recvPort;
	}

	/**
	 * Marks the given address as usable or not. Does nothing by default.
	 */
	public void setEnabled(String ip, boolean enabled) {
	    // default implementation
	}
	
	public abstract String getIp();
	
	public abstract void setIp(String ip);
	
	public abstract String getResolvedIp();

	public abstract void setResolvedIp(String ip);
	
	/**
	 * Looks for the device.
	 * 
	 * @return true if the device was found
	 */
	public abstract boolean discover();
	
	/**
	 * Clears both ports.
	 * 
	 * @return true
	 */
	public boolean reset(){
		// Subclasses call this first from their own reset, so ports are zero afterwards until set
		// again.
		this.sendPort = 0;
		this.recvPort = 0;
		return true;
	}

}
