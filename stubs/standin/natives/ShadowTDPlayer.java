/*
 * Stand-in for the native library tdplayer (the live stream player), as a Robolectric shadow
 * registered in src/test/resources/robolectric.properties. It connects to nothing: a stream
 * prepares and starts, and stays idle, with no video, no position and no events.
 */
package standin.natives;

import android.view.Surface;

import com.pelmezo.ktvdaren.live.TDPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = TDPlayer.class, isInAndroidSdk = false)
public class ShadowTDPlayer {

    @Implementation
    protected long nativeInit() {
        return 1;
    }

    @Implementation
    protected long nativeGetPosition(long handler) {
        return 0;
    }

    @Implementation
    protected boolean nativePrepare(long handler, String filename, int format, int videoStreamIndex) {
        return true;
    }

    @Implementation
    protected boolean nativeStart(long handler) {
        return true;
    }

    @Implementation
    protected boolean nativeRelease(long handler) {
        return true;
    }

    @Implementation
    protected boolean nativeStop(long handler) {
        return true;
    }

    @Implementation
    protected boolean nativeSetMute(long handler, boolean mute) {
        return true;
    }

    @Implementation
    protected boolean nativeSetSurface(long handler, Surface surface) {
        return true;
    }

    @Implementation
    protected boolean nativeHasVideo(long handler) {
        return false;
    }

    @Implementation
    protected boolean nativeSetTranspose(long handler, int transpose) {
        return true;
    }
}
