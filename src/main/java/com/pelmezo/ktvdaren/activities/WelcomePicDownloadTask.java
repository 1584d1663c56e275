/*
 * Downloads a welcome-page picture in the background to a temporary file in
 * StoragePaths.welcomeImageDir. Then, in onPostExecute, it renames the file to its final name,
 * marks the owner's first picture as downloaded and saves it to shared preferences. doInBackground
 * expects the URL and the file name as its two parameters.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.util.CompatAsyncTask;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.SongSummary;
import com.pelmezo.ktvdarenlib.util.FileDownloader;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.SharedPrefsConfig;

import java.io.File;
import java.io.IOException;

class WelcomePicDownloadTask extends CompatAsyncTask{

    final WelcomePageCallback owner;
    String url;
    File targetFile;
    File tempFile;

    WelcomePicDownloadTask(WelcomePageCallback owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected Object doInBackground(Object... params) {
        boolean result = false;
            url = (String)params[0];
            String fileName = (String) params[1];
            targetFile = new File(StoragePaths.welcomeImageDir,fileName);
            tempFile = new File(StoragePaths.welcomeImageDir,fileName + ".tmp");
            File baseDir = new File(StoragePaths.welcomeImageDir, ".");
            // Both paths must resolve inside the picture directory. A name such as "../x.jpg"
            // resolves outside it, and the task returns false without downloading.
            if (!isInsideDir(baseDir, targetFile) || !isInsideDir(baseDir, tempFile)) {
                return false;
            }
            int errCode = FileDownloader.downloadFile(url,tempFile);
            // result codes 1 and 0 both count as a usable file
            switch (errCode) {
            case 1:
            case 0:
                result = true;
                break;
            default:
                result = false;
                break;
            }
        return result;
    }

    /**
     * Compares canonical paths, so "." and ".." parts are resolved before the check. The trailing
     * separator stops a sibling directory whose name merely starts with the base name from
     * matching. Any IOException counts as outside.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }
    
    @Override
    protected void onPostExecute(Object result)
    {
        // result is the Boolean returned by doInBackground. When it is false, the temp file is not
        // renamed and nothing is saved.
        if ((Boolean) result) {
            // The file gets its final name only after the download reported code 0 or 1.
            tempFile.renameTo(targetFile);
            Logger2.log(owner.activity.logTag,"欢迎页面下载完成 ...........................");
            SharedPrefsConfig config = new SharedPrefsConfig(owner.context);
            ((SongSummary) owner.pictures.get(0)).setSongCode(1);//已经下载完成
            // Setting songCode to 1 marks the entry as downloaded before it is saved under the
            // "WelcomePicture" key.
            config.saveWelcomePicture("WelcomePicture", (SongSummary) owner.pictures.get(0));
        }
    }
}
