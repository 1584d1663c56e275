/*
 * Uploads one recorded work to Upyun on an AsyncTask worker thread and then registers it with the
 * server. The constructor takes a snapshot of location data from saved app state and builds its
 * own HttpClient. doInBackground finds the file, asks the server for bucket, path and key, and
 * uploads through a DecryptingUpyunPostFileOperation whose listener feeds reportProgress. It then
 * calls the chorus-publish API, the join-chorus service or the solo-record service. Outcomes
 * travel as packed codes through publishProgress to onProgressUpdate on the UI thread, which hands
 * them to RecordingsManager under the local cache key; cancelUpload sets a flag, cancels the task
 * and shuts the client down under the lock that doInBackground's finally block also takes.
 */
package com.pelmezo.ktvdaren.recording;

import com.pelmezo.ktvdarenlib.network.RequestSpec;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.pelmezo.ktvdaren.activities.family.FamilyHelper;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.net.LocationHolder;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdaren.util.DecryptingUpyunPostFileOperation;
import com.pelmezo.ktvdaren.util.FlagSwitch;
import com.pelmezo.ktvdaren.util.UpyunPostFileOperation;
import com.pelmezo.ktvdarenlib.XMLHandler.MusicResultHandler;
import com.pelmezo.ktvdarenlib.XMLHandler.UploadPathXmlHandler;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.config.AppContextHolder;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.AddressInfo;
import com.pelmezo.ktvdarenlib.model.LocationInfo;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.model.RangeInfo;
import com.pelmezo.ktvdarenlib.model.ZuopinEntity;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.network.HttpHelper;
import com.pelmezo.ktvdarenlib.network.ThreadSafeHttpClientFactory;
import com.pelmezo.ktvdarenlib.util.SharedPrefsConfig;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.json.JSONObject;

/** 录音上传任务类 */
public class RecordingUploadTask extends AsyncTask<Void, Integer, Void> {


    /**
     * Last packed code that was passed on, starting at 0; onProgressUpdate drops a value equal to
     * it.
     */
    private int lastProgressValue;
    //当前数据管理类的引用
    private RecordingsManager manager;
    //需要上传的录音数据实体
    private ZuopinEntity mZpEntity;
    //录音对应的缓存key
    private String localKey;

    //定位信息初始化
    private String longitude = null;
    private String latitude = null;
    private String province = null;
    private String city = null;
    private String country = null;
    private int careaId = 0;

    /** 是否已取消 */
    private volatile boolean cancelled = false;
    /**
     * Baseline that UpyunProgressListener subtracts from the bytes sent before it applies its 30
     * KB reporting step.
     */
    long lastReportedBytes;
    /**
     * Created once per task; both doInBackground's finally block and cancelUpload shut it down and
     * set it to null inside synchronized(this).
     */
    private HttpClient httpClient;

    public RecordingUploadTask(ZuopinEntity zpEntity) {
        Log.d("RecordingUploadUpyunTask", "Upyun 上传");
        mZpEntity = zpEntity;
        localKey  = mZpEntity.getLocalKey();
        manager   = RecordingsManager.getInstance();

        //定位数据实体初始化
        LocationHolder.appState = new SharedPrefsConfig(KtvDarenApplication.application).loadAppState();
        LocationInfo locationInfo = LocationHolder.appState.getMediaConfig();
        longitude = locationInfo.getLongitude() + "";
        latitude = locationInfo.getLatitude() + "";
        province = locationInfo.getProvince();
        city = locationInfo.getCity();
        country = locationInfo.getArea();
        // Area id sent as the Careaid parameter in both registration URLs.
        careaId = locationInfo.getTargetArea();
        if(null == longitude){
            longitude = "";
        }
        if(null == latitude){
            latitude = "";
        }
        if(null == province){
            province = "";
        }
        // A missing city falls back to the target city and then to an empty string. Each location
        // string is made non-null because later it goes through URLEncoder.encode, which cannot
        // take null.
        if(null == city){
            city = locationInfo.getTargetCity();
            if(null == city){
                city = "";
            }
        }
        if(null == country){
            country = "";
        }
        // This client carries the Upyun upload. Cancelling works by shutting it down, which ends
        // its connections.
        this.httpClient = new ThreadSafeHttpClientFactory().createHttpClient();
    }


