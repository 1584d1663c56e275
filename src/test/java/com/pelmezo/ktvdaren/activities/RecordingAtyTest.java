/*
 * Tests the recording screen against a local server, with temporary lyric files and generated WAV
 * files standing as accompaniments. A screen is launched either from an intent made by
 * RecordingIntentBuilder, or, in singATake, from the sing tab's list of picked songs with a fake
 * microphone source; the take is then recorded in real time by pumping the main looper, finished
 * through a confirm popup, and waited on until playback starts. Screens that reach their recorder
 * are closed through the back-press confirm popup. setUp clears the recordings manager singleton
 * and tearDown stops the server.
 */
package com.pelmezo.ktvdaren.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.recording.LrcParser;
import com.pelmezo.ktvdaren.recording.RecordingsManager;
import com.pelmezo.ktvdaren.recording.TDRawPlayer;
import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.AccompanyTrack;
import com.pelmezo.ktvdarenlib.model.ZuopinEntity;
import com.pelmezo.ktvdarenlib.network.LocalServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

/**
 * Getting ready to sing: the song and its lyric shown, the take's files named and its singer's nick
 * name kept; a launch without a user refused. A take sung, finished, played back and saved, as it
 * is or mixed anew.
 */
@RunWith(AppTestRunner.class)
public class RecordingAtyTest {
    /**
     * Holds the lyric file and the accompaniment that intent() writes; JUnit removes it after each
     * test.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.start(7);
        // the recordings of singer7 (an earlier test's manager may keep another account)
        ReflectionHelpers.setStaticField(RecordingsManager.class, "instance", null);
    }

    @After
    public void tearDown() {
        Screens.stop(server);
    }

    /**
     * Builds a normal recording launch for user uid, with the lyric text written to a temporary
     * file and a 1 s WAV named 88.mp3 as accompaniment 88 "A088"; uid 0 is the launch without a
     * user.
     */
    private Intent intent(int uid, String lyric) throws Exception {
        File lrc = dir.newFile();
        Files.write(lrc.toPath(), lyric.getBytes(StandardCharsets.UTF_8));
        return new RecordingAty.RecordingIntentBuilder(RuntimeEnvironment.getApplication())
                .withUser(uid, "singer7", "nick7", null)
                .withRecordingInfo(RecordingAty.RecordingType.NORMAL, "Blue Sky", "Lin")
                .withAccompany(88, "A088", 0, sound(dir.newFile("88.mp3"), 1), lrc, RecordingAty.LyricType.LRC, null, null)
                .build();
    }

