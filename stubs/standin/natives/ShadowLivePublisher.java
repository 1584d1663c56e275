/*
 * Stand-in for the native library livepublisher (the live stream sender), as a Robolectric
 * shadow registered in src/test/resources/robolectric.properties. It connects to nothing: it
 * takes its parameters, starts and stops, and drops the frames fed to it; it has sent nothing
 * (position and duration 0) and sends no events.
 */
package standin.natives;

import com.pelmezo.ktvdaren.live.LivePublisher;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = LivePublisher.class, isInAndroidSdk = false)
public class ShadowLivePublisher {

    @Implementation
    protected long nativeInit() {
        return 1;
    }

    @Implementation
    protected long nativeGetPosition(long liveHandler) {
        return 0;
    }

    @Implementation
    protected boolean nativeSetParams(long liveHandler, String url, int port, String roomId, boolean display,
            int frameRate, int frameWidth, int frameHeight, int frameSize) {
        return true;
    }

    @Implementation
    protected boolean nativePrepare(long liveHandler, long totalRecorded) {
        return true;
    }

    @Implementation
    protected boolean nativeSetMicVol(long liveHandler, float vol) {
        return true;
    }

    @Implementation
    protected boolean nativeSetAccompanyVol(long liveHandler, float vol) {
        return true;
    }

    @Implementation
    protected boolean nativeSetPlayMix(long liveHandler, boolean playMixed) {
        return true;
    }

    @Implementation
    protected boolean nativeFeedFrame(long liveHandler, byte[] yuvframe) {
        return true;
    }

    @Implementation
    protected boolean nativeFeedEncodedFrame(long liveHandler, byte[] encodedFrame, int frameSize, long timestamp) {
        return true;
    }

    @Implementation
    protected boolean nativeSetAvcdcr(long liveHandler, byte[] yuvframe, int frameSize) {
        return true;
    }

    @Implementation
    protected boolean nativeStart(long liveHandler) {
        return true;
    }

    @Implementation
    protected boolean nativeStop(long liveHandler) {
        return true;
    }

    @Implementation
    protected boolean nativeRelease(long liveHandler) {
        return true;
    }

    @Implementation
    protected long nativeGetDuration(long liveHandler) {
        return 0;
    }
}