    /**
     * 上传录音文件到 Upyun，并向服务器提交作品信息
     */
    @Override
    protected Void doInBackground(Void... params) {
        // Declared outside the try so the finally block can close whatever was opened when an
        // exception leaves early.
        InputStream in = null;
        ByteArrayOutputStream bao = null;
        HttpURLConnection connection = null;
        try {
            int uid = mZpEntity.getUserID();
            // A zero user id is rejected at once; like every failure in this method, it lands in
            // the catch, which reports it and publishes the failure code.
            if(uid == 0){
                throw new Exception("userId must be positive integer");
            }
            String account = AccountManager.getInstance().getCurrentUsername(KtvDarenApplication.application);
            if(null == account){
                // A missing login name becomes an empty string so the recordings path below can
                // still be built.
                account = "";
            }
            // 得到文件全路径
            File fZpu;
            // Set-top-box recordings are read from the scanner's mp3 directory; the others are
            // read from a subfolder, named after the account, of the recordings directory.
            if (mZpEntity.isSTBRecord()) {
                fZpu = new File(SongFileScanner.mp3Dir, mZpEntity
                        .getMusicPath());
            } else {
                File fDir = new File(StoragePaths.recordingsDir, account);
                fZpu = new File(fDir, mZpEntity.getMusicPath());
            }

            if (!fZpu.exists()) {
                throw new Exception("recording file not exist: "
                        + fZpu.getPath());
            }

            //保存录音文件长度到音频实体
            mZpEntity.setFileLength(fZpu.length());

            // 获取上传到upyun需要的参数
            RequestSpec uploadFilePath = ApiRequests.getUploadFileToUpyun(uid, 2);
            String responseText = HttpHelper.requestText(uploadFilePath);
            // A null reply is passed on as null data rather than dereferenced; if no address comes
            // back, the check below throws.
            byte[] responseData = (null == responseText) ? null : responseText.getBytes();

            XmlParser<UploadPathXmlHandler> parser = new XmlParser<UploadPathXmlHandler>();
            UploadPathXmlHandler resultHandler = parser.parse(new UploadPathXmlHandler(), responseData);
            AddressInfo addressInfo = resultHandler.getUploadPath();

            if (null == addressInfo) {
                throw new Exception("getting upload params from server failed");
            }

            String bucketName = addressInfo.getBucketName();
            String accountPath = addressInfo.getUploadPath();
            String secretKey   = addressInfo.getSecretKey();
            // Bucket and path must be non-blank, while the secret key is passed on without a
            // check.
            if (CacheImageUtil.isBlankString(bucketName)
                    || CacheImageUtil.isBlankString(accountPath)) {
                throw new Exception("getting upload path from server failed");
            }
            accountPath = accountPath.trim();
            bucketName   = bucketName.trim();

            // Remote file name is the user id, an underscore and the entity's upload name; uid 42
            // with upload name abc.mp3 gives 42_abc.mp3.
            String fileName = uid + "_"
                    + mZpEntity.getUploadName();
            // Upyun 上的保存路径
            String savePath = accountPath.replace('\\', '/');
            if (!savePath.startsWith("/")) {
                savePath = "/" + savePath;
            }
            if (!savePath.endsWith("/")) {
                savePath = savePath + "/";
            }
            savePath += fileName;

            // The progress listener gets this task so it can call reportProgress from the upload
            // thread.
            UpyunPostFileOperation uploader = new DecryptingUpyunPostFileOperation(
                    bucketName, fZpu.getPath(), savePath, 2,
                    new UpyunProgressListener(this), secretKey);

            // 已取消则不再上传
            if (cancelled) {
                return null;
            }

            int result = uploader.upload(httpClient);
            // Any non-zero return from upload counts as failure.
            if (result != 0) {
                throw new Exception("upload file to upyun failed");
            }

            // 去掉路径中第一个反斜杠及其之前的部分（如盘符）
            int pos = accountPath.indexOf('\\');
            if (pos > 0) {
                pos++;
                accountPath = accountPath.substring(pos);
            }

            if (!accountPath.endsWith("\\")) {
                accountPath = accountPath + "\\";
            }
            String VideoURL = accountPath + fileName;

            String strUrl = "";

            // 以合唱形式发布
            if (mZpEntity.isWillPublishAsChorus()) {
                String chorusTitle = mZpEntity.getChorusTitle(); // 作品的标题
                boolean isPublicRecord = mZpEntity.isPublicChorus(); // 是否公开
                String chorusTogether = mZpEntity.getInvitedUserIds();
                float outputHeaderRoom = mZpEntity.getAudioAmplifyHeadRoom();

                RequestSpec chorusUrl = ApiRequests.addChorus(uid,
                        mZpEntity.getAccompanyId(),
                        mZpEntity.getAccompanyNo(),
                        mZpEntity.getSongName(),
                        VideoURL,
                        chorusTitle,
                        isPublicRecord,
                        true,
                        mZpEntity.getSongOrigin(),
                        chorusTogether,
                        outputHeaderRoom,
                        mZpEntity.getFileLength(),
                        mZpEntity.getMusicTime(), longitude, latitude, province, city, country, careaId);

                String chorusResponse = HttpHelper.requestText(chorusUrl);
                // ChorusPublishCallback supplies the REntity<String> generic type so fastjson
                // fills data as a String. That string is then parsed as JSON to get the new id
                // under "mid"; a missing key throws into the catch.
                REntity<String> response = com.alibaba.fastjson.JSON.parseObject(chorusResponse, new ChorusPublishCallback(this));

                if(null != response && null != response.getData()){
                    JSONObject jsonObject = new JSONObject(response.getData());
                    int songId = jsonObject.getInt("mid");
                    mZpEntity.setPublishChrousId(songId);
                    // Success is published as three values: the combine(512, 100) code, 0 and the
                    // new id. onProgressUpdate forwards the id only when highByte gives 512 and
                    // there are exactly three values.
                    publishProgress(ResourceOwnerTable.combine(512, 100),
                            0,
                            songId);

                    int familyId = FamilyHelper.getFamilyId(uid);
                    // updateFamilySort runs only for a positive family id.
                    if(familyId > 0){
                        FamilyHelper.updateFamilySort(familyId, 1);
                    }
                } else{
                    // A missing reply or missing data sends the failure code as two values, which
                    // onProgressUpdate hands to the plain three-argument callback.
                    publishProgress(ResourceOwnerTable.combine(2048, 0), 0);
                }
                return null;
            }

            // This branch joins an existing chorus and sends the source chorus id and its user id.
            // The else branch registers a solo recording.
            if (mZpEntity.isChorus()) {
                // 合唱
                String remark = mZpEntity == null ? ""
                        : mZpEntity.getUploadRemark();
                int chorusMusicId = mZpEntity.getChorusSourceId();
                int chorusUserId = mZpEntity.getChorusSourceUserId();

                String baseUrl = ServerUrls.serviceV2Url + "ChorusMusicService.aspx";
                // Placeholders and arguments must keep the same order and count. Text values are
                // URL-encoded as UTF-8, while numbers, the accompany number and the song origin go
                // in unchanged, and IsShare is always 1.
                String param = "UserID=%d&AccompanyID=%d&MusicNo=%s&SongName=%s&VideoURL=%s&DevOrigin=%s&IsShare=%d&MusicTime=%d&FileLength=%d&MusicMessage=%s&ChorusID=%d&ChorusUserID=%d&IsChorus=1&Jd=%s&Wd=%s&Province=%s&City=%s&Country=%s&Careaid=%d&yuntype=1";
                StringBuilder sb = new StringBuilder();
                sb.append(baseUrl);
                sb.append("?");
                sb.append("op=");
                sb.append("newaddalredychorusmusic");
                sb.append("&");
                sb.append(String.format(
                        param,
                        uid,
                        mZpEntity.getAccompanyId(),
                        mZpEntity.getAccompanyNo(),
                        URLEncoder.encode(mZpEntity.getSongName(), "UTF-8"),
                        URLEncoder.encode(VideoURL, "UTF-8"),
                        mZpEntity.getSongOrigin(),
                        1,
                        mZpEntity.getMusicTime(),
                        mZpEntity.getFileLength(),
                        URLEncoder.encode(remark, "UTF-8"),
                        chorusMusicId,
                        chorusUserId,
                        URLEncoder.encode(longitude, "UTF-8"),
                        URLEncoder.encode(latitude, "UTF-8"),
                        URLEncoder.encode(province, "UTF-8"),
                        URLEncoder.encode(city, "UTF-8"),
                        URLEncoder.encode(country, "UTF-8"),
                        careaId));

                strUrl = sb.toString();

            } else {
                // 单独录音
                String mc = "";
                if (mZpEntity != null) {
                    mc = mZpEntity.getUploadRemark();
                }

                String baseUrl = ServerUrls.serviceV2Url + "UserMusicService.aspx";
                // Same rules as the chorus format. The final %d, IsLocal, takes
                // getAccompanyType(), and DogInfo is encoded as well, so it must not be null.
                String param = "SongName=%s&VideoURL=%s&UserID=%d&AccompanyID=%d&DevOrigin=%s&IsShare=%d&MusicTime=%d&fileLength=%d&DogInfo=%s&MusicNo=%s&MusicMessage=%s&Jd=%s&Wd=%s&Province=%s&City=%s&Country=%s&Careaid=%d&IsLocal=%d";
                StringBuilder sb = new StringBuilder();
                sb.append(baseUrl);
                sb.append("?");
                sb.append("op=");
                sb.append("insertuserrecordtoupyun");
                sb.append("&");
                sb.append(String.format(
                        param,
                        URLEncoder
                                .encode(mZpEntity.getSongName(), "UTF-8"),
                        URLEncoder.encode(VideoURL, "UTF-8"),
                        uid,
                        mZpEntity.getAccompanyId(),
                        mZpEntity.getSongOrigin(),
                        1,
                        mZpEntity
                                .getMusicTime(),
                        mZpEntity
                                .getFileLength(),
                        URLEncoder
                                .encode(mZpEntity.getDogInfo(), "UTF-8"),
                        mZpEntity.getAccompanyNo(),
                        URLEncoder.encode(mc, "UTF-8"),
                        URLEncoder.encode(longitude, "UTF-8"),
                        URLEncoder.encode(latitude, "UTF-8"),
                        URLEncoder.encode(province, "UTF-8"),
                        URLEncoder.encode(city, "UTF-8"),
                        URLEncoder.encode(country, "UTF-8"),
                        careaId,
                        mZpEntity.getAccompanyType()));
                strUrl = sb.toString();
            }


            Log.d("UploadToUpyun", strUrl);

            // The registration uses a plain HttpURLConnection rather than httpClient, with only a
            // 30-second read timeout set.
            URL htmlUrl = new URL(strUrl);

            connection = (HttpURLConnection) htmlUrl.openConnection();
            connection.setReadTimeout(30 * 1000);

            // Any status other than 200 throws and ends in the shared failure path.
            int status = connection.getResponseCode();

            if (status == 200) {
                byte[] buf = new byte[512];

                in = connection.getInputStream();
                bao = new ByteArrayOutputStream();
                int readCount;
                // Copies the body into memory in 512-byte chunks until the end of the stream.
                while ((readCount = in.read(buf)) > 0) {
                    bao.write(buf, 0, readCount);
                    bao.flush();
                }
                // The stream, connection and buffer are closed and nulled once the body is read,
                // so the finally block does not close them a second time.
                try {
                    in.close();
                } catch (Exception e) {
                    // 忽略关闭异常
                }
                in = null;
                connection.disconnect();
                connection = null;
                byte[] resultBytes = bao.toByteArray();
                bao.close();
                bao = null;

                XmlParser<MusicResultHandler> musicParser = new XmlParser<MusicResultHandler>();
                MusicResultHandler musicResultHandler = musicParser.parse(new MusicResultHandler(), resultBytes);
                RangeInfo resultInfo = musicResultHandler.getResult();

                // A missing result or result code 1 means failure. Any other code succeeds only
                // when it carries a non-zero song id.
                if (resultInfo == null
                        || resultInfo.getResultCode() == 1) {

                    publishProgress(ResourceOwnerTable.combine(2048, 0), 0);
                } else {
                    int songId = resultInfo.getSongId();
                    if(0 != songId){
                        if (mZpEntity.isWillPublishAsChorus()) {
                            mZpEntity.setPublishChrousId(songId);
                        } else {
                            mZpEntity.setSongID(songId);
                        }

                        publishProgress(ResourceOwnerTable.combine(512, 100),
                                0,
                                songId);

                        int familyId = FamilyHelper.getFamilyId(uid);
                        if(familyId > 0){
                            FamilyHelper.updateFamilySort(familyId, 1);
                        }
                    } else{
                        publishProgress(ResourceOwnerTable.combine(2048, 0), 0);
                    }
                }

            } else {
                throw new Exception("adding record failed");
            }

        } catch (Exception e) {
            // Every exception, from a missing file to a bad reply, is printed, reported twice
            // through MobclickAgent (the exception, then its message with the entity dump) and
            // published as the failure code.
            e.printStackTrace();
            com.umeng.analytics.MobclickAgent.reportError(AppContextHolder.appContext, e);
            String message = e.getMessage() + "\r\n     ZuopinEntity Info:\r\n    " + mZpEntity.toString();
            com.umeng.analytics.MobclickAgent.reportError(AppContextHolder.appContext, message);
            publishProgress(ResourceOwnerTable.combine(2048, 0), 0);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bao != null) {
                try {
                    bao.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }

            // The HttpClient is shut down under the same lock as in cancelUpload, and the field is
            // nulled, so its connection manager is shut down at most once, whichever runs first.
            synchronized (this) {
                if (this.httpClient != null) {
                    ClientConnectionManager connMgr = httpClient
                            .getConnectionManager();
                    if (connMgr != null) {
                        connMgr.shutdown();
                    }
                    this.httpClient = null;
                }
            }
        }
        return null;
    }

