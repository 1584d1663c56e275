/*
 * A single process-wide bridge is set up from a Config, started on the calling thread and stopped,
 * moving through the numbered codes in the state field. configure picks a locator, heartbeat and
 * callback adapter for the server type and builds the UDP receiver or HTTP dispatcher. startServer
 * then binds or discovers, starts those parts and reports the outcome. stop tears them down or
 * interrupts a start in progress, and reset clears everything back to idle. Listener callbacks are
 * posted through mainHandler so they run on the main looper, and the lock object guards the
 * hand-off between startServer's finally block and stop.
 */
package com.pelmezo.command;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelmezo.net.SocketClient;
import com.pelmezo.util.NetworkUtils;

import java.net.Inet4Address;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @brief 框架
 */
public class ServiceBridge {
	public static final String TAG = ServiceBridge.class.getSimpleName();

	public static final String ACTION_BOUND = ServiceBridge.class.getName() + ".bound";
	public static final String ACTION_UNBOUND = ServiceBridge.class.getName() + ".unbound";
	
	/**
	 * Shared singleton, created lazily under the class lock by getInstance.
	 */
	static ServiceBridge instance;
	/**
	 * @brief 获取ServiceBridge实例
	 */
	public static ServiceBridge getInstance(Context c) {
		// The first call creates the instance; every call with a non-null context replaces the
		// stored one, so the last caller's context wins, while null leaves it unchanged.
		synchronized(ServiceBridge.class) {
			if (instance == null)
				instance = new ServiceBridge();
			if (c != null)
				instance.context = c;
		}
		return instance;
	}
	
	/**
	 * onStatus follows a successful start, onError a failed one, and onStopped a stop that arrives
	 * during startup.
	 */
	public interface Listener {
		void onStatus(String status);
		void onError(String error);
		void onStopped();
	}
	
	/**
	 * Chooses the component set built in configure; HTTP_SERVER is the one type that builds no
	 * locator or heartbeat.
	 */
	public enum ServerType {
		STB_N_SERVER,    //机顶盒北向接口
		STB_STANDALONE,  //机顶盒单机接口
		HTTP_SERVER,    //http中介口
		TV_SERVER,  //电视厂商接口
	}
	
	/**
	 * Read once by configure; which fields matter depends on serverType, and a zero port or null
	 * address leaves the component's own value in place.
	 */
	public static class Config {
		public ServerType serverType;
		public int udpPort;
        public int receiverPort;
		public int port;
		//device - NServer -------------------------------------
		public String deviceId;
		public String deviceName;

		//user -------------------------------------------------
		public String userId;
		public String userDisplayName;
		public String userPicUrl;

		//stb - NServer ----------------------------------------
		public String roomId;

		//http ------------------------------------------------
		public String httpAppId;
		public String httpAppSecret;
		public String requestUrl;
		public String roomInfo;
		public String ssid;
		public String transIp;
		public String roomIp;

		/**
		 * For HTTP_SERVER, true skips creating the UDP receiver, so startServer also skips
		 * registering a local address with the binding.
		 */
		public boolean httpMode;

		/**
		 * When null, configure uses gbk for the receiver, heartbeat, sender and SocketClient.
		 */
		public String charset;

		public CommandListener commandListener;
	}
	
	private ServerType serverType;
	
	private UdpReceiver udpReceiver;
	
	private UdpSendClient udpSendClient;
	
	private RoomInfo httpBinding;
	
	private HttpDispatcher httpDispatcher;
	
	private DeviceLocator locator;
	private CallbackAdapter callbackAdapter;
	private HeartBeat heartBeat;
	private CommandListener commandListener;
	private Context context;
	
	/**
	 * Monitor for the stopping handshake: stop waits on it while state is 5, and startServer's
	 * finally or stop's final block notifies.
	 */
	private Object lock = new byte[0];
	// 0 idle, 1 configured, 2 preparing, 3 failed, 4 ready, 5 stopping, 6 stopped
	private volatile int state;
	
	/**
	 * Returns the raw state code; the field is volatile so threads polling it see changes without
	 * taking the lock.
	 */
	public int getState() {
		return state;
	}
	

	public ServerType getServerType() {
		return serverType;
	}
	
	/**
	 * Set to the thread running startServer so stop can interrupt it, and cleared when that start
	 * finishes.
	 */
	private Thread workerThread;


	public Context getContext() {
		return this.context;
	}
	

