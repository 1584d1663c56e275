/*
 * Downloads a track's .mp3 plus, unless the extension is empty, a companion file with the same
 * base name into StoragePaths.hiddenAccompanyDir, as an AsyncTask. download first requests both
 * URLs to read their response codes and content lengths. It then checks external storage, measures
 * any partial files already on disk, and fetches the song and then the companion file, each on a
 * fresh connection with a Range header so interrupted downloads resume. Every outcome is published
 * as a pair {state, statusFlags}, which notifyProgress hands to
 * AccompanyDownloadManager.updateTaskStatus under requestId. One percentage covers the sum of both
 * sizes.
 */
package com.pelmezo.ktvdarenlib.download;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.pelmezo.ktvdarenlib.model.AccompanyTrack;
import com.pelmezo.ktvdarenlib.config.StoragePaths;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 下载一首伴奏带
 */
public class AccompanyDownloadTask extends AsyncTask {

    /**
     * Overwritten in the constructor whenever the song name is non-empty: it becomes "" for an
     * empty type name, otherwise "." plus the type name.
     */
    private String extension = ".tsl";
    private HttpURLConnection accompanyConnection;
    private URL accompanyUrl = null;

    private InputStream inputStream;
    private BufferedOutputStream outputStream;

    /**
     * Zero makes download return at once without publishing anything.
     */
    private int requestId = 0;
    /**
     * The status word published with each state. getHighByte, getMidByte and getLowWord split it
     * into its top byte, its third byte and its low 16 bits.
     */
    private int statusFlags = 0;
    private AccompanyTrack song;
    private String fileName;
    private HttpURLConnection songConnection;
    private URL songUrl = null;
    private int quality;
    /**
     * The singleton is captured at construction, and notifyProgress reports to it.
     */
    private final AccompanyDownloadManager manager = AccompanyDownloadManager.getInstance();

    /**
     * Delegates to download, which always returns null; results reach the manager only through
     * publishProgress.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return download((Void[])params);
    }

    /**
     * Runs on the UI thread for every publishProgress call and passes the Integer pair on
     * unchanged.
     */
    @Override
    protected void onProgressUpdate(Object[] values) {
        notifyProgress((Integer[]) values);
    }

