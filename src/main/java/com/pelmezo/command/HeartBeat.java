/*
 * Runs a repeating heartbeat on a dedicated background HandlerThread. start() starts the thread,
 * binds a HeartBeatHandler to its looper and posts message 1, which calls the task's ping and
 * posts itself again every 3000 ms. stop() clears pending messages, posts message 2 so the task
 * sends its final message and the looper quits, then blocks until the handler sets done. The three
 * task classes build a report from the local IPv4 address with CommandBuilder and send it over UDP
 * to the receive port of the ServiceBridge locator; ping caches the first report it builds, while
 * sendFinal builds a new one on each call. start must not be called after stop, since stop nulls
 * the thread.
 */
package com.pelmezo.command;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.pelmezo.sdk.model.ReportMessage;
import com.pelmezo.net.UdpSender;
import com.pelmezo.util.Logger2;
import com.pelmezo.util.NetworkUtils;

import java.net.InetAddress;

/**
 * Keeps the "heart" beating. Runs in a seperate thread.
 */
class HeartBeat {

	private static final String TAG = HeartBeat.class.getSimpleName();

	/**
	 * A HandlerThread can be started only once, so one HeartBeat instance supports a single
	 * start/stop cycle.
	 */
	private HandlerThread thread = new HandlerThread("OpenKtvHeartBeatThread",
			Process.THREAD_PRIORITY_BACKGROUND);
	private HeartBeatTask task;

	private HeartBeatHandler handler;

	HeartBeat(HeartBeatTask keepAlive) {
		this.task = keepAlive;
	}

	public void start() {
		thread.start();
		// getLooper blocks until the new thread has prepared its looper, so every ping and
		// sendFinal runs on the heartbeat thread and never on the caller's thread.
		handler = new HeartBeatHandler(thread.getLooper(), task);
		// The first ping runs at once; each later one is posted by the handler after the previous
		// ping returns.
		handler.sendEmptyMessage(1);
	}

	public void stop() {
		if (handler != null) {
			// A ping that is running at this moment may still post message 1 again, but that one
			// is due 3000 ms later, so message 2 runs first and quitting the looper drops it.
			handler.removeCallbacksAndMessages(null);
			handler.sendEmptyMessage(2);
			// Waits on the handler's own monitor, which is the one handleMessage notifies; the
			// done loop covers a notify that arrives before wait and any spurious wakeup.
			synchronized (handler) {
				while (!handler.done) {
					try {
						handler.wait();
					} catch (InterruptedException ex) {
						// An interrupt is only logged and the loop keeps waiting, so stop returns
						// only after sendFinal has finished on the heartbeat thread.
						ex.printStackTrace();
					}
				}
			}
			handler = null;
		}
		thread = null;
		task = null;
	}

	static class HeartBeatHandler extends Handler {

		/**
		 * Written under the handler's monitor in handleMessage and read under the same monitor in
		 * stop.
		 */
		public boolean done;
		private HeartBeatTask task;

