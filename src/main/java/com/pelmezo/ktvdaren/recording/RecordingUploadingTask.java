/*
 * Uploads one recorded work in resumable chunks, then registers it with a web service and reports
 * each stage to RecordingsManager. The constructor copies what it needs from the ZuopinEntity and
 * the saved location settings, so the background work mostly reads fields. doInBackground asks how
 * many bytes the server already holds, posts the rest in 64 KiB pieces from that offset, and
 * confirms completion. It then sends one of three registration requests and parses the XML reply
 * for a song id. onProgressUpdate forwards each published result to the callback. It drops repeats
 * and anything after cancelUpload, which sets a volatile flag and shuts down the shared
 * HttpClient.
 */
package com.pelmezo.ktvdaren.recording;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.pelmezo.ktvdaren.activities.family.FamilyHelper;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.net.LocationHolder;
import com.pelmezo.ktvdarenlib.XMLHandler.MusicResultHandler;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.LocationInfo;
import com.pelmezo.ktvdarenlib.model.RangeInfo;
import com.pelmezo.ktvdarenlib.model.ZuopinEntity;
import com.pelmezo.ktvdarenlib.network.DefaultHttpClientFactory2;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.SharedPrefsConfig;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

/**
 * No parameters or result. Each progress update is an Integer array holding a code from
 * ResourceOwnerTable.combine and a detail value (0, or a negative number on the failure paths). On
 * success it also holds a third element with the server's song id.
 */
public class RecordingUploadingTask extends AsyncTask<Void, Integer, Void> {

    /**
     * Shared with cancelUpload so the client can be shut down from the calling thread while a
     * request blocks. releaseHttpClient sets it back to null, which makes later releases no-ops.
     */
    private HttpClient httpClient = null;

    /**
     * Supplies the upload metadata in the constructor, and receives the song or chorus id once
     * registration succeeds.
     */
    private ZuopinEntity recording;

    /**
     * Callback related to uploading
     */
    private RecordingsManager callback;

    /**
     * Never null after construction, because null becomes an empty string. Only the plain-record
     * registration request sends it.
     */
    private String dogInfo;

    /**
     * the file to upload
     */
    private String localFilePath;

    /**
     * the key to specify uploading
     */
    private String localKey;

    /**
     * upload file name
     */
    private String uploadName;

    private String songName;

    /**
     * Sent as uname in every upload query, and used as the prefix of uploadName.
     */
    private int userId;

    private int accompanyId;

    /**
     * Set to an empty string when the entity has none, so the formatted URLs never contain the
     * text null.
     */
    private String accompanyNo;

    private int songShare;

    private long musicTime;

    private int accompanyType;

    private String songOrigin;

    /**
     * Built by string concatenation from the saved LocationInfo, so each numeric coordinate
     * becomes its decimal text. careaId comes from getTargetArea.
     */
    private String longitude;
    private String latitude;
    private String province;
    private String city;
    private String country;
    private int careaId;

    /**
     * total file size
     */
    private long fileSize;

    /**
     * already uploaded bytes
     */
    private long uploadedBytes = 0;

    /**
     * Integer percentage of fileSize that the server holds. It is recomputed after the position
     * query and after each accepted chunk, and passed to ResourceOwnerTable.combine with later
     * codes.
     */
    private int progressPercent = 0;

    /**
     * flag for cancelling uploading
     */
    private volatile boolean cancelled = false;

