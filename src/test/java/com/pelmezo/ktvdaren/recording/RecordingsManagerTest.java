/*
 * Runs the recordings manager's upload against a local HTTP server that records each call and
 * answers from a path map. Each test resets the manager singleton and the signed-in user, points
 * the service URL at that server and marks external storage mounted, so recordings can be written
 * under the user's folder. loggedIn() signs in user 7, amy. It registers a listener that keeps the
 * high byte of every reported state, and deliverUntil polls those states while the background work
 * runs.
 */
package com.pelmezo.ktvdaren.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.config.AppContextHolder;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.ZuopinEntity;
import com.pelmezo.ktvdarenlib.network.LocalServer;
import com.pelmezo.ktvdarenlib.util.Md5Utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The upload of a recording by the recordings manager: who may upload, the server calls, the upload itself, and the states it moves through. */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class RecordingsManagerTest {
    private LocalServer server;
    private Application app;
    private final List<Integer> states = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        app = RuntimeEnvironment.getApplication();
        KtvDarenApplication.application = app;
        AppContextHolder.appContext = app;
        // Every service call the manager makes goes to the local server.
        ServerUrls.serviceV2Url = server.base();
        // Mounted storage lets the manager use the recordings folder on external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ReflectionHelpers.setStaticField(RecordingsManager.class, "instance", null);
        // Clearing the current user leaves the test signed out until loggedIn saves an account.
        ReflectionHelpers.setField(AccountManager.getInstance(), "currentUser", null); // a guest
    }

    @After
    public void tearDown() {
        // The upload host set in one test must not leak into the next, and stopping the server
        // frees its port.
        System.clearProperty("upyun.api.host");
        server.stop();
    }

    private RecordingsManager loggedIn() {
        UserInfoEntity user = new UserInfoEntity();
        user.setUserid(7);
        user.setUsername("amy");
        AccountManager.getInstance().saveAccount(app, user);
        RecordingsManager manager = RecordingsManager.getInstance();
        // Only the high byte of a state is kept, because those are the values the tests wait for
        // and compare.
        manager.addTaskProgressListener((key, state, value) -> states.add(ResourceOwnerTable.highByte(state)));
        return manager;
    }

    private static ZuopinEntity recording(String key, int userId) {
        ZuopinEntity item = new ZuopinEntity();
        item.setLocalKey(key);
        item.setMusicPath(key + ".mp3");
        // A user id of 0 marks a recording not yet owned, and startUpload assigns it to the
        // signed-in user.
        item.setUserID(userId);
        return item;
    }

    @Test
    public void anUploadAsksTheServerForItsPlaceAndAFailureCanBeResumedOrCancelled() throws Exception {
        RecordingsManager manager = loggedIn();
        // The file is looked up in a folder named after the user name, under the recording's music
        // path: here amy/r1.mp3.
        File dir = new File(StoragePaths.recordingsDir, "amy");
        dir.mkdirs();
        Files.write(new File(dir, "r1.mp3").toPath(), new byte[] {1, 2, 3});
        ZuopinEntity item = recording("r1", 0);
        manager.addRecording(item);

        // startUpload first asks the service for an upload place, sending the user id and type 2.
        assertTrue(manager.startUpload(item));
        assertEquals(7, item.getUserID()); // claimed by the user
        LocalServer.Call call = server.next();
        assertEquals("/UserMusicService.aspx", call.path);
        assertEquals("getuploadfiletoupyun", call.query.get("op"));
        assertEquals("7", call.query.get("UserId"));
        assertEquals("2", call.query.get("Type"));
        // no upload place from the server: the upload fails
        LocalServer.deliverUntil(() -> states.contains(2048));
        assertEquals(2048, ResourceOwnerTable.highByte(manager.getProgress("r1")));

        // A failed upload can be resumed, which moves it to 256. Cancelling moves it to 1024, and
        // a cancelled upload can still be resumed.
        assertTrue(manager.resumeUpload(item, false));
        assertEquals(256, ResourceOwnerTable.highByte(manager.getProgress("r1")));
        manager.cancelUpload("r1");
        assertEquals(1024, ResourceOwnerTable.highByte(manager.getProgress("r1")));
        assertTrue(manager.resumeUpload(item, false));
    }

    @Test
    public void aRecordingGoesToTheUploadServerSignedWithTheSecretFromTheServer() throws Exception {
        RecordingsManager manager = loggedIn();
        File dir = new File(StoragePaths.recordingsDir, "amy");
        dir.mkdirs();
        Files.write(new File(dir, "r5.mp3").toPath(), new byte[] {1, 2, 3});
        ZuopinEntity item = recording("r5", 0);
        manager.addRecording(item);
        // the upload place; the server sends its secret encrypted under the app's key, which is
        // empty here (DES, keyed and seeded with the key's MD5, hex)
        byte[] key = Md5Utils.md5Hex("", "UTF-8").toUpperCase().substring(0, 8).getBytes(StandardCharsets.UTF_8);
        Cipher des = Cipher.getInstance("DES/CBC/PKCS5Padding");
        des.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
                new IvParameterSpec(key));
        StringBuilder secret = new StringBuilder();
        for (byte b : des.doFinal("s3cret".getBytes(StandardCharsets.UTF_8))) {
            // The encrypted secret travels as lowercase hex.
            secret.append(String.format("%02x", b));
        }
        // The reply gives the save path with a backslash, the space name that becomes the upload
        // path /songs, and the encrypted secret.
        server.answers.put("/UserMusicService.aspx", "<?xml version=\"1.0\"?><root><tagGetFileToUpYunPath>"
                + "<FileUploadToUpYunPath>works\\7</FileUploadToUpYunPath><FileSpace>songs</FileSpace>"
                + "<FileKey>" + secret + "</FileKey></tagGetFileToUpYunPath></root>");
        server.answers.put("/songs", "{}");
        System.setProperty("upyun.api.host", server.base().substring(7, server.base().length() - 1));

        assertTrue(manager.startUpload(item));
        LocalServer.Call upload = server.next();
        // Other calls are skipped until the upload itself arrives.
        while (!"/songs".equals(upload.path)) {
            upload = server.next();
        }
        // The upload is a multipart form: each field's value follows its name line and a blank
        // line, and ends at the next CRLF.
        String policy = upload.body.split("name=\"policy\"\r\n\r\n")[1].split("\r\n")[0];
        String signature = upload.body.split("name=\"signature\"\r\n\r\n")[1].split("\r\n")[0];
        // The signature is the MD5 hex of the base64 policy joined to the decrypted secret with &.
        assertEquals(Md5Utils.md5Hex(policy + "&s3cret", "UTF-8"), signature);
        String saved = new String(java.util.Base64.getDecoder().decode(policy), StandardCharsets.UTF_8);
        // The decoded policy holds the save path with forward slashes and a file name that starts
        // with the user id, 7_. JSON may escape slashes as \/, so that escape is undone first.
        assertTrue(saved, saved.replace("\\/", "/").contains("/works/7/7_"));
    }

    @Test
    public void aRecordingMadeAfterSigningInIsListed() {
        // The manager is created while no one is signed in. A recording added after login must
        // still show in its list.
        RecordingsManager.getInstance(); // made for the guest
        RecordingsManager manager = loggedIn();
        manager.addRecording(recording("r6", 0));
        assertEquals(1, manager.getRecordingList().getAllCount());
        assertEquals("r6", manager.getRecordingList().getAllItem(0).getLocalKey());
    }

    @Test
    public void onlyTheUsersOwnExistingRecordingIsUploaded() throws Exception {
        ZuopinEntity item = recording("r2", 0);
        assertFalse("no user", RecordingsManager.getInstance().startUpload(item));

        // The guest manager is discarded so that loggedIn builds one for user 7.
        ReflectionHelpers.setStaticField(RecordingsManager.class, "instance", null);
        RecordingsManager manager = loggedIn();
        // A recording owned by user 8 is refused, and resume needs an upload that was already
        // started.
        assertFalse(manager.startUpload(recording("r3", 8)));
        assertFalse("nothing to resume", manager.resumeUpload(recording("r4", 7), false));

        // the file is gone: the upload fails before any call
        assertTrue(manager.startUpload(item));
        LocalServer.deliverUntil(() -> states.contains(2048));
        assertNull(server.poll());
    }
}
