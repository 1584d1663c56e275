/*
 * Stand-in for the native library voicehub (the voice message engine), as a Robolectric shadow
 * registered in src/test/resources/robolectric.properties. It connects to nothing: it starts and
 * stops, takes the frames written to it and drops them, and a stream read from it is idle (no
 * frames).
 */
package standin.natives;

import com.pelmezo.ktvdaren.im.VoiceHub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = VoiceHub.class, isInAndroidSdk = false)
public class ShadowVoiceHub {

    @Implementation
    protected long nativeCreate() {
        return 1;
    }

    @Implementation
    protected boolean nativeInit(long jniData, int in, int out) {
        return true;
    }

    @Implementation
    protected boolean nativeRelease(long jniData) {
        return true;
    }

    @Implementation
    protected boolean nativeOpenForRead(long jniData, String file) {
        return true;
    }

    @Implementation
    protected boolean nativeOpenForWrite(long jniData, String file) {
        return true;
    }

    @Implementation
    protected boolean nativeClose(long jniData) {
        return true;
    }

    @Implementation
    protected int nativeRead(long jniData, short[] buf, int size) {
        return 0;
    }

    @Implementation
    protected int nativeWrite(long jniData, short[] buf, int size) {
        return size;
    }

    @Implementation
    protected boolean nativeFlush(long jniDate) {
        return true;
    }
}
