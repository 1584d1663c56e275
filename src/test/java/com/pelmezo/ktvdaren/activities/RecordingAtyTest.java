package com.pelmezo.ktvdaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.recording.LrcParser;
import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.network.LocalServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Getting ready to sing: the song and its lyric shown, the take's files named; a launch without a
 * user refused. (The recorder itself is native code, which doesn't load on this JVM.)
 */
@RunWith(AppTestRunner.class)
public class RecordingAtyTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.start(7);
    }

    @After
    public void tearDown() {
        Screens.stop(server);
    }

    private RecordingAty open(int uid, String lyric) throws Exception {
        File lrc = dir.newFile();
        Files.write(lrc.toPath(), lyric.getBytes(StandardCharsets.UTF_8));
        Intent intent = new RecordingAty.RecordingIntentBuilder(RuntimeEnvironment.getApplication())
                .withUser(uid, "singer7", "nick7", null)
                .withRecordingInfo(RecordingAty.RecordingType.NORMAL, "Blue Sky", "Lin")
                .withAccompany(88, "A088", 0, dir.newFile("88.mp3"), lrc, RecordingAty.LyricType.LRC, null, null)
                .build();
        RecordingAty screen = Robolectric.buildActivity(RecordingAty.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void theSongAndItsLyricAreReadyAndTheTakeIsNamedForTheAccompaniment() throws Exception {
        RecordingAty screen = open(7, "[00:01.00]la la\n[00:03.00]blue sky\n");
        assertEquals("Blue Sky", ((TextView) screen.findViewById(R.id.recording_txt_title)).getText().toString());
        assertEquals("Lin", ((TextView) screen.findViewById(R.id.recording_txt_singer)).getText().toString());
        LrcParser lyric = ReflectionHelpers.getField(screen, "lrcFile");
        assertEquals("blue sky", lyric.getText(lyric.getLineCount() - 1));
        assertEquals(new File(StoragePaths.recordingsDir, "singer7"), screen.mp3File.getParentFile());
        assertTrue(screen.mp3File.getName().matches("88_\\d{14}\\.mp3"));
        assertEquals(screen.mp3File.getName().replace(".mp3", "_r.raw"), screen.recordRawFile.getName());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.recording_layout_chorus).getVisibility());
    }

    @Test
    public void anUnreadableLyricIsReported() throws Exception {
        open(7, "");
        assertEquals("加载歌词失败", Screens.toast());
    }

    @Test
    public void aLaunchWithoutAUserIsRefused() throws Exception {
        RecordingAty screen = open(0, "[00:01.00]la la\n");
        assertEquals("参数错误", Screens.toast());
        assertTrue(screen.isFinishing());
    }
}