    /**
     * requestId is set whatever the name is, but with a null or empty songName both URLs stay
     * null, so download later reports a missing URL. Example: "a/b/Song.mp3" loses its suffix to
     * become "a/b/Song", fileName becomes "Song", and the URL paths end in "a/b/Song.mp3" and
     * "a/b/Song" plus the extension.
     */
    private AccompanyDownloadTask(int songId, String songName, int videoQuality, String ext) {

        requestId = songId;
        if (songName != null && !"".equals(songName)) {

            if ("".equals(ext))
                extension = "";
            else
                extension = "." + ext;

            // i > 0 leaves a name that starts with a dot untouched.
            int i = songName.lastIndexOf(".");
            if (i > 0)
                songName = songName.substring(0, i);

            i = songName.lastIndexOf('/');
            // A slash at index 0, or no slash at all, keeps the whole remaining name as the local
            // file name.
            if (i > 0) {
                try {
                    fileName = songName.substring(i + 1);
                }
                catch (IndexOutOfBoundsException e) {
                    fileName = "";
                }
            }
            else
                fileName = songName;

            try {
                // URLEncoder turns spaces into "+" and slashes into "%2F". The two replaces give
                // back "%20" and "/", so "My Song" becomes "My%20Song" and directory separators
                // stay part of the path.
                songUrl = new URL("http://media.download.example/BzMusic/" + URLEncoder.encode(songName, "UTF-8").replace("+", "%20").replace("%2F", "/") + ".mp3");
                accompanyUrl = new URL("http://media.download.example/BzMusic/" + URLEncoder.encode(songName, "UTF-8").replace("+", "%20").replace("%2F", "/") + extension);
            }
            catch (MalformedURLException e) {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            quality = videoQuality;
        }
    }

    /**
     * Uses 256 as the default quality.
     */
    public AccompanyDownloadTask(AccompanyTrack song){

        this(song, 256);
    }

    /**
     * Keeps the track so download can record both content lengths on it.
     */
    public AccompanyDownloadTask(AccompanyTrack song, int videoQuality){

        this(song.getBzId(), song.getPath(), videoQuality, song.getLyricTypeName());
        this.song = song;
    }

    /**
     * Each return path publishes at most one final state, except the cancelled and requestId == 0
     * paths, which publish nothing. 2048 is passed on every error path, 256 with a rising
     * percentage and 512 at 100%.
     */
    protected Void download(Void... voids) {

        if (requestId == 0)
            return null;

        statusFlags = 0x210000;

        if (songUrl == null) {
            // One marker is ORed in when the song URL is missing and another when the companion
            // URL is missing; the check stops at the first null.
            statusFlags |= 0x1000000;
            publishProgress(new Integer[]{DownloadStateFlags.combine(2048, quality), statusFlags});
            closeStreams();
            return null;
        } else if(accompanyUrl == null) {
            statusFlags |= 0x2000000;
            publishProgress(new Integer[]{DownloadStateFlags.combine(2048, quality), statusFlags});
            closeStreams();
            return null;
        }

        try {

            // The high byte is reset to one marker before the song request and to another before
            // the companion request. A response code ORed in later is therefore tied to the
            // request that produced it.
            statusFlags = 0x1000000;
            if(songUrl == null){
                Log.d("Accompanydownload","");
            }else{
                Log.d("Accompanydownload",songUrl.getPath());
            }

            songConnection = (HttpURLConnection) songUrl.openConnection();
            songConnection.setAllowUserInteraction(true);

            // getResponseCode sends the request. Only 200 counts as success here; this connection
            // is used for its content length and then replaced.
            int responseCode = songConnection.getResponseCode();

            if (responseCode != HttpURLConnection.HTTP_OK) {

                closeStreams();
                // Example: a 404 on the song gives 0x1000000 | 0x20000 | 0x194 = 0x1020194.
                statusFlags |= 0x20000;
                // the lower 16 bits carry the HTTP response code
                statusFlags = (statusFlags | (responseCode & 0xffff));
                publishProgress(new Integer[]{DownloadStateFlags.combine(2048, quality), statusFlags});
                return null;
            }

            // With an empty extension no companion request is made and accompanyConnection stays
            // null.
            if (!"".equals(extension)) {

                statusFlags = 0x2000000;
                accompanyConnection = (HttpURLConnection) accompanyUrl.openConnection();
                responseCode = accompanyConnection.getResponseCode();

                if (responseCode != HttpURLConnection.HTTP_OK) {

                    closeStreams();
                    statusFlags |= 0x20000;
                    statusFlags = (statusFlags | (responseCode & 0xffff));
                    publishProgress(new Integer[]{DownloadStateFlags.combine(2048, quality), statusFlags});
                    return null;
                }
            }
        }
        catch (IOException e) {

            e.printStackTrace();
            closeStreams();
            // Timeouts of this type are marked with 0x30000 and any other IOException with
            // 0x10000, both on top of the request marker.
            if (e instanceof ConnectTimeoutException) {

                statusFlags |= 0x30000;
                publishProgress(new Integer[]{DownloadStateFlags.combine(2048, quality), statusFlags});
                return null;
            }
            statusFlags |= 0x10000;
            publishProgress(new Integer[]{DownloadStateFlags.combine(2048, quality), statusFlags});
            return null;
        }

        // This value is what gets published if the storage-ready check below fails, since that
        // branch adds no bits of its own.
        statusFlags = 0x110000;

        int songSize = songConnection.getContentLength();
        int accompanySize = "".equals(extension) ? 0 : accompanyConnection.getContentLength();

        // Only tasks built from a track record the sizes: the song length through setPlayCount and
        // the companion length through setLikeCount.
        if(song != null) {
            song.setPlayCount(songSize);
            song.setLikeCount(accompanySize);
        }
        // The denominator for every percentage below, so progress runs across both files as one
        // total.
        int totalSize = songSize + accompanySize;

        String state = Environment.getExternalStorageState();

        // An unmounted or read-only card ORs in 2; any other state that is not mounted publishes
        // the flags as they are.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {

            closeStreams();
            if (state.equals(Environment.MEDIA_UNMOUNTED))
                statusFlags |= 2;
            else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
                statusFlags |= 2;

            publishProgress(new Integer[]{DownloadStateFlags.combine(2048, quality), statusFlags});
            return null;
        }

        if (!AccompanyDownloadManager.getInstance().isStorageReady()) {

            closeStreams();
            publishProgress(new Integer[]{DownloadStateFlags.combine(2048, quality), statusFlags});
            return null;
        }

        // Creates the target directory on first use; the download stops if it neither exists nor
        // can be made.
        if (!StoragePaths.hiddenAccompanyDir.exists() && !StoragePaths.hiddenAccompanyDir.mkdirs()) {

            closeStreams();
            if (state.equals(Environment.MEDIA_UNMOUNTED))
                statusFlags |= 2;
            else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
                statusFlags |= 2;

            publishProgress(new Integer[]{DownloadStateFlags.combine(2048, quality), statusFlags});
            return null;
        }

        File songFile, accompanyFile = null;
        long songDownloaded = 0, accompanyDownloaded = 0;
        int percentageDownloaded = 0;
        // accompanyFile stays null with an empty extension. The companion phase is then skipped
        // because its size is 0.
        songFile = new File(StoragePaths.hiddenAccompanyDir, fileName + ".mp3");
        if (!"".equals(extension))
            accompanyFile = new File(StoragePaths.hiddenAccompanyDir, fileName + extension);

        // A partial file's length is the resume offset. A file longer than the remote size cannot
        // be a prefix of it, so it is deleted and the download starts at 0.
        if (songFile.exists()) {

            songDownloaded = songFile.length();
            if (songDownloaded > songSize) {

                songFile.delete();
                songDownloaded = 0;
            }
        }

        if (accompanyFile != null && accompanyFile.exists()) {

            accompanyDownloaded = accompanyFile.length();
            if (accompanyDownloaded > accompanySize) {

                accompanyFile.delete();
                accompanyDownloaded = 0;
            }
        }

        // Example: sizes 3,000,000 and 1,000,000, with both files fully on disk, give 100 and
        // report completion (512) without downloading. With only 2,000,000 song bytes present the
        // result is 50, published as progress (256).
        long downloadedNow = songDownloaded + accompanyDownloaded;
        if (downloadedNow > 0) {

            percentageDownloaded = (int) (downloadedNow * 100 / totalSize);
            if (percentageDownloaded == 100) {

                publishProgress(new Integer[]{DownloadStateFlags.combine(512, 100), 0});
                closeStreams();
                return null;
            }
            publishProgress(new Integer[]{DownloadStateFlags.combine(256, percentageDownloaded), 0});
        }

        // Skipped when the song file is already complete, so the task can go straight to the
        // companion file.
        if (songDownloaded < songSize) {

            statusFlags = 0x1000000;
            // 100 KB read buffer, reused for every chunk.
            byte[] data = new byte[1024 * 100];
            int count;

            try {

                if (!songFile.exists())
                    songFile.createNewFile();
                // Opened in append mode so new bytes extend the partial file.
                outputStream = new BufferedOutputStream(new FileOutputStream(songFile, true));
            }
            catch (IOException e) {

                e.printStackTrace();
                closeStreams();
                statusFlags |= 0x110000;
                publishProgress(new Integer[]{DownloadStateFlags.combine(2048, quality), statusFlags});
                return null;
            }

            try {

                // Drops the request used to read the size and asks again from the resume offset.
                // Example: 1,000,000 of 3,000,000 on disk sends "bytes=1000000-3000000".
                songConnection.disconnect();
                songConnection = (HttpURLConnection) songUrl.openConnection();
                songConnection.setAllowUserInteraction(true);
                songConnection.addRequestProperty("Range", String.format("bytes=%d-%d", songDownloaded, songSize));
                inputStream = songConnection.getInputStream();
                // A server that ignores the range sends the whole file, which replaces the part on disk.
                if (songConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    outputStream.close();
                    outputStream = new BufferedOutputStream(new FileOutputStream(songFile));
                    // Takes the discarded partial bytes back out of the combined count so the
                    // percentage matches what is really on disk.
                    downloadedNow -= songDownloaded;
                    songDownloaded = 0;
                }
            }
            catch (IOException e) {

                e.printStackTrace();
                closeStreams();
                statusFlags |= 0x10000;
                publishProgress(new Integer[]{DownloadStateFlags.combine(2048, quality), statusFlags});
                return null;
            }

            // Each pass checks isCancelled, which cancelDownload sets, before blocking on the next
            // read.
            while (songDownloaded < songSize) {

                if (isCancelled()) {

                    closeStreams();
                    return null;
                }

                try {
                    count = inputStream.read(data);
                }
                catch (IOException e) {

                    e.printStackTrace();
                    closeStreams();
                    // A cancelled task reports nothing, even when the read fails.
                    if (!isCancelled()) {

                        statusFlags |= 0x10000;
                        publishProgress(new Integer[]{DownloadStateFlags.combine(2048, percentageDownloaded), statusFlags});
                    }
                    return null;
                }
                // The stream ended before songSize bytes arrived. The partial file is kept and
                // becomes the resume point next time.
                if (count < 0) {

                    closeStreams();
                    statusFlags |= 0x10000;
                    publishProgress(new Integer[]{DownloadStateFlags.combine(2048, percentageDownloaded), statusFlags});
                    return null;
                }
                if (count > 0) {

                    try {

                        outputStream.write(data, 0, count);
                        // Flushing every chunk keeps the file length equal to the bytes counted,
                        // which the next run uses as its resume offset.
                        outputStream.flush();
                    }
                    catch (IOException e) {

                        e.printStackTrace();
                        closeStreams();
                        if (!isCancelled()) {

                            statusFlags |= 0x110000;
                            publishProgress(new Integer[]{DownloadStateFlags.combine(2048, percentageDownloaded), statusFlags});
                        }
                        return null;
                    }

                    songDownloaded += count;
                    downloadedNow += count;

                    // Above 100 means the server sent more than it announced. The song file is
                    // then deleted rather than kept as a resume point.
                    int percentCompleted = (int) (downloadedNow * 100/totalSize);
                    if(percentCompleted > 100) {

                        closeStreams();
                        songFile.delete();
                        if (!isCancelled()) {
                            // The state and the status word are passed together.
                            publishProgress(new Integer[]{DownloadStateFlags.combine(2048, percentageDownloaded), statusFlags});
                        }
                        return null;
                    }
                    // Publishes only when the whole percentage rises by at least 1, or reaches
                    // 100. Example: 100 KB of a 4,000,000-byte total moves from 0 to 2, which is
                    // published.
                    if (percentCompleted - percentageDownloaded < 1 && percentCompleted != 100)
                        continue;
                    percentageDownloaded = percentCompleted;

                    // Reaching 100 here ends the whole task, which happens when the companion file
                    // was already complete or has size 0.
                    if (percentageDownloaded == 100) {
                        publishProgress(new Integer[]{DownloadStateFlags.combine(512, percentageDownloaded), 0});
                        closeStreams();
                        return null;
                    }

                    publishProgress(new Integer[]{DownloadStateFlags.combine(256, percentageDownloaded), 0});
                }
            }

            // Clears both stream fields so the companion phase can reuse them; songConnection is
            // left to closeStreams.
            try {
                inputStream.close();
                inputStream = null;
                outputStream.close();
                outputStream = null;
            }
            catch (IOException e) {

                e.printStackTrace();
            }
        }

        // Runs only when the companion file is shorter than its remote size. An empty extension
        // gives size 0, so accompanyFile is never touched then.
        if (accompanyDownloaded < accompanySize) {

            statusFlags = 0x2000000;
            byte[] data = new byte[1024 * 100];
            int count;

            try {

                if (!accompanyFile.exists())
                    accompanyFile.createNewFile();
                outputStream = new BufferedOutputStream(new FileOutputStream(accompanyFile, true));
            }
            catch (IOException e) {

                e.printStackTrace();
                closeStreams();
                statusFlags |= 0x110000;
                publishProgress(new Integer[]{DownloadStateFlags.combine(2048, percentageDownloaded), statusFlags});
                return null;
            }

            try {

                accompanyConnection.disconnect();
                accompanyConnection = (HttpURLConnection) accompanyUrl.openConnection();
                accompanyConnection.setAllowUserInteraction(true);
                accompanyConnection.addRequestProperty("Range", String.format("bytes=%d-%d", accompanyDownloaded, accompanySize));
                inputStream = accompanyConnection.getInputStream();
                // A full response instead of 206 replaces the partial companion file and removes
                // its bytes from the combined count.
                if (accompanyConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    outputStream.close();
                    outputStream = new BufferedOutputStream(new FileOutputStream(accompanyFile));
                    downloadedNow -= accompanyDownloaded;
                }
            }
            catch (IOException e) {

                e.printStackTrace();
                closeStreams();
                statusFlags |= 0x10000;
                publishProgress(new Integer[]{DownloadStateFlags.combine(2048, percentageDownloaded), statusFlags});
                return null;
            }

            // Unlike the song loop, this one stops on the combined total, counting bytes already
            // written for the song.
            while (downloadedNow < totalSize) {
                if (isCancelled()) {
                    closeStreams();
                    return null;
                }
                try {

                    count = inputStream.read(data);
                }
                catch (IOException e) {

                    e.printStackTrace();
                    closeStreams();
                    if (!isCancelled()) {

                        statusFlags |= 0x10000;
                        publishProgress(new Integer[]{DownloadStateFlags.combine(2048, percentageDownloaded), statusFlags});
                    }
                    return null;
                }
                if (count < 0) {
                    closeStreams();
                    statusFlags |= 0x10000;
                    publishProgress(new Integer[]{DownloadStateFlags.combine(2048, percentageDownloaded), statusFlags});
                    return null;
                }
                if (count > 0) {
                    try {
                        outputStream.write(data, 0, count);
                        outputStream.flush();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        closeStreams();
                        if (!isCancelled()) {
                            statusFlags |= 0x110000;
                            publishProgress(new Integer[]{DownloadStateFlags.combine(2048, percentageDownloaded), statusFlags});
                        }
                        return null;
                    }
                }

                // An early end of stream is reported above, so only non-negative counts are added
                // here.
                downloadedNow += count;
                int percentCompleted = (int) (downloadedNow * 100/totalSize);
                if(percentCompleted > 100) {
                    closeStreams();
                    songFile.delete();
                    accompanyFile.delete();
                    if (!isCancelled()) {
                        publishProgress(new Integer[]{DownloadStateFlags.combine(2048, percentageDownloaded), statusFlags});
                    }
                    return null;
                }
                if ( (percentCompleted - percentageDownloaded) < 1 && percentCompleted != 100 || percentCompleted - percentageDownloaded < 1 && percentCompleted != 100)
                    continue;
                percentageDownloaded = percentCompleted;

                if (percentageDownloaded == 100) {
                    publishProgress(new Integer[]{DownloadStateFlags.combine(512, percentageDownloaded), 0});
                    closeStreams();
                    return null;
                }
                publishProgress(new Integer[]{DownloadStateFlags.combine(256, percentageDownloaded), 0});
            }
        }

        // Reached when neither phase had bytes left to fetch; nothing is published.
        return null;
    }

