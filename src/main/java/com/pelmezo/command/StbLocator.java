/*
 * Finds a set-top box and logs in to it. discover runs a DiscoveryThread and waits for it. Without
 * a stored address, the thread broadcasts "SINGLEHANDCMD:" to port 9013, takes one reply on port
 * 9014, parses the IP and MAC from it and stores the IP; with an address already known, it goes
 * straight to a LoginRequest on port 9013. Only when that login reports a positive count does
 * discover start a HeartbeatThread, which repeats the login with whatever stbIp holds. getIp,
 * getResolvedIp and both setters all share the one stbIp field.
 */
package com.pelmezo.command;

import com.pelmezo.net.SocketClient;
import com.pelmezo.protocol.request.LoginRequest;
import com.pelmezo.util.NetworkUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Arrays;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Locates a set-top box: wakes it up by UDP broadcast, reads its address
 * from the STBINFO reply and logs in to it.
 */
class StbLocator  extends DeviceLocator {

	/** DEBUG */
	public static final String TAG = StbLocator.class.getSimpleName();
	
	/** Keeps the login alive after a successful discovery. */
	private HeartbeatThread heartbeatThread;
	
	/** STBIP*/
	private String stbIp;
	
	/** Runs the wake-up and login. */
	private DiscoveryThread discoveryThread;
	
	private String userId;
	
	private String nickname;
	
	private String picUrl;
	
	private String localPath;
	
	public StbLocator(String userId,String nickname,String picUrl,String localPath){
		setSendPort(9013);
		setRecvPort(9013);
		this.userId = userId;
		this.nickname = nickname;
		this.picUrl = picUrl;
		this.localPath = localPath;
	}
	
	@Override
	public String getIp(){
		return stbIp;
	}
	
	@Override
	public String getResolvedIp() {
		return stbIp;
	}

	@Override
	public void setIp(String ip){
		setStbIp(ip);
	}
	
	@Override
	public void setResolvedIp(String ip){
		setStbIp(ip);
	}
	
	/**
	 * Stores the address if it is a valid IPv4 address, otherwise clears it.
	 */
	public void setStbIp(String ip) {
		if (ip == null || !InetAddressUtils.isIPv4Address(ip)) {
			this.stbIp = null;
		} else {
			this.stbIp = ip;
		}
	}

	/**
	 * Sends SINGLEHANDCMD, waits for the reply and logs in; on success the
	 * heartbeat is started.
	 * 
	 * @return true if the box was found and the login succeeded
	 */
	@Override
	public boolean discover() {
		this.discoveryThread = new DiscoveryThread();
		this.discoveryThread.start();
		try {
			// The caller waits through the whole wake-up and login, which includes up to 20000 ms
			// for the reply and the login's 10000 ms read timeout; join also makes found, written
			// by the thread, visible here.
			this.discoveryThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
			// If the caller is interrupted, shutdown closes the reply socket so a pending receive
			// fails, but the thread is not awaited and no heartbeat starts.
			discoveryThread.shutdown();
			discoveryThread = null;
			return false;
		}
		
		if(this.discoveryThread.found) {
			this.heartbeatThread = new HeartbeatThread();
			this.heartbeatThread.start();
		}
		
		return this.discoveryThread.found;
	}
	
	/**
	 * @return true
	 */
	@Override
	public boolean reset() {
		super.reset();
		if(this.heartbeatThread != null){
			this.heartbeatThread.cancel();
			this.heartbeatThread = null;
		}
		
		this.stbIp = null;
		return true;
	}

	/**
	 * Reads the "IP:" value and the 12 characters after "MAC:" from an STBINFO reply.
	 * 
	 * @param stbInfo
	 * @return the parsed info, or null if either value is missing
	 */
	private StbInfo parseStbInfo(String stbInfo){
		StbInfo result = null;
		if(stbInfo == null){
			return result;
		}
		
		int n = stbInfo.indexOf("IP:");
		if(n < 0){
			return result;
		}
		int ipBegin = n + "IP:".length();
		// The MAC marker must come after the IP value, and the text between the two markers is
		// taken as the IP. Example: "IP:" at index 9 gives ipBegin 12; "MAC:" at 30 gives the IP
		// from characters 12 to 29, trimmed, and the MAC from 34 to 45, so the reply must be at
		// least 46 characters long.
		n = stbInfo.indexOf("MAC:", ipBegin);
		if(n < 0){
			return result;
		}
		
		n = stbInfo.indexOf("MAC:", n);
		if(n < 0){
			return result;
		}
		n += "MAC:".length();
		int macBegin = n;
		int macEnd = macBegin + 12;
		if(macEnd > stbInfo.length()){
			return result;
		}
		
		String ip = stbInfo.substring(ipBegin, n-"MAC:".length()).trim();
		String mac = stbInfo.substring(macBegin, macEnd).trim();
		if("".equals(ip) || "".equals(mac)){
			return result;
		}
		result = new StbInfo();
		result.ip = ip;
		result.mac = mac;
		return result;
	}
	
	public String getUserId() {
		return userId;
	}
	
	/**
	 * Wakes the box up if its address is not known yet, then logs in.
	 */
	class DiscoveryThread extends Thread {
		
		/** Set when the box answered the login. */
		volatile boolean found;
		
		private volatile boolean running = true;
		/** UDP socket for the STBINFO reply */
		DatagramSocket socket;
		
