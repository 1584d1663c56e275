/*
 * Wraps a native player whose handle comes from nativeInit in the constructor, which throws if it
 * is 0. A caller prepares a file, attaches a Surface, optionally sets mute or a transpose mode,
 * then starts, stops and releases. When invokeCallback receives EVENT_BEFORE_RELEASED it clears
 * the handle under the object lock; after that the guarded methods skip native code, and other
 * events are passed with this player to registered EventCallback listeners.
 */
package com.pelmezo.ktvdaren.live;

import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

public class TDPlayer {
	static {
		System.loadLibrary("lame");
		System.loadLibrary("tdcrypto");
		System.loadLibrary("sox");
		System.loadLibrary("JniUtils");
		System.loadLibrary("ffmpeg");
		System.loadLibrary("tdplayer");
	}

	/**
	 * <pre>
	 * rotate 90 clockwise:    transpose=1
	 * rotate 90 counterclockwise:     transpose=2
	 * rotate 90 clockwise and flip vertically:        transpose=3
	 * </pre>
	 * */
	public static final int TRANSPOSE_NONE = -1;
	/**
	 * Values handed unchanged to nativeSetTranspose; TRANSPOSE_NONE is -1, outside the 0 to 3
	 * range.
	 */
	public static final int TRANSPOSE_COUNTERCLOCKWISE_VFLIP = 0;
	public static final int TRANSPOSE_CLOCKWISE = 1;
	public static final int TRANSPOSE_COUNTERCLOCKWISE = 2;
	public static final int TRANSPOSE_CLOCKWISE_VFLIP = 3;

	/**
	 * Event codes 0, 1, 2 and 4 are defined; only EVENT_BEFORE_RELEASED is consumed by
	 * invokeCallback itself.
	 */
	public static final int EVENT_BEFORE_RELEASED = 0;

	public static final int EVENT_RELEASED = 1;

	/**
	 * Buffer is underflowing
	 * */
	public static final int EVENT_BUFFERING = 2;

	/**
	 * New segment of buffer is ready
	 * */
	public static final int EVENT_RESUMED_FROM_BUFFERING = 4;

	public static interface EventCallback {
		public void onEvent(TDPlayer player, int eventId);
	}

	private List<EventCallback> mCallbacks;

	/**
	 * Removing first keeps each callback in the list at most once.
	 */
	public void registerCallback(EventCallback cb) {
		unregisterCallback(cb);
		if (mCallbacks == null) {
			mCallbacks = new ArrayList<EventCallback>();
		}

		mCallbacks.add(cb);
	}

	public void unregisterCallback(EventCallback cb) {
		if (mCallbacks != null) {
			mCallbacks.remove(cb);
		}
	}

	private void invokeCallback(int what) {
		synchronized (this) {
			// Zeroing inside the lock means a guarded call either completes before the clear or
			// sees 0 afterwards.
			if (what == EVENT_BEFORE_RELEASED) {
				mJniData = 0;
				return;
			}
		}
		if (mCallbacks != null) {
			for (EventCallback cb : mCallbacks) {
				cb.onEvent(this, what);
			}
		}
	}

	private native long nativeInit();

	private native long nativeGetPosition(long handler);

	private native boolean nativePrepare(long handler, String filename,
			int format, int videoStreamIndex);

	private native boolean nativeStart(long handler);

	private native boolean nativeRelease(long handler);

	private native boolean nativeStop(long handler);

	private native boolean nativeSetMute(long handler, boolean mute);

	private native boolean nativeSetSurface(long handler, Surface surface);

	private native boolean nativeHasVideo(long handler);

	private native boolean nativeSetTranspose(long handler, int transpose);

	private long mJniData = 0;
	private String mFileName;

	public TDPlayer() throws Exception {
		mJniData = nativeInit();
		if (mJniData == 0) {
			throw new Exception();
		}
	}

	public boolean prepare(String filename, int format, int videoStreamIndex) {
		// The name is kept even if native preparation fails, so getFileName reflects the last
		// attempt.
		mFileName = filename;
		return nativePrepare(mJniData, filename, format, videoStreamIndex);
	}

	public String getFileName() {
		return mFileName;
	}

	/**
	 * 
	 * @return true if success, or else false
	 */
	public boolean start() {
		synchronized (this) {
			// start reports false after the handle is cleared, while stop and release report true,
			// treating an already-released player as stopped.
			return mJniData == 0 ? false : nativeStart(mJniData);
		}
	}

	public boolean stop() {
		synchronized (this) {
			return mJniData == 0 ? true : nativeStop(mJniData);
		}
	}

	/**
	 * 
	 * @return true if success, or else false
	 */
	public boolean release() {
		synchronized (this) {
			return mJniData == 0 ? true : nativeRelease(mJniData);
		}
	}

	public long getPosition() {
		long position = 0;
		synchronized (this) {
			if (mJniData != 0) {
				position = nativeGetPosition(mJniData);
			}
		}

		return position;
	}

	public boolean setMute(boolean mute) {
		synchronized (this) {
			if (mJniData == 0) {
				return false;
			}

			return nativeSetMute(mJniData, mute);
		}
	}

	private Surface mSurface;

	public boolean setSurface(Surface surface) {
		synchronized (this) {
			if (mJniData == 0) {
				return false;
			}

			// Stored only while the handle is nonzero, whatever the native result, so getSurface
			// returns the last surface passed in that state.
			mSurface = surface;
			return nativeSetSurface(mJniData, surface);
		}
	}

	public Surface getSurface() {
		return mSurface;
	}

	public boolean hasVideo() {
		synchronized (this) {
			if (mJniData == 0) {
				return false;
			}

			return nativeHasVideo(mJniData);
		}
	}

	public boolean setTranspose(int transpose) {
		synchronized (this) {
			if (mJniData == 0) {
				return false;
			}

			return nativeSetTranspose(mJniData, transpose);
		}
	}
}