    /**
     * Each field is checked for null and cleared afterwards, so every exit path can call this
     * again without double-closing. Failures while closing are only printed.
     */
    private void closeStreams() {

        if (inputStream != null) {
            try {
                inputStream.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            inputStream = null;
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            outputStream = null;
        }
        try {
            if (songConnection != null) {
                songConnection.disconnect();
                songConnection = null;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (accompanyConnection != null) {
                accompanyConnection.disconnect();
                accompanyConnection = null;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * values[0] is the combined state and values[1] the status word. Arrays shorter than two are
     * dropped before reaching the manager.
     */
    protected void notifyProgress(Integer... values) {

        super.onProgressUpdate(values);
        if (values == null || values.length < 2)
            return;
        manager.updateTaskStatus(requestId, values[0], values[1]);
    }

    /**
     * Keeps the top byte in place without shifting: 0x1020194 gives 0x1000000.
     */
    public static int getHighByte(int status) {
        return status & 0xff000000;
    }

    /**
     * Keeps the third byte in place: 0x1020194 gives 0x20000.
     */
    public static int getMidByte(int status) {
        return status & 0x00ff0000;
    }

    /**
     * The HTTP response code stored on failed requests: 0x1020194 gives 0x194 (404).
     */
    public static int getLowWord(int status) {
        return status & 0xffff;
    }

    /**
     * cancel(true) sets the flag the download loops check and may interrupt a blocked read. That
     * read failure is then not reported, because each catch checks isCancelled first.
     */
    public void cancelDownload() {

        cancel(true);
    }
}