		void shutdown(){
			running = false;
			
			synchronized (this) {
				if(socket != null) {
					socket.close();
					socket = null;
				}
			}
		}
		@Override
		public void run() {
			// An address set through setIp or setResolvedIp skips the wake-up and goes straight to
			// the login.
			if(stbIp == null){
				if(!sendWakeup()){
					return;
				}
				
				synchronized (this) {
					// wait for STBINFO
					try {
						// The socket is opened inside the lock, so shutdown either sees it and
						// closes it or runs before it exists; the running test below covers the
						// second case.
						socket = new DatagramSocket(9014);
						socket.setSoTimeout(20000);
					} catch (IOException e) {
						e.printStackTrace();
						if(socket != null) {
							socket.close();
							socket = null;
						}
						return;
					}
				}
				
				if(!running) {
					synchronized (this) {
						// shutdown
						if(socket != null) {
							socket.close();
							socket = null;
						}
					}
					return;
				}
				String stbInfo = this.receiveInfo();
				// receiveInfo adds this prefix to every reply it returns, so only a failed receive
				// stops here.
				if(stbInfo == null || !stbInfo.startsWith("STBINFO:\n")){
					return;
				}
				
				StbInfo info = parseStbInfo(stbInfo);
				if(info == null){
					return;
				}
				
				// wake-up success
				setStbIp(info.ip);
				// setStbIp cleared the field if the parsed value is not IPv4 text, so the thread
				// ends with found still false.
				if(stbIp == null){
					return;
				}
			}
			
			// login
			LoginRequest loginRequest = new LoginRequest(StbLocator.this.nickname,StbLocator.this.userId,StbLocator.this.picUrl,StbLocator.this.localPath);
			loginRequest.setHost(stbIp);
			loginRequest.setPort(9013);
			loginRequest.setReadTimeout(10000);
			boolean success = SocketClient.sendRequest(loginRequest);
			// A positive count from the login reply shows the box is there; a shutdown during the
			// login also leaves found false.
			if(!success || loginRequest.getCount() <= 0 ||!running){
				this.found = false;
				return;
			}
			
			// wakeup and login success
			this.found = true;
			
		}
		
		/**
		 * Broadcasts SINGLEHANDCMD to port 9013.
		 * 
		 * @return true if the packet was sent
		 */
		private boolean sendWakeup() {
			boolean success = false;
			DatagramSocket udpSocket = null;
			Inet4Address localInetAddress = NetworkUtils.getLocalIpv4();
			if(localInetAddress == null) {
				return success;
			}	
			InetAddress targetInetAddress = NetworkUtils.getBroadcastAddress(localInetAddress);
			if(targetInetAddress == null){
				return success;
			}
			try {
				byte[] command = "SINGLEHANDCMD:".getBytes("gbk");
				
				udpSocket = new DatagramSocket();
				DatagramPacket reqPackage = new DatagramPacket(command, command.length, targetInetAddress, 9013);
				udpSocket.send(reqPackage);
				success = true;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if(udpSocket != null) {
					udpSocket.close();
				}
			}
			return success;
		}
		
		/**
		 * Receives one reply and prefixes it with "STBINFO:\n". The socket is
		 * closed afterwards.
		 * 
		 * @return the reply, or null if nothing could be read
		 */
		private String receiveInfo() {
			String info = null;
			StringBuilder buffer = new StringBuilder("STBINFO:\n");
			DatagramPacket respPackage = new DatagramPacket(new byte[1024], 1024);
			try {
				// A fresh packet buffer is already zero, and keeping it so means the unused tail
				// decodes to NUL characters that trim removes.
				Arrays.fill(respPackage.getData(), (byte) 0);
				
				DatagramSocket receiver = socket;
				if(receiver != null) {
					receiver.receive(respPackage);
					byte[] data = respPackage.getData();
					if(data != null){
						// The whole 1024-byte buffer is decoded with the default charset, not only
						// the received length.
						buffer.append(new String(data,0,data.length).trim());
					}
				} else {
					return info;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return info;
			} finally {
				// Closing here, under the same lock as shutdown, means each discovery reads at
				// most one reply.
				synchronized (this) {
					if(this.socket != null) {
						socket.close();
						socket = null;
					}
				}
			}
			info = buffer.toString();
			return info;
		}
	}
	
	/**
	 * Values read from an STBINFO reply.
	 */
	class StbInfo {
		
		String ip;
				
		String mac;
	}
	
	/**
	 * Repeats the login every three minutes until cancelled.
	 */
	class HeartbeatThread extends Thread {
		
		private volatile boolean running;
		
		@Override
		public void run() {
			this.running = true;
			while(running) {
				try {
					// Each round waits 180000 ms, three minutes, before logging in, so the first
					// heartbeat comes three minutes after discovery; cancel's interrupt ends this
					// wait at once.
					Thread.sleep(180000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
				LoginRequest loginRequest = new LoginRequest(StbLocator.this.nickname,StbLocator.this.userId,StbLocator.this.picUrl,StbLocator.this.localPath);
				// stbIp is read afresh each round, so a later setIp changes the target; the result
				// of the send is ignored and the loop keeps going.
				loginRequest.setHost(stbIp);
				loginRequest.setPort(9013);
				loginRequest.setReadTimeout(10000);
				SocketClient.sendRequest(loginRequest);
			}
		}
		
		void cancel() {
			this.running = false;
			this.interrupt();
		}
	}
}