    /**
     * Captures nearly every value the upload needs up front. doInBackground reads only the
     * registration flags, chorus fields and remark from the entity, and writes the new id back to
     * it.
     */
    public RecordingUploadingTask(ZuopinEntity zuopin) throws Exception {
        Log.d("RecordingUploadingTask","本地服务器上传");

        this.recording = zuopin;

        this.songName = recording.getSongName();
        this.userId = recording.getUserID();
        this.accompanyId = recording.getAccompanyId();
        this.accompanyNo = recording.getAccompanyNo();
        this.accompanyNo = accompanyNo == null ? "" : accompanyNo;
        this.songShare = recording.getIsSongShare();
        this.musicTime = recording.getMusicTime();

        dogInfo = recording.getDogInfo();
        dogInfo = (dogInfo == null)?"":dogInfo;

        // Throws IllegalStateException when no user is signed in, because a non-STB recording's
        // folder is named after the username.
        String userName = AccountManager.getInstance().getCurrentUsername(KtvDarenApplication.application);
        if (userName == null || "".equals(userName)) {
            throw new IllegalStateException("no uer account now!");
        }

        File mp3Root = null;
        // STB recordings live in the scanner's shared mp3 folder, and all others in a per-user
        // folder under the recordings directory. The entity's music path is appended to either.
        if (zuopin.isSTBRecord()) {
            mp3Root = SongFileScanner.mp3Dir;
        } else {
            mp3Root = new File(StoragePaths.recordingsDir, userName);
        }
        // file path
        localFilePath = mp3Root.getPath() + "/" + recording.getMusicPath();
        songOrigin = recording.getSongOrigin();
        localKey = recording.getLocalKey();

        // Prefixes the user id: user 42 with upload name a.mp3 gives 42_a.mp3. The same name goes
        // to every upload endpoint.
        uploadName = "" + this.userId + "_" + recording.getUploadName();

        accompanyType = recording.getAccompanyType();

        callback = RecordingsManager.getInstance();

        // Reloads the app state from shared preferences and stores it in the static
        // LocationHolder.appState, replacing whatever it held before. The media location is then
        // read from it.
        LocationHolder.appState = new SharedPrefsConfig(KtvDarenApplication.application).loadAppState();

        LocationInfo locationInfo = LocationHolder.appState.getMediaConfig();
        longitude = "" +  locationInfo.getLongitude();
        latitude = "" + locationInfo.getLatitude();
        this.province = locationInfo.getProvince();
        this.city = locationInfo.getCity();
        this.country = locationInfo.getArea();
        this.careaId = locationInfo.getTargetArea();
    }

