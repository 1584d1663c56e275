/*
 * Wraps a native live-publishing session whose handle is a long created by nativeInit when the
 * object is constructed; each public method forwards to a native call with that handle. Callers
 * configure with setParams, then prepare and start, feed raw or encoded frames, and finish with
 * stop and release. When invokeCallback gets EVENT_BEFORE_RELEASED it clears the handle under the
 * object lock, after which the guarded methods return false or 0 instead of calling native code.
 * Other events go out to registered StatusCallback listeners.
 */
package com.pelmezo.ktvdaren.live;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LivePublisher {

    public static interface StatusCallback {
        public void onEvent(int eventId);
    }

    /**
     * Event codes passed to invokeCallback; only EVENT_BEFORE_RELEASED is handled in this class,
     * the others are forwarded to listeners.
     */
    public static final int EVENT_BEFORE_RELEASED = 0;
    public static final int EVENT_RELEASED = 1;
    public static final int EVENT_SEND_ERR = 2;
    public static final int EVENT_SEND_RECOVER = 3;

    static {
        System.loadLibrary("lame");
        System.loadLibrary("tdcrypto");
        System.loadLibrary("sox");
        System.loadLibrary("JniUtils");
        System.loadLibrary("ffmpeg");
        System.loadLibrary("livepublisher");
    }

    private List<StatusCallback> mCallbacks;

    /**
     * Field initializers run before the constructor body, so the constructor can test this; 0
     * means native initialization failed.
     */
    private long mJniData = nativeInit();
    /**
     * Set only by stop(), so isExplicitlyStopped reports whether stop was ever called on this
     * instance.
     */
    private boolean mExplicitlyStopped;

    public final static String TAG = LivePublisher.class.getSimpleName();

    /**
     * Removing cb before adding it means a callback registered twice is listed once and notified
     * once per event.
     */
    public void registerCallback(StatusCallback cb) {
        unregisterCallback(cb);
        if (mCallbacks == null) {
            mCallbacks = new ArrayList<LivePublisher.StatusCallback>();
        }

        mCallbacks.add(cb);
    }

    public void unregisterCallback(StatusCallback cb) {
        if (mCallbacks != null) {
            mCallbacks.remove(cb);
        }
    }

    /**
     * The handle is zeroed inside the same lock the guarded methods hold, so such a method either
     * finishes its native call first or sees 0 afterwards; listeners are called outside the lock.
     */
    private void invokeCallback(int what) {
        synchronized (this) {
            if (what == EVENT_BEFORE_RELEASED) {
                Log.d(TAG, "mJniData = 0");
                mJniData = 0;
                return;
            }
        }
        if (mCallbacks != null) {
            for (StatusCallback cb : mCallbacks) {
                cb.onEvent(what);
            }
        }
    }

    public LivePublisher() throws Exception {
        if (mJniData == 0) {
            throw new Exception("native init failed");
        }
    }

    public boolean setParams(String url, int port, String roomId,
            boolean display, int frameRate, int frameWidth, int frameHeight,
            int frameSize) {
        return nativeSetParams(mJniData, url, port, roomId, display, frameRate,
                frameWidth, frameHeight, frameSize);
    }

    public boolean prepare(long totalRecorded) {
        return nativePrepare(mJniData, totalRecorded);
    }

    public boolean start() {
        return nativeStart(mJniData);
    }

    public boolean stop() {
        mExplicitlyStopped = true;
        return nativeStop(mJniData);
    }

    public boolean isExplicitlyStopped() {
        return mExplicitlyStopped;
    }

    /**
     * Returns true without native work once the handle has been cleared, so a release after
     * EVENT_BEFORE_RELEASED succeeds trivially.
     */
    public boolean release() {
        synchronized (this) {
            return mJniData == 0 ? true : nativeRelease(mJniData);
        }
    }

    /**
     * Yields 0 once the handle has been cleared, as getDuration does.
     */
    public long getPosition() {
        long position = 0;
        synchronized (this) {
            if (mJniData != 0) {
                position = nativeGetPosition(mJniData);
            }
        }

        return position;
    }

    public long getDuration() {
        long duration = 0;
        synchronized (this) {
            if (mJniData != 0) {
                duration = nativeGetDuration(mJniData);
            }
        }

        return duration;
    }

    /**
     * Each setter and feeder from here on returns false once the handle is 0 rather than calling
     * native code.
     */
    public boolean setMicVol(float vol) {
        synchronized (this) {
            if (mJniData == 0) {
                return false;
            }

            return nativeSetMicVol(mJniData, vol);
        }
    }

    public boolean setAccompanyVol(float vol) {
        synchronized (this) {
            if (mJniData == 0) {
                return false;
            }

            return nativeSetAccompanyVol(mJniData, vol);
        }
    }

    public boolean setPlayMixed(boolean playMixed) {
        synchronized (this) {
            if (mJniData == 0) {
                return false;
            }

            return nativeSetPlayMix(mJniData, playMixed);
        }
    }

    public boolean feedFrame(byte[] frame) {
        synchronized (this) {
            if (mJniData == 0) {
                return false;
            }

            return nativeFeedFrame(mJniData, frame);
        }
    }

    public boolean feedEncodedFrame(byte[] frame, int length, long timestamp) {
        synchronized (this) {
            if (mJniData == 0) {
                return false;
            }

            return nativeFeedEncodedFrame(mJniData, frame, length, timestamp);
        }
    }

    public boolean setAvcdcr(byte[] avc, int size) {
        synchronized (this) {
            if (mJniData == 0) {
                return false;
            }

            return nativeSetAvcdcr(mJniData, avc, size);
        }
    }

    private native long nativeInit();

    private native long nativeGetPosition(long liveHandler);

    private native boolean nativeSetParams(long liveHandler, String url,
            int port, String roomId, boolean display, int frameRate,
            int frameWidth, int frameHeight, int frameSize);

    private native boolean nativePrepare(long liveHandler, long totalRecorded);

    private native boolean nativeSetMicVol(long liveHandler, float vol);

    private native boolean nativeSetAccompanyVol(long liveHandler, float vol);

    private native boolean nativeSetPlayMix(long liveHandler, boolean playMixed);

    private native boolean nativeFeedFrame(long liveHandler, byte[] yuvframe);

    private native boolean nativeFeedEncodedFrame(long liveHandler,
            byte[] encodedFrame, int frameSize, long timestamp);

    private native boolean nativeSetAvcdcr(long liveHandler, byte[] yuvframe,
            int frameSize);

    private native boolean nativeStart(long liveHandler);

    private native boolean nativeStop(long liveHandler);

    private native boolean nativeRelease(long liveHandler);

    private native long nativeGetDuration(long liveHandler);

}
