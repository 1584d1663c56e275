/*
 * Stand-in for the native library TDRawPlayer (plays a take back from its raw files), as a
 * Robolectric shadow registered in src/test/resources/robolectric.properties. It reads the
 * take's _a.raw and _r.raw files, reports their duration, and gives their mix (Natives.Take: the
 * volumes and the voice's delay as set) frame by frame in real time from the sought position. No
 * effects (reverb, EQ, chorus) are applied.
 */
package standin.natives;

import com.pelmezo.ktvdaren.recording.TDRawPlayer;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = TDRawPlayer.class, isInAndroidSdk = false)
public class ShadowTDRawPlayer {
    @RealObject
    private TDRawPlayer real;
    private Natives.Take take;
    private int rate;
    private Natives.Clock clock;
    private long pos;

    @Implementation
    protected int nativeSetup() {
        return 0;
    }

    @Implementation
    protected int nativeSetSource(String accompany_raw, String record_raw) {
        try {
            take = new Natives.Take(accompany_raw, record_raw);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected int nativeSetParams(int inChannelCount, int sampleFormat, int sampleRate, int channelConfig,
            int frameSize) {
        rate = sampleRate;
        clock = new Natives.Clock(frameSize, sampleRate);
        return 0;
    }

    @Implementation
    protected int nativePrepare() {
        if (take == null || rate <= 0) {
            return -1;
        }
        ReflectionHelpers.setField(real, "mDuration", take.samples * 1000 / rate);
        return 0;
    }

    @Implementation
    protected int nativeStart() {
        return 0;
    }

    @Implementation
    protected int nativeSeek(long msec) {
        pos = msec * rate / 1000;
        clock.restart();
        return (int) msec;
    }

    @Implementation
    protected int nativeSetRecordVol(float vol) {
        take.recordVol = vol;
        return 0;
    }

    @Implementation
    protected int nativeSetAccompanyVol(float vol) {
        take.accompanyVol = vol;
        return 0;
    }

    @Implementation
    protected int nativeDelay(long msec) {
        take.delayMs = msec;
        return 0;
    }

    /** The next frame of the mix; 0 at the end. */
    @Implementation
    protected int nativeGetFrame(byte[] buffer) throws IOException {
        int n = take.mix(pos, buffer, rate);
        pos += n / 2;
        if (n > 0) {
            clock.await();
        }
        return n;
    }

    @Implementation
    protected int nativeRelease() throws IOException {
        take.close();
        return 0;
    }
}
