/*
 * Relays Intents handed in from any thread: enqueueIntent appends to a static queue, and a
 * background thread started in onStart polls dequeueIntent and calls sendBroadcast on each one in
 * arrival order. A second polling thread takes integer codes from a separate queue every 100 ms
 * and forwards each nonzero code to a Handler on the main looper. All queue access goes through
 * static synchronized methods, so both threads and callers share the class lock. onDestroy clears
 * the running flags, interrupts both threads and drops both queues.
 */
package com.pelmezo.ktvdaren.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;

import com.pelmezo.ktvdarenlib.util.Logger2;

import java.util.LinkedList;

/**
 * 从其他线程接收一个广播，并将广播发送出去
 */
public class BroadCastServer extends Service {

	static String logTag = "BroadCastServerLOG";
	
	class BroadcastThread extends Thread {
		boolean running = true;

		@Override
		public void run() {
			Logger2.log(logTag, "broadcastServer start runnable\n");
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			// The loop sleeps only when the queue is empty, so a backlog is sent back to back. An
			// interrupt from onDestroy cuts a sleep short, and the cleared running flag then ends
			// the loop on its next check.
			while (running) {
				Intent intentTemp = dequeueIntent();
				if (intentTemp != null) {
					sendBroadcast(intentTemp);
				}else{
					try {
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		}
	}

	class ReuseThread extends Thread {
		boolean running = true;
		int pendingMessage;

		@Override
		public void run() {
			Logger2.log(logTag, "broadcastServer ReuseMsgInfo runnable\n");
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			while (running) {
				pendingMessage = dequeueReuseMessage();
				// 0 is what dequeueReuseMessage returns for an empty queue, so a code of 0 is
				// never forwarded.
				if (pendingMessage != 0) {
					handler.sendEmptyMessage(pendingMessage);
				}
				try {
					sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Bound to the main looper, so messages posted from the reuse thread are handled on the main
	 * thread.
	 */
	public static Handler handler = new BroadcastMessageHandler(Looper
			.getMainLooper());
	private static BroadcastThread broadcastThread;
	private static ReuseThread reuseThread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		if (broadcastThread != null) {
			broadcastThread.running = false;
			broadcastThread.interrupt();
			if (intentQueue != null) {
				intentQueue = null;
			}
		}
		if (reuseThread != null) {
			reuseThread.running = false;
			reuseThread.interrupt();
			if (reuseQueue != null) {
				reuseQueue = null;
			}
		}
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Every start installs a fresh empty queue and a new thread; the static fields then point
		// at the newest threads.
		intentQueue = new LinkedList<Intent>();
		broadcastThread = new BroadcastThread();
		broadcastThread.setName("BroadCastServerMyThread");
		broadcastThread.start();
		reuseQueue = new LinkedList<Integer>();
		reuseThread = new ReuseThread();
		reuseThread.setName("BroadCastServerMyReuseThread");
		reuseThread.start();
		super.onStart(intent, startId);
	}

	private static LinkedList<Intent> intentQueue;
	private static LinkedList<Integer> reuseQueue;

	/**
	 * 在intentQueue的尾部加入一个intent
	 */
	public synchronized static void enqueueIntent(Intent i) {

		// The queue is created lazily so that enqueueing before onStart or after onDestroy still
		// works. onStart later replaces this queue with a new one.
		if (intentQueue == null) {
			intentQueue = new LinkedList<Intent>();
		}
		intentQueue.addLast(i);
	}

	/**
	 * 从intentQueue的头部取出一个intent，队列为空时返回null
	 */
	public synchronized static Intent dequeueIntent() {
		Intent i = null;
		if (intentQueue != null && !intentQueue.isEmpty()) {
			i = intentQueue.getFirst();
			intentQueue.removeFirst();
		}
		return i;
	}

	/**
	 * 从reuseQueue的头部取出一个消息，队列为空时返回0
	 */
	public synchronized static Integer dequeueReuseMessage() {
		Integer i = 0;
		if (reuseQueue != null && !reuseQueue.isEmpty()) {
			i = reuseQueue.getFirst();
			reuseQueue.removeFirst();
		}
		return i;
	}

}