	private Listener listener;
	/**
	 * Every listener callback runs on the UI thread, whichever thread changed the state.
	 */
	Handler mainHandler = new Handler(Looper.getMainLooper());
	
	private AsyncTaskRunner taskRunner;

	/**
	 * Static, so it survives reset: the first successful start gets session id 1, the next 2, and
	 * so on.
	 */
	private static final AtomicInteger idCounter = new AtomicInteger(1);
	private int sessionId;
	
	/**
	 * From idle this does nothing; from configured or stopped it drops every component reference
	 * and the session id so configure can run again; any other state, such as ready, returns false
	 * and must be stopped first.
	 */
	public boolean reset() {
		if(state != 0){ 
			if(state == 6 || state == 1){
				locator = null;
				heartBeat = null;
				commandListener = null;
				udpReceiver = null;
				udpSendClient = null;
				httpDispatcher = null;
				heartBeat = null;
				callbackAdapter = null;
				this.sessionId = 0;
				this.httpBinding = null;
				this.state = 0;
			}else{
				Log.e(TAG, "illegal state ("+state+"->0)");
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Only an idle bridge accepts a config; a null config or any other state returns false without
	 * touching fields.
	 */
	public boolean configure(Config config) {
		if(config == null){
			return false;
		}else if(state == 0){
		}else{
			Log.e(TAG, "illegal state ("+state+"->1)");
			return false;
		}
		serverType = config.serverType;
		// All three charsets come from the same config value, so a null charset means gbk
		// everywhere.
		String httpCharset = config.charset == null ? "gbk" : config.charset;
		String charset = config.charset == null ? "gbk" : config.charset;
		String socketCharset = config.charset == null ? "gbk" : config.charset;
		// Switching on a null serverType throws NullPointerException, because an enum switch
		// dereferences the value.
		switch(serverType) {
		case STB_N_SERVER: {
			//STB北向接口
			locator = new DbsLocator();
			heartBeat = new HeartBeat(new HeartBeat.ForwardPingTask(httpCharset));
			callbackAdapter = new NServerAdapter();
		 }
			break;
		case STB_STANDALONE: {
			//STB单机接口
			locator = new StbLocator(config.userId, config.userDisplayName, config.userPicUrl, config.roomId);
			heartBeat = new HeartBeat(new HeartBeat.BumpTask(httpCharset));
			callbackAdapter = new RecordUploader(config.userId);
		}
			break;
		case HTTP_SERVER: {   
			//中介接口
			if(!validateConfig(config)){
				return false;
			}
			httpBinding = new RoomInfo(config.httpAppId, config.httpAppSecret, config.roomInfo, 
					config.requestUrl, config.userId, config.userDisplayName, config.userPicUrl, config.roomIp, config.ssid, config.transIp);
			callbackAdapter = new DefaultCallbackAdapter();
		}
			break;
		case TV_SERVER: {
			locator = new TvLocator();
			heartBeat = new HeartBeat(new HeartBeat.ViewerPingTask(httpCharset));
			callbackAdapter = new KtvReporter();
		}
			break;
		}
		if(serverType == ServerType.HTTP_SERVER) {  //中介服务器只接收不发送
			//筹划接收
            if(!config.httpMode)
                udpReceiver = new UdpReceiver(charset, true);
			httpDispatcher = new HttpDispatcher();
		} else {
			// The overrides go to the locator built in the switch; it is non-null here because
			// each non-HTTP case creates one.
			UdpReceiver rr = udpReceiver = new UdpReceiver(charset);
            if(config.receiverPort != 0)
                rr.setPort(config.receiverPort);
			if(config.transIp != null)
				locator.setIp(config.transIp);
			if(config.port != 0)
				locator.setSendPort(config.port);
			if(config.roomIp != null)
				locator.setResolvedIp(config.roomIp);
			if(config.udpPort != 0)
				locator.setRecvPort(config.udpPort);
			taskRunner = new AsyncTaskRunner();
			udpSendClient = new UdpSendClient(httpCharset);
		}
		
		// A static field, so this charset applies to every SocketClient in the process.
		SocketClient.charset = socketCharset;
		commandListener = config.commandListener;
		state = 1;
		return true;
		
	}
	
	private ServiceBridge() {
		
	}
	
	/**
	 * Checks the HTTP fields in a fixed order and logs only the first one that is null or empty;
	 * roomIp, ssid and transIp are not required.
	 */
	private boolean validateConfig(Config config){
		if(config.httpAppId == null || "".equals(config.httpAppId)) {
			Log.e(TAG, "err: missing appId");
			return false;
		} else if(config.httpAppSecret == null || "".equals(config.httpAppSecret)) {
			Log.e(TAG, "err: missing appSecret");
			return false;
		} else if(config.requestUrl == null || "".equals(config.requestUrl)) {
			Log.e(TAG, "err: missing requestUrl");
			return false;
		} else if(config.roomInfo == null || "".equals(config.roomInfo)) {
			Log.e(TAG, "err: missing roomInfo");
			return false;
		} else if(config.userId == null || "".equals(config.userId)) {
			Log.e(TAG, "err: missing userId");
			return false;
		} else if(config.userDisplayName == null || "".equals(config.userDisplayName)) {
			Log.e(TAG, "err: missing userDisplayName");
			return false;
		} else {
			return true;
		}
	}

  /**
   * 启动框架。
   */
	public boolean startServer() {
		// Runs synchronously on the caller's thread and can block on network work; only a
		// configured bridge may start.
		if(state != 1){
			Log.e(TAG, "illegal state ("+state+"->2)");
			return false;
		}else {
			state = 2;
		}
		workerThread = Thread.currentThread();
		boolean success = false;
		String msg = null;
		// Early returns only set msg; the finally block settles the final state and chooses which
		// callback to post.
		try {
			if(serverType == ServerType.HTTP_SERVER) {
				String dist = "";
				dist += "type = HTTP\r\n";
				RoomInfo hb = httpBinding;
				if(hb == null) {
					msg = "httpbinding.bind failed";
					return false;
				}
				boolean bound;
				try {
					bound = hb.fetchRoomInfo();
				} catch(Exception e) {
					msg = "httpbinding.bind failed:" + e.getMessage();
					return false;
				}
				if(!bound) {
					msg = "httpbinding.bind failed";
					return false;
				} else {
					dist += "httpbinding OK\r\n";
				}
				// Re-checked after each blocking step: if stop has set state 5 meanwhile, startup
				// gives up and the finally block completes the stop.
				if(state != 2) {
					msg = "status != preparing, l281";
					return false;
				}
				UdpReceiver rr = udpReceiver;
				// without a receiver the binding is not initialised with a local address
				if(rr != null) {
					if(!rr.start()) {
						msg = "udpReceiver start failed";
						return false;
					} else {
						dist += "udpReceiver start OK\r\n";
					}
					if(state != 2) {
						msg = "status != preparing, l294";
						rr.stop();
						return false;
					}
					// The device's IPv4 address and the receiver's actual port are registered with
					// the binding; a failure here stops the receiver that was already started.
					Inet4Address ipv4 = NetworkUtils.getLocalIpv4();
					if(ipv4 == null) {
						msg = "get my ip address failed";
						rr.stop();
						return false;
					} else {
						dist += "get my ip OK, ip = " + ipv4 + "\r\n";
					}
					if(!hb.initSdk(ipv4.getHostAddress(), rr.getPort())) {
						msg = "httpbinding.init failed, address = " + ipv4.getHostAddress() + ", port = " + rr.getPort();
						rr.stop();
						return false;
					} else {
						dist += "httpBinding.init OK, local port = " + rr.getPort() + "\r\n";
					}
				}
				// On success the accumulated step lines, such as binding OK, receiver OK, ip and
				// port, become the status message.
				msg = dist;
			} else {
				String dist = "";
				dist += "type != Http\r\n";
				DeviceLocator rr = locator;
				// Order is discovery, heartbeat, then receiver, and the heartbeat is stopped if a
				// later step fails; these returns leave msg null, so onError receives null.
				if(rr == null || !rr.discover()) {
					return false;
				}
				if(state != 2) {
					return false;
				}
				HeartBeat cc = heartBeat;
				if(cc == null) {
					return false;
				} else {
					cc.start();
				}
				if(state != 2) {
					cc.stop();
					return false;
				}
				UdpReceiver rc = udpReceiver;
				if(rc == null || !rc.start()) {
					cc.stop();
					return false;
				}
				msg = dist;
			}
			success = true;
			return true;
		} catch(Exception e) {
			e.printStackTrace();
			msg = e.getMessage();
			return false;
		} finally {
			// From 2 the start ends ready (4, with a new session id) or failed (3); from 5, set by
			// stop during startup, it moves to 6 and wakes the waiting stop thread.
			synchronized(lock){
				if(state == 2) {
					if(success) {
						sessionId = idCounter.getAndIncrement();
						state = 4;
						notifyStatus(msg);
					} else {
						state = 3;
						notifyError(msg);
					}
				} else if(state == 5) {
					state = 6;
					lock.notifyAll();
					notifyStopped();
				}	
			}
			workerThread = null;
		}
	}
	
	/**
	 * Each notify method reads the listener at call time and posts nothing when none is set.
	 */
	private void notifyError(String s) {
		Listener l = getListener();
		if(l != null) {
			mainHandler.post(new ErrorNotifier(this, l, s));
		}
	}
	private void notifyStopped() {
		Listener l = getListener();
		if(l != null) {
			mainHandler.post(new ReadyNotifier(this, l));
		}
	}
	private void notifyStatus(String s) {
		Listener l = getListener();
		if(l != null) {
			mainHandler.post(new StatusNotifier(this, l, s));
		}
	}
	
	/**
	 * Idle only logs and stopped returns unchanged; configured or failed switch straight to 6,
	 * preparing interrupts startServer and waits for it, ready tears components down, and an
	 * in-flight stop is waited for first.
	 */
	public void stop() {
		if(state == 0) {
			Log.w(TAG, "illegal state ("+state+"->6)");
			return;
		}
		else if(state == 6) {
			//Don't Check
		}
		else {
			// Another thread is already stopping; interrupts are only printed and the wait resumes
			// until that thread sets 6.
			if(state == 5) {
				synchronized(lock) {
					while(state == 5) {
						try {
							lock.wait();
						}catch(InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
			if(state == 1 || state == 3) {
				state = 6;
				return;
			}
			// Setting 5 plus the interrupt makes startServer's next check fail, and its finally
			// sets 6 and notifies, ending this wait; with no recorded worker thread the state
			// falls through to the final block.
			if(state == 2) {
				Thread t = workerThread;
				if(t != null) {
					synchronized(lock) {
						if(state == 2) {
							state = 5;
							t.interrupt();
							while(state == 5) {
								try {
									lock.wait();
								}catch(InterruptedException e) {
									e.printStackTrace();
								}
							}
							state = 6;
							return;
						}
					}
				}
			}
			// State 5 during teardown makes concurrent stop calls wait; HTTP stops the receiver
			// and unbinds, while other types stop every part they built and reset the locator.
			if(state == 4) {
				state = 5;
				if(serverType == ServerType.HTTP_SERVER) {
					UdpReceiver rr = udpReceiver;
					if(rr != null) {
						rr.stop();
					}
					RoomInfo hb = httpBinding;
					if(hb != null) {
						hb.unbind();
					}
				} else {
					HeartBeat cc = heartBeat;
					if(cc != null) {
						cc.stop();
					}
					UdpReceiver rr = udpReceiver;
					if(rr != null) {
						rr.stop();
					}
					UdpSendClient uc = udpSendClient;
					if(uc != null) {
						uc.stop();
					}
					AsyncTaskRunner ad = taskRunner;
					if(ad != null) {
						ad.stop();
					}
					HttpDispatcher cr = httpDispatcher;
					if(cr != null) {
						cr.stop();
					}
					DeviceLocator tr = locator;
					if(tr != null) {
						tr.reset();
					}
				}
			}	
			// Publishes stopped and wakes any stop calls waiting in the loops above.
			synchronized(lock) { 
				state = 6;
				lock.notifyAll();
			}
		}
	}
	
	/**
	 * Package-level accessors; these return null before configure and after reset, and HTTP_SERVER
	 * never builds a locator or send client.
	 */
	DeviceLocator getLocator(){
		return locator;
	}
	public CommandListener getCommandListener(){
		return commandListener;
	}
	UdpSendClient getUdpSendClient() {
		return udpSendClient;
	}
	public HttpDispatcher getHttpDispatcher() {
		return httpDispatcher;
	}
	public Listener getListener() {
		return listener;
	}
	public void setListener(Listener listener) {
		this.listener = listener;
	}
	public RoomInfo getHttpBinding() {
		return httpBinding;
	}
	public CallbackAdapter getCallbackAdapter() {
		return callbackAdapter;
	}
	
	/**
	 * Stays 0 until the first successful start after configure, and returns to 0 on reset.
	 */
	public int getSessionId() {
		return sessionId;
	}
}
