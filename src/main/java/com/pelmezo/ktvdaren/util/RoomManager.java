/*
 * Binds the phone to a KTV room in the background, one bind at a time. bindRoom cancels any
 * earlier bind and queues a new one on a single-thread executor. bind sets NetworkState.roomIp,
 * clears serverIp, runs a RoomRequestCommand through DataLoader and waits for it. The result goes
 * to the success or fail callback on the activity's UI thread. After release the executor is shut
 * down, so bindRoom must only be called on an instance from a later getInstance.
 */
package com.pelmezo.ktvdaren.util;

import android.app.Activity;
import android.app.Application;

import com.pelmezo.ktvdaren.command.Command;
import com.pelmezo.ktvdaren.command.DataLoader;
import com.pelmezo.ktvdaren.command.RoomRequestCommand;
import com.pelmezo.ktvdaren.net.NetworkState;
import com.pelmezo.ktvdarenlib.util.Logger2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Binds the phone to a KTV room whose address came from a scanned code. The room's box must list the
 * room: DataLoader finds the box and asks it for its rooms, and the bind succeeds when a room there
 * has the scanned address (DataLoader then stores the room's name in NetworkState.serverIp).
 */
public class RoomManager {
	private static final String TAG = "RoomManager";
	/** How long a bind may take before it counts as failed. */
	private static final long BIND_TIMEOUT_SECONDS = 30;

	private static RoomManager instance;

	private final Application application;
	/**
	 * With one thread, a new bind starts only after the cancelled one has returned.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private Future<?> pendingBind;

	private RoomManager(Application application) {
		this.application = application;
	}

	public static synchronized RoomManager getInstance(Application application) {
		if (instance == null) {
			instance = new RoomManager(application);
		}
		return instance;
	}

	/**
	 * Starts binding to the room at roomIp; onSuccess or onFail then runs on the activity's UI
	 * thread. A bind still running is cancelled first.
	 */
	public synchronized void bindRoom(final String roomIp, final Runnable onSuccess, final Runnable onFail,
			final Activity activity) {
		// cancel(true) interrupts the running bind, so its waiting get throws and neither callback
		// runs.
		if (pendingBind != null) {
			pendingBind.cancel(true);
		}
		pendingBind = executor.submit(new Runnable() {
			public void run() {
				boolean bound = bind(roomIp);
				Logger2.debug(TAG, "bind " + roomIp + (bound ? " succeeded" : " failed"));
				// Without this check, a bind cancelled by a newer bindRoom or by release could
				// still call a callback.
				if (!Thread.currentThread().isInterrupted() && activity != null) {
					activity.runOnUiThread(bound ? onSuccess : onFail);
				}
			}
		});
	}

	private boolean bind(String roomIp) {
		// Null or blank input fails at once, so onFail runs without any request being sent.
		if (roomIp == null || roomIp.trim().length() == 0) {
			return false;
		}
		NetworkState.roomIp = roomIp.trim();
		// Cleared first, so only a serverIp set during this request counts as success at the check
		// below.
		NetworkState.serverIp = null;
		Future<Command.Status> result = DataLoader.getInstance(application)
				.submitCommand(new RoomRequestCommand(null));
		try {
			// Waits at most 30 seconds. A timeout throws TimeoutException, which the catch below
			// treats as a failed bind.
			Command.Status status = result.get(BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS);
			return status == Command.Status.PROCESSED && NetworkState.serverIp != null;
		} catch (Exception e) {
			Logger2.debug(TAG, "bind " + roomIp + ": " + e);
			// Stops the command so a late answer after a timeout cannot still change NetworkState.
			result.cancel(true);
			if (e instanceof InterruptedException) {
				// Restores the interrupt flag that catching InterruptedException cleared, so run()
				// sees it and skips the callbacks.
				Thread.currentThread().interrupt();
			}
			return false;
		}
	}

	/** Cancels a bind still running and forgets this manager; the next getInstance makes a new one. */
	public void release() {
		synchronized (this) {
			if (pendingBind != null) {
				pendingBind.cancel(true);
				pendingBind = null;
			}
		}
		executor.shutdownNow();
		synchronized (RoomManager.class) {
			// Clears the singleton only if it still points here, so a newer instance is never
			// dropped.
			if (instance == this) {
				instance = null;
			}
		}
	}
}