		public HeartBeatHandler(Looper looper, HeartBeatTask keepAlive) {
			super(looper);
			task = keepAlive;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				task.ping();
				// The delay is counted from the end of ping, so the real period is 3000 ms plus
				// the time the ping takes.
				sendEmptyMessageDelayed(1, 3000);
				break;
			case 2:
				task.sendFinal();
				// Quitting discards any queued messages and lets the thread end once this call
				// returns.
				getLooper().quit();
				synchronized (this) {
					done = true;
					notifyAll();
				}
				break;
			}
		}
	}

	/**
	 * ping is called on every beat; sendFinal is called once, on the heartbeat thread, as that
	 * thread shuts down.
	 */
	public abstract static class HeartBeatTask {
		public abstract void ping();

		public abstract void sendFinal();

	}

	public static class BumpTask extends HeartBeatTask {

		private String charset;
		/**
		 * Built on the first ping that finds a local IPv4 address, then reused unchanged, so a
		 * later change of the local address does not reach the report.
		 */
		private String message;

		public BumpTask(String charset) {
			this.charset = charset;
		}

		@Override
		public void ping() {
			DeviceLocator deviceLocator = ServiceBridge.getInstance((Context) null)
					.getLocator();
			if (deviceLocator != null) {

				if (message == null) {
					InetAddress ia = NetworkUtils.getLocalIpv4();
					// With no local IPv4 address this beat sends nothing, and message stays null,
					// so the next beat tries again.
					if (ia == null) {
						return;
					}
					byte[] data = ia.getAddress();
					message = CommandBuilder.formatDeviceIp(NetworkUtils.bytesToIntLe(data),
							NetworkUtils.sumBytes(data), null);
				}

				// Target IP and port are read from the locator on every beat, so a changed target
				// is picked up even though the cached report stays the same.
				String ip = deviceLocator.getIp();
				int recvPort = deviceLocator.getRecvPort();

				Logger2.logInfo(TAG, "HeartBeat! Bump! Bump!");

				UdpSender
						.send(new ReportMessage(ip, recvPort, message), charset);

			}
		}

		@Override
		public void sendFinal() {
			DeviceLocator deviceLocator = ServiceBridge.getInstance((Context) null)
					.getLocator();
			if (deviceLocator != null) {
				InetAddress ia = NetworkUtils.getLocalIpv4();
				if (ia == null) {
					return;
				}
				byte[] data = ia.getAddress();
				String message = CommandBuilder.formatDeviceIpAck(NetworkUtils.bytesToIntLe(data),
						NetworkUtils.sumBytes(data), null);

				String ip = deviceLocator.getIp();
				int recvPort = deviceLocator.getRecvPort();

				UdpSender
						.send(new ReportMessage(ip, recvPort, message), charset);

				// This cast assumes the locator is a StbLocator and throws ClassCastException
				// for any other locator.
				String userId = ((StbLocator) deviceLocator).getUserId();

				// The user id goes out as a second datagram to the same target, and only when the
				// locator reports one.
				if (userId != null) {
					message = CommandBuilder.formatUserId(userId);
					UdpSender.send(
							new ReportMessage(ip, recvPort, message), charset);
				}
			}
		}

	}

	/**
	 * Unlike BumpTask, this sends to the resolved IP and embeds the locator IP in the message.
	 * It skips the send while that IP is null.
	 */
	public static class ViewerPingTask extends HeartBeatTask {

		private String charset;
		private String message;

		public ViewerPingTask(String charset) {
			this.charset = charset;
		}

		@Override
		public void ping() {
			DeviceLocator deviceLocator = ServiceBridge.getInstance(
					(Context) null).getLocator();
			if (deviceLocator != null) {

				// The report embeds both the local address and the locator IP; if either is null
				// this beat sends nothing and the next beat builds it again.
				if (message == null) {
					InetAddress ia = NetworkUtils.getLocalIpv4();
					if (ia == null) {
						return;
					}
					byte[] data = ia.getAddress();
					int bli = NetworkUtils.bytesToIntLe(data);
					int sb = NetworkUtils.sumBytes(data);
					String ip = deviceLocator.getIp();
					if (ip == null) {
						return;
					}
					message = CommandBuilder.formatDeviceIp(bli, sb, ip);
				}

				String nicIp = deviceLocator.getResolvedIp();
				int recvPort = deviceLocator.getRecvPort();

				UdpSender.send(
						new ReportMessage(nicIp, recvPort,
								message), charset);
			}
		}

		@Override
		public void sendFinal() {
			DeviceLocator deviceLocator = ServiceBridge.getInstance(
					(Context) null).getLocator();
			if (deviceLocator != null) {
				InetAddress ia = NetworkUtils.getLocalIpv4();
				if (ia == null) {
					return;
				}
				byte[] data = ia.getAddress();
				int bli = NetworkUtils.bytesToIntLe(data);
				int sb = NetworkUtils.sumBytes(data);
				String ip = deviceLocator.getIp();
				if (ip == null) {
					return;
				}
				String command = CommandBuilder.formatDeviceIpAck(bli, sb, ip);

				String nicIp = deviceLocator.getResolvedIp();
				int recvPort = deviceLocator.getRecvPort();

				UdpSender.send(
						new ReportMessage(nicIp, recvPort, command), charset);
			}

		}
	}

	/**
	 * Sends the same ping and final reports as ViewerPingTask: the report embeds the locator IP
	 * and goes to the resolved IP at the receive port.
	 */
	public static class ForwardPingTask extends HeartBeatTask {

		private String charset;
		private String message;

		public ForwardPingTask(String charset) {
			this.charset = charset;
		}

		@Override
		public void ping() {
			DeviceLocator deviceLocator = ServiceBridge.getInstance(
					(Context) null).getLocator();
			if (deviceLocator != null) {

				if (message == null) {
					InetAddress ia = NetworkUtils.getLocalIpv4();
					if (ia == null) {
						return;
					}
					byte[] data = ia.getAddress();
					int bli = NetworkUtils.bytesToIntLe(data);
					int sb = NetworkUtils.sumBytes(data);
					String ip = deviceLocator.getIp();
					if (ip == null) {
						return;
					}
					message = CommandBuilder.formatDeviceIp(bli, sb, ip);
				}

				String nicIp = deviceLocator.getResolvedIp();
				int recvPort = deviceLocator.getRecvPort();

				UdpSender.send(
						new ReportMessage(nicIp, recvPort, message), charset);
			}
		}

		@Override
		public void sendFinal() {
			DeviceLocator deviceLocator = ServiceBridge.getInstance(
					(Context) null).getLocator();
			if (deviceLocator != null) {
				InetAddress ia = NetworkUtils.getLocalIpv4();
				if (ia == null) {
					return;
				}
				byte[] data = ia.getAddress();
				int bli = NetworkUtils.bytesToIntLe(data);
				int sb = NetworkUtils.sumBytes(data);
				String ip = deviceLocator.getIp();
				if (ip == null) {
					return;
				}
				String command = CommandBuilder.formatDeviceIpAck(bli, sb, ip);

				String nicIp = deviceLocator.getResolvedIp();
				int recvPort = deviceLocator.getRecvPort();

				UdpSender.send(
						new ReportMessage(nicIp, recvPort, command), charset);
			}

		}
	}
}