    /** 供上传进度回调发布进度 */
    void reportProgress(Integer... values) {
        // publishProgress is protected and final in AsyncTask, so this package-visible wrapper is
        // how UpyunProgressListener posts progress from the upload thread.
        publishProgress(values);
    }

    /** 更新进度 */
    @Override
    protected void onProgressUpdate(Integer... pp) {
        // Runs on the UI thread. Only the first value is compared, so a repeated code with
        // different extra values is dropped.
        int v = pp[0];
        if (v == lastProgressValue) {
            return; // no change in progress value
        }
        // Once the task is cancelled nothing is forwarded, and lastProgressValue keeps its old
        // value.
        if (!cancelled) {
            // A success code with three values sends the new id and the chorus-publish flag to the
            // five-argument callback. Every other value, including upload percentages from
            // combine(256, n), goes to the three-argument one.
            if(ResourceOwnerTable.highByte(v) == 512 && pp.length == 3){
                manager.onTaskStateChanged(localKey, v, pp[1],
                        mZpEntity.isWillPublishAsChorus(),
                        pp[2]);

                // FlagSwitch flag 7 is set only after a successful registration is passed on.
                FlagSwitch.setFlag(7, true);
            } else{
                manager.onTaskStateChanged(localKey, v, pp[1]);
            }
            lastProgressValue = v;
        }
    }

    /** 取消上传 */
    public void cancelUpload() {
        // doInBackground and onProgressUpdate both check this volatile flag. cancel(true) also
        // interrupts the worker thread.
        cancelled = true;
        cancel(true);
        // Shutting down the connection manager ends the client's open connections, so an upload
        // running through httpClient fails instead of running to the end.
        synchronized (this) {
            if (this.httpClient != null) {
                ClientConnectionManager connMgr = httpClient
                        .getConnectionManager();
                if (connMgr != null) {
                    connMgr.shutdown();
                }
                this.httpClient = null;
            }
        }
    }

    @SuppressLint("NewApi")
    public void startUpload() {
        try {
            // From API 11 on, the task runs on the thread pool executor, so several uploads can
            // run at once. Older versions use plain execute.
            if (Build.VERSION.SDK_INT >= 11) {
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new Void[0]);
            } else {
                execute(new Void[0]); // upload single audio file
            }
        } catch (Exception e) {
            // Errors from starting, such as the IllegalStateException thrown when a task is run
            // twice, are only printed.
            e.printStackTrace();
        }
    }
}