    private RecordingAty open(int uid, String lyric) throws Exception {
        RecordingAty screen = Robolectric.buildActivity(RecordingAty.class, intent(uid, lyric)).setup().get();
        // Lets whatever the screen posted while starting run before the caller looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Leaves a screen once its recorder has started, so that nothing of it runs into a later test. */
    private static void leave(RecordingAty screen) throws Exception {
        LocalServer.deliverUntil(() -> screen.recorder != null);
        screen.onBackPressed();
        // Back press opens a confirm popup; its positive button confirms leaving.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.confirm_pw_btn_positive).performClick();
        // The screen finishes only after the confirm has been handled, so the helper waits for it.
        LocalServer.deliverUntil(screen::isFinishing);
    }

    /** A sound file (WAV) of the given seconds: 22050 Hz, two channels, a steady tone. */
    static File sound(File file, double seconds) throws Exception {
        // Every frame is two 16-bit channels, 4 bytes: 1 s is 22050 frames, 88200 bytes; 1.5 s
        // gives 33075 frames. The int cast drops any fractional frame.
        byte[] pcm = new byte[(int) (seconds * 22050) * 4];
        // Walks the 16-bit samples, half the byte count; i / 2 is integer division, so both
        // channels of a frame get the same value.
        for (int i = 0; i < pcm.length / 2; i++) {
            short v = (short) (2000 * Math.sin(i / 2 * 0.1));
            // Low byte first, matching the little-endian format (bigEndian false) declared below.
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        AudioFormat format = new AudioFormat(22050, 16, 2, true, false);
        // The stream's length is given in frames, 4 bytes each.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length / 4),
                AudioFileFormat.Type.WAVE, file);
        return file;
    }

    /** Runs the main looper for the given real time. */
    private static void runFor(long millis) throws InterruptedException {
        // Goes by wall-clock time rather than the looper's clock, idling the main looper every 20
        // ms so work posted meanwhile keeps running.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Sings a take of the downloaded accompaniment "A088" (4 s) for 1.5 s, opened from the sing
     * tab's list of picked songs, and finishes it; returns the screen playing it back.
     */
    private RecordingAty singATake() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The accompaniment and its lyric go into the folder for downloaded ones, under A088, the
        // name the track's path ends in.
        StoragePaths.hiddenAccompanyDir.mkdirs();
        // Four seconds of tone, so a take of about 1.5 s ends well before the accompaniment does.
        sound(new File(StoragePaths.hiddenAccompanyDir, "A088.mp3"), 4);
        Files.write(new File(StoragePaths.hiddenAccompanyDir, "A088.lrc").toPath(),
                "[00:01.00]la la\n".getBytes(StandardCharsets.UTF_8));
        AccompanyTrack track = new AccompanyTrack();
        track.setBzId(88);
        track.setPath("bz/A088.mp3");
        track.setLyricType(1);
        track.setCaption("Blue Sky");
        track.setSingerName("Lin");
        ChanggeActivityGroup group = Robolectric.buildActivity(ChanggeActivityGroup.class).setup().get();
        // Opens the picked-songs tab, whose activity is then taken from the group.
        group.findViewById(R.id.changge_tab_yidian).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        YidianTabActivity picked = (YidianTabActivity) group.getTopActivity(8);
        // The click listener only starts the recording screen; its intent is read from the
        // application's shadow and launched by hand below.
        new AccompanyItemClickListener(picked, picked, 0).startRecording(track);
        Intent sing = shadowOf(app).getNextStartedActivity();
        // the singer's voice at the microphone
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int t;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Writes whole 16-bit samples little-endian; t goes on counting across reads, so
                // the tone runs on unbroken from one read to the next.
                for (int i = offset; i + 1 < offset + size; i += 2, t++) {
                    short v = (short) (8000 * Math.sin(t * 0.05));
                    data[i] = (byte) v;
                    data[i + 1] = (byte) (v >> 8);
                }
                return size;
            }
        });
        RecordingAty screen = Robolectric.buildActivity(RecordingAty.class, sing).setup().get();
        // About 1.5 s of real recording, which the saved-take test checks lies between 1 and 4 s.
        runFor(1500);
        // Finishing asks for confirmation in a popup; the confirm click below goes on to the
        // playback stage.
        screen.findViewById(R.id.recording_oprates_bttn_recording_finish).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.confirm_pw_btn_positive).performClick();
        // player is set only once the take is being played back, so this wait marks that stage.
        LocalServer.deliverUntil(() -> screen.player != null);
        return screen;
    }

    @Test
    public void aTakeOfADownloadedAccompanimentIsSungFinishedPlayedBackAndSaved() throws Exception {
        RecordingAty screen = singATake();
        // mixed, then played back from the take's raw files
        File take = screen.mp3File;
        assertTrue(take.length() > 0);
        assertTrue(screen.accompanyRawFile.length() > 0);
        // Accompaniment and voice raw files have equal length; the remix test then compares the
        // mix with the voice byte for byte.
        assertEquals(screen.accompanyRawFile.length(), screen.recordRawFile.length());
        // getMusicTime is in milliseconds: 1500 ms gives 1 s by integer division, inside the range
        // asserted.
        long seconds = screen.currentEntity.getMusicTime() / 1000;
        assertTrue("sung for " + seconds, seconds >= 1 && seconds < 4);
        TDRawPlayer listening = screen.player;
        // A position above zero shows playback is really under way.
        LocalServer.deliverUntil(() -> listening.getCurPos() > 0);

        // Kept before leaving, because the check below is that this file has been deleted.
        File voice = screen.recordRawFile;
        // leaving keeps the take: it is in my recordings with its file, the raw files gone
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // Index 0 is the take just saved, among singer7's recordings since the manager was reset
        // in setUp.
        ZuopinEntity saved = RecordingsManager.getInstance().getRecordingList().getAllItem(0);
        assertEquals(take.getName(), saved.getMusicPath());
        assertEquals("Blue Sky", saved.getSongName());
        assertTrue(take.exists());
        assertTrue(!voice.exists());
    }

    @Test
    public void aTakeChangedAfterSingingIsMixedAnewWhenSaved() throws Exception {
        RecordingAty screen = singATake();
        File take = screen.mp3File;
        // Held now because its deletion after leaving is the signal that the remix has been
        // written.
        File accompanyRaw = screen.accompanyRawFile;
        // Read before leaving, since the raw file is gone by the time the mix is checked.
        byte[] voice = Files.readAllBytes(screen.recordRawFile.toPath());
        // the voice 5 ms later and no accompaniment, then saved
        screen.findViewById(R.id.recording_post_tune_delay_bttn_inc).performClick();
        SeekBar accompany = screen.findViewById(R.id.recording_post_tune_seekbar_vol_accompany);
        // Calls the SeekBar callbacks directly with progress 0, as a user drag would, so the mix
        // carries no accompaniment.
        screen.onProgressChanged(accompany, 0, true);
        screen.onStopTrackingTouch(accompany);
        // Saving relabels the button; the mix itself is written later, when the screen is left.
        screen.findViewById(R.id.recording_oprates_bttn_playing_save).performClick();
        assertEquals("已保存", ((TextView) screen.findViewById(R.id.recording_oprates_bttn_playing_save)).getText().toString());

        screen.onBackPressed();
        // the late mix is written over the take, and its raw files go
        LocalServer.deliverUntil(() -> !accompanyRaw.exists());
        byte[] mix = Files.readAllBytes(take.toPath());
        // 5 ms at 22050 Hz is 110250 / 1000 = 110 samples by integer division, times 2 bytes, so
        // 220 bytes.
        int shift = 2 * (5 * 22050 / 1000);
        assertEquals(voice.length, mix.length);
        // With the accompaniment at zero the mix is the voice alone: 220 zero bytes of delay
        // first, then the voice cut short by the same 220 bytes, so the length stays the same.
        assertArrayEquals(new byte[shift], Arrays.copyOf(mix, shift));
        assertArrayEquals(Arrays.copyOf(voice, voice.length - shift), Arrays.copyOfRange(mix, shift, mix.length));
    }

    @Test
    public void theSongAndItsLyricAreReadyAndTheTakeIsNamedForTheAccompaniment() throws Exception {
        // Two lyric lines, so the last line read back is the second.
        RecordingAty screen = open(7, "[00:01.00]la la\n[00:03.00]blue sky\n");
        assertEquals("Blue Sky", ((TextView) screen.findViewById(R.id.recording_txt_title)).getText().toString());
        assertEquals("Lin", ((TextView) screen.findViewById(R.id.recording_txt_singer)).getText().toString());
        LrcParser lyric = ReflectionHelpers.getField(screen, "lrcFile");
        assertEquals("blue sky", lyric.getText(lyric.getLineCount() - 1));
        // The take is stored in a folder under the recordings directory named for the account.
        assertEquals(new File(StoragePaths.recordingsDir, "singer7"), screen.mp3File.getParentFile());
        assertTrue(screen.mp3File.getName().matches("88_\\d{14}\\.mp3"));
        // The voice raw file shares the take's base name, ending in _r.raw.
        assertEquals(screen.mp3File.getName().replace(".mp3", "_r.raw"), screen.recordRawFile.getName());
        // A normal launch keeps the chorus layout hidden.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.recording_layout_chorus).getVisibility());
        leave(screen);
    }

    @Test
    public void aSoloTakeCarriesTheSingersNickName() throws Exception {
        RecordingAty screen = open(7, "[00:01.00]la la\n");
        LocalServer.deliverUntil(() -> screen.recorder != null);
        assertEquals("nick7", screen.buildZuopinEntity().getUserNickName());
        leave(screen);
    }

    @Test
    public void anUnreadableLyricIsReported() throws Exception {
        // (before the recorder is ready, whose start has its own tip)
        RecordingAty screen = Robolectric.buildActivity(RecordingAty.class, intent(7, "")).create().get();
        assertEquals("加载歌词失败", Screens.toast());
        leave(screen);
    }

    @Test
    public void aLaunchWithoutAUserIsRefused() throws Exception {
        // uid 0 means no user: the screen shows its parameter error toast and finishes itself.
        RecordingAty screen = open(0, "[00:01.00]la la\n");
        assertEquals("参数错误", Screens.toast());
        assertTrue(screen.isFinishing());
    }
}