    /**
     * Runs on a worker thread and always returns null; results reach the callback only through
     * publishProgress. The stages run strictly in order: position query, chunk upload, completion
     * check, registration. Most failures publish a code and return early.
     */
    @Override
    protected Void doInBackground(Void... params) {
        File file = new File(localFilePath);
        // A missing file is reported with detail -1 before any network traffic.
        if (!file.exists()) {
            publishProgress(ResourceOwnerTable.combine(2048, 0), -1);
            return null;
        }

        fileSize = file.length();

        // A fresh client is created for each run. It is stored in the field so cancelUpload can
        // shut it down while a request blocks.
        final HttpClient client = new DefaultHttpClientFactory2().createHttpClient();
        httpClient = client;

        try {
            // Asks how many bytes of uploadName the server already holds, so an interrupted upload
            // continues from that offset.
            String url = String.format("http://upload.example/Default.aspx?uname=%d&fileName=%s", userId, URLEncoder.encode(uploadName, "UTF-8"));
            Logger2.debug("RecordingUploadingTask", url);
            HttpGet request = new HttpGet(url);
            HttpResponse response = client.execute(request);
            if (response.getStatusLine().getStatusCode() == 200) {
                // uploaded position
                byte[] bytes = new byte[32];
                int positionBytesRead = 0;
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    DataInputStream dis = new DataInputStream(entity.getContent());
                    // A single read of at most 32 bytes. An empty body returns -1, which makes the
                    // String constructor below throw and ends in the -2 failure path.
                    positionBytesRead = dis.read(bytes);
                    entity.consumeContent();
                } else {
                    publishProgress(ResourceOwnerTable.combine(2048, 0), -2);
                    releaseHttpClient();
                    return null;
                }
                try {
                    // Expects a decimal byte count, optionally followed by more lines. trim drops
                    // surrounding whitespace and the substring keeps only the first line, so
                    // 4096\r\nOK becomes 4096. Anything unparsable ends the task with -2.
                    String posString = new String(bytes, 0, positionBytesRead).trim();
                    Logger2.debug("RecordingUploadingTask", posString);
                    int pos = posString.indexOf("\r\n");
                    posString = pos > 0 ? posString.substring(0, pos) : posString;
                    uploadedBytes = Long.parseLong(posString);
                } catch (Exception e) {
                    e.printStackTrace();
                    publishProgress(ResourceOwnerTable.combine(2048, 0), -2);
                    releaseHttpClient();
                    return null;
                }

                // Uses long arithmetic, so 100 * uploadedBytes does not overflow for large files;
                // for example, 150000 of 600000 bytes gives 25. A zero-length file yields 0
                // instead of dividing by zero.
                progressPercent = fileSize > 0 ? (int) (100 * uploadedBytes / fileSize) : 0;
            } else {
                publishProgress(ResourceOwnerTable.combine(2048, 0), -2);
                releaseHttpClient();
                return null;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            if (!cancelled) {
                publishProgress(ResourceOwnerTable.combine(2048, 0), -2);
            }
            releaseHttpClient();
            return null;
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
            if (!cancelled) {
                publishProgress(ResourceOwnerTable.combine(2048, 0), -2);
            }
            releaseHttpClient();
            return null;
        }

        // Three outcomes. If the server claims more bytes than the file has, the task publishes -3
        // and stops. A partial count uploads the remainder. An exact match skips straight to
        // completion at 100 percent.
        if (uploadedBytes > fileSize) {
            publishProgress(ResourceOwnerTable.combine(2048, 0), -3);
            releaseHttpClient();
            return null;
        } else if (uploadedBytes != fileSize) {
            publishProgress(ResourceOwnerTable.combine(256, progressPercent), 0);

            FileInputStream fis = null;
            try {
                try {
                    fis = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    publishProgress(ResourceOwnerTable.combine(2048, progressPercent), -1);
                    return null;
                }
                // Positions the stream at the server's offset, so the first chunk starts where the
                // earlier upload stopped.
                fis.skip(uploadedBytes);

                byte[] buffer = new byte[65536];
                long bytesLeft = fileSize - uploadedBytes;
                String url;
                // Each pass posts one chunk and advances uploadedBytes only after the server
                // answers 1. Checking cancelled lets cancelUpload end the loop between chunks.
                while (bytesLeft > 0 && !cancelled) {
                    HttpPost postRequest;
                    // npos gives the file offset of this chunk, taken from uploadedBytes before it
                    // is advanced.
                    url = String.format("http://upload.example/UploadSer.aspx?uname=%d&fileName=%s&npos=%d",
                            userId, URLEncoder.encode(uploadName, "UTF-8"), uploadedBytes);
                    postRequest = new HttpPost(url);
                    int bytesRead = 0;
                    ByteArrayEntity entity = null;
                    // Chunks are 65536 bytes until fewer remain, and the last one gets a buffer
                    // sized exactly to bytesLeft. For example, 150000 bytes from offset 0 post at
                    // npos 0, 65536 and 131072, the last with 18928 bytes.
                    if (bytesLeft >= buffer.length) {
                        bytesRead = fis.read(buffer);
                        entity = new ByteArrayEntity(buffer);
                    } else {
                        byte[] smallBuffer = new byte[(int)bytesLeft];
                        bytesRead = fis.read(smallBuffer);
                        entity = new ByteArrayEntity(smallBuffer);
                    }
                    entity.setContentType("binary/octet-stream");
                    postRequest.setEntity(entity);
                    HttpResponse response = client.execute(postRequest);
                    if (response.getStatusLine().getStatusCode() == 200) {

                        entity.consumeContent();

                        byte[] bytes = new byte[8];
                        int responseBytesRead = 0;
                        HttpEntity responseEntity = response.getEntity();
                        if (responseEntity != null) {
                            responseBytesRead = responseEntity.getContent().read(bytes);
                            responseEntity.consumeContent();
                            int serverIndicator = 0;
                            // The 8-byte array is used whatever the read count, so unread slots
                            // are zero chars. trim strips those as well as whitespace, leaving for
                            // example 1. A non-numeric reply leaves serverIndicator at 0.
                            String result = new String(bytes).trim();
                            try {
                                serverIndicator = Integer.parseInt(result);
                            } catch (NumberFormatException e) {

                            }
                            // Only the reply 1 counts as accepted. Any other value, an empty body
                            // or a non-200 status publishes -2 and returns, and the finally block
                            // below then releases the client and closes the file.
                            if (serverIndicator == 1) {
                                bytesLeft -= bytesRead;
                                uploadedBytes += bytesRead;
                                progressPercent = (int) (100 * uploadedBytes / fileSize);

                                publishProgress(ResourceOwnerTable.combine(256, progressPercent), 0);
                            } else {
                                publishProgress(ResourceOwnerTable.combine(2048, progressPercent), -2);
                                return null;
                            }
                        } else {
                            /**
                             * empty response
                             */
                            publishProgress(ResourceOwnerTable.combine(2048, progressPercent), -2);
                            return null;
                        }
                    } else {
                        /**
                         * bad response
                         */
                        publishProgress(ResourceOwnerTable.combine(2048, progressPercent), -2);
                        return null;
                    }
                }
                /**
                 * exit readin loop
                 */
                releaseHttpClient();
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException | IllegalStateException e1) {
                e1.printStackTrace();
                e1.printStackTrace();
                // A request that fails because cancelUpload shut the client down can surface here.
                // Once cancelled, nothing is published.
                if (!cancelled) {
                    publishProgress(ResourceOwnerTable.combine(2048, progressPercent), -2);
                }
                return null;
            } finally {
                releaseHttpClient();
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            /**
             * this file has already been uploaded, no need to upload any more
             */
            publishProgress(ResourceOwnerTable.combine(256, 100), 0);
        }

        // The chunk client is no longer needed; the completion and registration steps use
        // HttpURLConnection instead.
        releaseHttpClient();

        // notify server upload completed
        String completeUrl = String.format("http://upload.example/Complete.aspx?uname=%d&fileName=%s", userId, uploadName);
        // Only a reply that parses to 1 lets registration proceed. An empty, non-numeric or
        // non-200 reply, or a malformed URL, leaves this at 0.
        int uploadResult = 0;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(completeUrl).openConnection();
            if (conn.getResponseCode() == 200) {
                byte[] bytes = new byte[8];
                InputStream is = conn.getInputStream();
                if (is != null) {
                    int bytesRead = is.read(bytes);
                    uploadResult = 0;
                    if (bytesRead > 0) {
                        String result = new String(bytes, 0, bytesRead).trim();
                        try {
                            uploadResult = Integer.parseInt(result);
                        } catch (NumberFormatException e) {

                        }
                    }
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // An I/O failure on the completion request publishes -2 and stops, unless the task was
            // cancelled.
            if (!cancelled) {
                publishProgress(ResourceOwnerTable.combine(2048, progressPercent), -2);
            }
            return null;
        }

        // When uploadResult is not 1, the failure is published at 100 percent with detail 0 rather
        // than a negative value.
        if (uploadResult == 1) {
            // upload success

            publishProgress(ResourceOwnerTable.combine(256, 100), 0);

            byte[] bytes = null;
            HttpURLConnection conn = null;
            try {
                // isWillPublishAsChorus selects op newaddchorusmusic, isChorus selects
                // newaddalredychorusmusic, and otherwise insertuserrecord22 goes to
                // UserMusicService.aspx. The first check wins when both flags are set.
                if (recording.isWillPublishAsChorus()) {
                    String chorusTitle = recording.getChorusTitle();
                    boolean isPublic = recording.isPublicChorus();
                    String ids = recording.getInvitedUserIds();
                    String strUrl = null;
                    float headroom = recording.getAudioAmplifyHeadRoom();

                    String urlT = "newaddchorusmusic";
                    // IsPublic is sent as 1 or 0. ChorusMusicPath carries the same uploadName used
                    // during upload, and FileLength is the size measured before uploading.
                    String tt = String.format("StartUserID=%d&BzId=%d&ChorusMusicName=%s&ChorusMusicPath=%s&ChorusTitle=%s&IsPublic=%s&yuntype=0&DevOrigin=%s&ids=%s" +
                                    "&HeadRoom=%s&MusicTime=%d&FileLength=%d&Jd=%s&Wd=%s&Province=%s&City=%s&Country=%s&Careaid=%d",
                            userId,
                            accompanyId,
                            URLEncoder.encode(songName, "UTF-8"),
                            URLEncoder.encode(uploadName, "UTF-8"),
                            URLEncoder.encode(chorusTitle, "UTF-8"),
                            isPublic ? 1 : 0,
                            songOrigin,
                            URLEncoder.encode(ids, "UTF-8"),
                            URLEncoder.encode(headroom + ""),
                            musicTime,
                            fileSize,
                            URLEncoder.encode(longitude, "UTF-8"),
                            URLEncoder.encode(latitude, "UTF-8"),
                            URLEncoder.encode(province, "UTF-8"),
                            URLEncoder.encode(city, "UTF-8"),
                            URLEncoder.encode(country, "UTF-8"),
                            careaId
                    );
                    strUrl = String.format("%s?op=%s&%s",
                            ServerUrls.serviceV2Url + "ChorusMusicService.aspx",
                            urlT,
                            tt);
                    Log.d("RecordingUploadingTask", strUrl);
                    conn = (HttpURLConnection) new URL(strUrl)
                            .openConnection();
                    // Only the read timeout is set here; the getResponseCode call below is what
                    // opens the connection.
                    conn.setReadTimeout(10 * 1000);
                } else if (recording.isChorus()) {
                    String url = null;
                    String remark = "";
                    if (recording == null) remark = "";
                    else remark = recording.getUploadRemark();
                    // The chorus source id and source user id go out as ChorusID and ChorusUserID,
                    // with IsChorus fixed at 1 on this branch.
                    int chorusId = recording.getChorusSourceId();
                    int chorusSourceUserId = recording.getChorusSourceUserId();

                    String urlT = "newaddalredychorusmusic";
                    String tt = String
                            .format("UserID=%d&AccompanyID=%d&MusicNo=%s&SongName=%s&VideoURL=%s&DevOrigin=%s" +
                                            "&IsShare=%d&MusicTime=%d&FileLength=%d&MusicMessage=%s&ChorusID=%d&ChorusUserID=%d&IsChorus=1&Jd=%s&Wd=%s&Province=%s&City=%s&Country=%s&Careaid=%d",
                                    userId, accompanyId, accompanyNo,
                                    URLEncoder.encode(songName, "UTF-8"),
                                    URLEncoder.encode(uploadName, "UTF-8"),
                                    songOrigin, songShare, musicTime, fileSize,
                                    URLEncoder.encode(remark, "UTF-8"), chorusId,
                                    chorusSourceUserId,
                                    URLEncoder.encode(longitude, "UTF-8"),
                                    URLEncoder.encode(latitude, "UTF-8"),
                                    URLEncoder.encode(province, "UTF-8"),
                                    URLEncoder.encode(city, "UTF-8"),
                                    URLEncoder.encode(country, "UTF-8"),
                                    careaId
                            );

                    url = String.format("%s?op=%s&%s",
                            ServerUrls.serviceV2Url + "ChorusMusicService.aspx",
                            urlT, tt);
                    Log.d("RecordingUploadingTask", url);
                    conn = (HttpURLConnection) new URL(url)
                            .openConnection();
                    conn.setReadTimeout(10 * 1000);
                } else {
                    String url = null;
                    String remark = "";
                    if (recording == null)
                        remark = "";
                    else
                        remark = recording.getUploadRemark();

                    // The plain-record request is the only one that sends DogInfo and IsLocal, and
                    // IsLocal is filled with accompanyType.
                    String urlT = "insertuserrecord22";
                    String tt = String.format("SongName=%s&VideoURL=%s&UserID=%d&AccompanyID=%d&DevOrigin=%s&IsShare=%d"
                                    + "&MusicTime=%d&fileLength=%d&DogInfo=%s&MusicNo=%s&MusicMessage=%s"
                                    + "&Jd=%s&Wd=%s&Province=%s&City=%s&Country=%s&Careaid=%d&IsLocal=%d",
                            URLEncoder.encode(songName, "UTF-8"),
                            URLEncoder.encode(uploadName, "UTF-8"),
                            userId, accompanyId, songOrigin, songShare,
                            musicTime, fileSize,
                            URLEncoder.encode(dogInfo), accompanyNo,
                            URLEncoder.encode(remark, "UTF-8"),
                            URLEncoder.encode(longitude, "UTF-8"),
                            URLEncoder.encode(latitude, "UTF-8"),
                            URLEncoder.encode(province, "UTF-8"),
                            URLEncoder.encode(city, "UTF-8"),
                            URLEncoder.encode(country, "UTF-8"),
                            careaId,
                            accompanyType
                    );
                    url = String.format("%s?op=%s&%s",
                            ServerUrls.serviceV2Url + "UserMusicService.aspx",
                            urlT, tt);
                    Log.d("RecordingUploadingTask", url);
                    conn = (HttpURLConnection) new URL(url)
                            .openConnection();
                    conn.setReadTimeout(10 * 1000);
                }
                // A non-200 status skips parsing and falls through to the -2 failure publish after
                // this block.
                if (conn.getResponseCode() == 200) {
                    DataInputStream dis = null;
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    try {
                        dis = new DataInputStream(conn.getInputStream());
                        byte[] chunk = new byte[4096];
                        int n;
                        // Reads the whole body into memory in 4 KiB pieces, because the XML parser
                        // takes a byte array. A read error publishes -2 and returns after the
                        // stream is closed.
                        while ((n = dis.read(chunk)) != -1) {
                            bos.write(chunk, 0, n);
                        }
                        bytes = bos.toByteArray();
                    } catch (IOException e) {
                        publishProgress(ResourceOwnerTable.combine(2048, 100), -2);
                        return null;
                    } finally {
                        if (dis != null) {
                            try {
                                dis.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                    // The reply is parsed into a RangeInfo. A min value of 1 leads to failure, and
                    // the max value carries the new id. A missing result, a min of 1 or an id of 0
                    // all fall through to the failure publish below.
                    MusicResultHandler handler = new MusicResultHandler();
                    XmlParser<MusicResultHandler> parser = new XmlParser<MusicResultHandler>();
                    handler = parser
                            .parse(handler, bytes);
                    RangeInfo ri = handler.getResult();
                    if (ri != null) {
                        if (ri.getMinValue() == 1) {
                        } else {
                            int songid = ri.getMaxValue();
                            if (songid != 0) {
                                // The id is stored on the entity as the published chorus id or as
                                // the song id, matching the request branch chosen above.
                                if (recording.isWillPublishAsChorus()) {
                                    recording.setPublishChrousId(songid);
                                    Logger2.debug("RecordingUploadingTask", recording.getPublishChrousId() + "");
                                } else {
                                    recording.setSongID(songid);
                                    Logger2.debug("RecordingUploadingTask", recording.getSongID() + "");
                                }
                                // The only progress call with a third value, which
                                // onProgressUpdate forwards as the id together with the chorus
                                // flag.
                                publishProgress(ResourceOwnerTable.combine(512, 100), 0, songid);

                                // FamilyHelper.updateFamilySort(familyId, 1) runs only when
                                // getFamilyId returns a positive id for this user. The task then
                                // ends successfully.
                                int familyId = FamilyHelper.getFamilyId(userId);
                                if (familyId > 0) {
                                    FamilyHelper.updateFamilySort(familyId, 1);
                                }
                                return null;
                            }
                        }
                    }
                }
                publishProgress(ResourceOwnerTable.combine(2048, 100), -2);
            } catch (IOException e) {
                e.printStackTrace();
                // I/O errors during registration publish -2 with the current percent, unless the
                // task was cancelled.
                if (!cancelled) {
                    publishProgress(ResourceOwnerTable.combine(2048, progressPercent), -2);
                }
            }
        } else {
            // failed
            publishProgress(ResourceOwnerTable.combine(2048, 100), 0);
        }
        return null;
    }

    /**
     * Reads the field once into a local, so another thread nulling it cannot affect the
     * check-then-shutdown. Shutting the client down makes a request blocked on it fail when
     * cancelUpload runs.
     */
    private void releaseHttpClient() {
        HttpClient client = httpClient;
        if (client != null && client.getConnectionManager() != null) {
            client.getConnectionManager().shutdown();
            httpClient = null;
        }
    }

    /**
     * Code from the last forwarded update, starting at -1. Only onProgressUpdate uses it, so it is
     * read and written on the UI thread.
     */
    int lastReportedCode = -1;

    /**
     * Runs on the UI thread with the values from publishProgress: the code, a detail value and, on
     * the success path, a song id.
     */
    @Override
    protected void onProgressUpdate(Integer... codeArray) {
        int code = codeArray[0];
        Logger2.debug("RecordUploatTask", "erro code = " + codeArray[1]);
        // Drops an update whose code equals the previous one, ignoring the detail and id values.
        // For example, two chunks that both leave progress at 37 percent produce one callback.
        if (code == this.lastReportedCode) {
            // this is already reported, we don't report indentical message for many times
            return;
        }
        if (cancelled) {
            // this task is already cancelled, do not report
            return;
        }
        // Only an update whose ResourceOwnerTable.highByte is 512 and that carries a third value
        // uses the five-argument callback with the chorus flag and id. Every other update uses the
        // three-argument form.
        if (ResourceOwnerTable.highByte(code) == 512 &&
                codeArray.length == 3) {
            this.callback.onTaskStateChanged(localKey, code, codeArray[1].intValue(), recording.isWillPublishAsChorus(), codeArray[2]);
        } else {
            this.callback.onTaskStateChanged(localKey, code, codeArray[1].intValue());
        }
        lastReportedCode = code;
    }

    @SuppressLint("NewApi")
    public void start() {
        try {
            if (Build.VERSION.SDK_INT >= 11) {
                this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                this.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the flag first, so the upload loop and every catch block see it before the interrupting
     * cancel and the client shutdown raise errors. After this, no further update reaches the
     * callback.
     */
    public void cancelUpload() {
        this.cancelled = true;
        this.cancel(true);
        this.releaseHttpClient();
    }
}
