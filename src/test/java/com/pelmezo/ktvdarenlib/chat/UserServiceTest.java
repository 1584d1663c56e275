/*
 * Runs UserService.addAttentionByCode against a LocalServer that is wired in through the static
 * app context and V2 service URL, and runs CacheCleanupTask against the voice directory. The
 * follow call makes two blocking requests in order, first a decrypt of the code and then the
 * follow, so server.next() returns them in that order. The device id put into secure settings is
 * the value that arrives as duid.
 */
package com.pelmezo.ktvdarenlib.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdarenlib.config.AppContextHolder;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.network.LocalServer;
import com.pelmezo.ktvdarenlib.network.NetworkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** The blocking V2 calls (HttpHelper over httpclient): following a user known by an encrypted code. */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class UserServiceTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        AppContextHolder.appContext = RuntimeEnvironment.getApplication();
        ServerUrls.serviceV2Url = server.base();
        Settings.Secure.putString(AppContextHolder.appContext.getContentResolver(), Settings.Secure.ANDROID_ID, "d1");
        NetworkManager.init();
    }

    @After
    public void tearDown() {
        NetworkManager.getInstance().release();
        server.stop();
    }

    @Test
    public void followByCodeDecryptsTheCodeThenFollows() throws Exception {
        server.answers.put("/AgreementService.aspx", "<?xml version=\"1.0\"?><decrypt>42</decrypt>");
        server.answers.put("/AttentionService.aspx", "<?xml version=\"1.0\"?><string><tagResult>5</tagResult></string>");
        // The code a+b/c decrypts to user 42, and the follow request made by user 8 returns its
        // tagResult, 5.
        assertEquals(5, UserService.addAttentionByCode(8, "a+b/c"));

        LocalServer.Call decrypt = server.next();
        assertEquals("getdecrypt", decrypt.query.get("op"));
        assertEquals("a+b/c", decrypt.query.get("val"));
        assertEquals("d1", decrypt.query.get("duid"));
        LocalServer.Call follow = server.next();
        assertEquals("insertattention", follow.query.get("op"));
        assertEquals("8", follow.query.get("AddUserID"));
        assertEquals("42", follow.query.get("AttentionUserID"));

        // a code the server can't read: no follow is asked for
        server.answers.put("/AgreementService.aspx", "<decrypt>x</decrypt>");
        assertEquals(0, UserService.addAttentionByCode(8, "bad"));
        server.answers.remove("/AgreementService.aspx");
        assertEquals(0, UserService.addAttentionByCode(8, "bad"));
        assertEquals("getdecrypt", server.next().query.get("op"));
        assertEquals("getdecrypt", server.next().query.get("op"));
        // poll returning null shows that nothing beyond the two decrypts was requested.
        assertNull(server.poll());
    }

    @Test
    public void aFullVoiceCacheKeepsItsNewestRecordings() throws Exception {
        File dir = StoragePaths.voiceDir;
        dir.mkdirs();
        // 500 files whose modification times are one second apart, so file i is older than file i
        // + 1.
        for (int i = 0; i < 500; i++) {
            File f = new File(dir, i + ".amr");
            f.createNewFile();
            f.setLastModified(1_600_000_000_000L + i * 1000L);
        }
        try {
            // doInBackground is called directly on the test thread, without executing the task.
            new CacheCleanupTask().doInBackground();
            // The cleanup keeps the 200 newest files: 300 to 499 remain, and 299 and everything
            // older are deleted.
            assertEquals(200, dir.listFiles().length);
            assertTrue(new File(dir, "499.amr").exists());
            assertTrue(new File(dir, "300.amr").exists());
            assertFalse(new File(dir, "299.amr").exists());
        } finally {
            // The directory is static storage shared across cases, so it is emptied whatever the
            // outcome.
            for (File f : dir.listFiles()) {
                f.delete();
            }
        }
    }
}
