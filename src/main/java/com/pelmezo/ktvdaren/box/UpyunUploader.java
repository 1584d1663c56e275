/*
 * Builds the upload instructions for one recording that the box reports over its listener
 * interface. onMessage first asks the app server for the user's UpYun bucket and folder. It then
 * builds a save path and signs a form-upload policy for it with the key the server returned. Last,
 * it builds the address that records the upload. The results go into three fields that the getters
 * return afterwards, so the box must call onMessage before reading them. A failed or refused
 * message leaves all three null.
 */
package com.pelmezo.ktvdaren.box;

import android.util.Log;

import com.pelmezo.command.UdpListener;
import com.pelmezo.ktvdaren.util.DecryptingUpyunPostFileOperation;
import com.pelmezo.ktvdarenlib.XMLHandler.UploadPathXmlHandler;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.model.AddressInfo;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.network.HttpHelper;
import com.pelmezo.ktvdarenlib.util.ServerTimeSync;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Tells the standalone box where to upload one of its recordings. The box reports the recording
 * (onMessage: duration, size, file name, the user id and the song name); this asks the app server
 * for the user's UpYun folder, signs a form-upload policy for the file and builds the address that
 * enters the uploaded recording for the user. The box then reads the UpYun form address
 * (getUploadUrl), the policy and signature (getUploadPolicy) and the entry address (getEntryUrl).
 */
class UpyunUploader implements UdpListener {
    static final String TAG = UpyunUploader.class.getSimpleName();

    private String host;
    private String token;
    private String entryUrl;

    /** Signs a policy with the upload key that the app server hands out. */
    static class PolicySigner extends DecryptingUpyunPostFileOperation {
        /**
         * The encrypted key from the app server goes to the parent operation, which turns it into
         * the signing key.
         */
        PolicySigner(String bucket, String remotePath, String encryptedKey) {
            super(bucket, remotePath, remotePath, 2, null, encryptedKey);
        }

        /**
         * Returns the parent's signature for the given policy string; onMessage treats a null
         * result as a failed upload.
         */
        String sign(String policy) {
            return fetchUploadKey(policy);
        }
    }

    @Override
    public boolean onMessage(long duration, long fileSize, String fileName, int uid, String boxIp,
                             String songName) {
        // Cleared first, so after a failed message the getters return null and never the previous
        // recording's values.
        host = null;
        token = null;
        entryUrl = null;
        if (fileName == null || uid == 0) {
            return false;
        }
        try {
            // A null reply reaches the parser as null bytes; the handler and address checks below
            // then end the call with false.
            String text = HttpHelper.requestText(ApiRequests.getUploadFileToUpyun(uid, 2));
            UploadPathXmlHandler handler = new XmlParser<UploadPathXmlHandler>().parse(
                    new UploadPathXmlHandler(), text == null ? null : text.getBytes("UTF-8"));
            AddressInfo address = handler == null ? null : handler.getUploadPath();
            if (address == null || address.getBucketName() == null || address.getUploadPath() == null) {
                return false;
            }
            String bucket = address.getBucketName().trim();
            String folder = address.getUploadPath().trim();
            // Only the last path part of the box's name is kept, whichever separator the box uses.
            // For example, "/sdcard/rec/a.mp3" for uid 42 gives "42_a.mp3", and with no separator
            // slash is -1, so the whole name is kept.
            int slash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
            String name = uid + "_" + fileName.substring(slash + 1);

            // Turns the server folder into an absolute UpYun path that ends in a slash. For
            // example, "rec\box" becomes "/rec/box/", and "/rec/box/42_a.mp3" after the name is
            // added.
            String savePath = folder.replace('\\', '/');
            if (!savePath.startsWith("/")) {
                savePath = "/" + savePath;
            }
            if (!savePath.endsWith("/")) {
                savePath = savePath + "/";
            }
            savePath += name;

            // The expiry is taken from the server's clock, so the phone syncs against the service
            // once before reading it.
            if (!ServerTimeSync.hasSync(ServerUrls.serviceV2Url)) {
                ServerTimeSync.sync(ServerUrls.serviceV2Url);
            }
            long expiresAt = ServerTimeSync.currentServerTime(ServerUrls.serviceV2Url) / 1000 + 50 * 1000;
            String policy = com.upyun.api.utils.UpYunUtils.makePolicy(savePath, expiresAt, bucket);
            // The policy only covers this bucket and savePath, so the box's upload must use
            // exactly these values.
            String signature = new PolicySigner(bucket, savePath, address.getSecretKey()).sign(policy);
            if (signature == null) {
                return false;
            }

            // the entry keeps the server's own folder notation, as the phone's uploads do
            String videoUrl = folder.endsWith("\\") ? folder + name : folder + "\\" + name;
            host = "http://" + System.getProperty("upyun.api.host", "v0.api.upyun.com") + "/" + bucket;
            // Form-encoded pair for the box's POST; the policy and signature are added unencoded.
            token = "policy=" + policy + "&signature=" + signature;
            // The song name and the video path are URL-encoded, and a null song name is sent as
            // empty. The duration and size are sent exactly as the box reported them.
            entryUrl = ServerUrls.serviceV2Url + "UserMusicService.aspx?op=insertuserrecordtoupyun"
                    + "&SongName=" + URLEncoder.encode(songName == null ? "" : songName, "UTF-8")
                    + "&VideoURL=" + URLEncoder.encode(videoUrl, "UTF-8")
                    + "&UserID=" + uid
                    + "&IsShare=1"
                    + "&MusicTime=" + duration
                    + "&fileLength=" + fileSize;
            return true;
        } catch (com.upyun.api.utils.UpYunException e) {
            Log.e(TAG, "policy failed", e);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "encoding failed", e);
        }
        return false;
    }

    /** the address the entry is sent to once the box has uploaded the file */
    @Override
    public String getEntryUrl() {
        return entryUrl;
    }

    /** the UpYun form-upload address of the bucket */
    @Override
    public String getUploadUrl() {
        return host;
    }

    /** the signed policy of the upload */
    @Override
    public String getUploadPolicy() {
        return token;
    }
}
