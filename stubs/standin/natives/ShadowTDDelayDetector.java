/*
 * Stand-in for the native library TDDelayDetector (plays the test tone, finds it in a
 * recording), as a Robolectric shadow registered in src/test/resources/robolectric.properties.
 * The tone is read as Natives.Source reads a sound file and given in mono frames of 1152
 * samples. The delay is where the sound starts in the recording (mono 16-bit): the first sample
 * that reaches a quarter of the loudest one, in milliseconds; a recording with nothing louder
 * than 1/32 of full scale has no delay to find.
 */
package standin.natives;

import com.pelmezo.ktvdaren.recording.TDDelayDetector;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = TDDelayDetector.class, isInAndroidSdk = false)
public class ShadowTDDelayDetector {
    static final int FRAME = 1152;

    private Natives.Source tone;
    private byte[] frame;

    @Implementation
    protected int native_prepare(String toneFile) {
        tone = Natives.Source.open(new File(toneFile));
        if (tone == null) {
            return 0;
        }
        frame = new byte[FRAME * 2 * tone.channels];
        return FRAME * 2;
    }

    /** The next mono frame of the tone; 0 at its end. */
    @Implementation
    protected int native_readFrame(byte[] bytes) throws IOException {
        if (tone.read(frame) < 0) {
            return 0;
        }
        for (int i = 0; i < FRAME; i++) {
            Natives.put(bytes, i, tone.sample(frame, i, 0));
        }
        return FRAME * 2;
    }

    @Implementation
    protected int native_release_player() throws IOException {
        if (tone != null) {
            tone.close();
        }
        return 0;
    }

    @Implementation
    protected static int native_detect(String file, int fileSize, int sampleRateInHz, int delayBufferSize,
            int[] delay) throws IOException {
        byte[] pcm = new byte[fileSize];
        int got = 0;
        try (InputStream in = new FileInputStream(file)) {
            for (int n; got < fileSize && (n = in.read(pcm, got, fileSize - got)) > 0; ) {
                got += n;
            }
        }
        int peak = 0;
        for (int i = 0; i < got / 2; i++) {
            peak = Math.max(peak, Math.abs(Natives.sample(pcm, i)));
        }
        if (peak < Short.MAX_VALUE / 32) {
            return -1;
        }
        int onset = 0;
        while (Math.abs(Natives.sample(pcm, onset)) * 4 < peak) {
            onset++;
        }
        delay[0] = (int) (onset * 1000L / sampleRateInHz);
        return 0;
    }
}
