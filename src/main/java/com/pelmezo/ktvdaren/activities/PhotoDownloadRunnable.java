/*
 * Background job that posts the photo archive at the activity's resultUri and renames local files
 * to the names the server returns. It first posts a progress popup to the activity's handler. It
 * then sends the file with the activity's two indexes, parses the XML reply, and takes the first
 * marker's label as two comma-separated names. Each existing local path is renamed to the matching
 * name, without ".jpg", inside the user image directory. The popup is dismissed with -2 when a
 * reply came and with -1 when none did. The archive and its unpacked folder are then deleted.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.util.PhotoUploadUrl;
import com.pelmezo.ktvdarenlib.XMLHandler.UserPictureHandler;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.Marker;
import com.pelmezo.ktvdarenlib.util.FileOperationHelper;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

class PhotoDownloadRunnable implements Runnable {
    final BasicPhotoActivity activity;
    final String[] paths;

    PhotoDownloadRunnable(BasicPhotoActivity parent, String[] paths) {
        activity = parent;
        this.paths = paths;
    }
    
    @Override
    public void run() {
        // The popup is created on the handler's thread through ProgressDialogRunnable, while the
        // post runs on this thread.
        activity.handler.post(new ProgressDialogRunnable(this));
        PhotoUploadUrl task = new PhotoUploadUrl(activity.resultUri, activity.getFirstIndex(), activity.getSecondIndex());
        // A null reply means the post returned nothing, which leads to dismiss code -1 below.
        byte []download = task.postFile(1);
        if(download != null) {
            UserPictureHandler handler  = new XmlParser<UserPictureHandler>().parse(new UserPictureHandler(), download);
            ArrayList<Marker> pictures = handler.getPictures();
            if(pictures != null && pictures.size()>0) {
                String label = pictures.get(0).getLabel();
                boolean namesValid = false;
                String[] names = null;
                // The label carries exactly two comma-separated, non-empty file names
                if(label != null && label.contains(",")) {
                    StringTokenizer tokenizer = new StringTokenizer(label, ",");
                    // Exactly two tokens are required. StringTokenizer skips empty tokens, so
                    // "a,,b" gives two tokens but ",a" gives only one.
                    if(tokenizer != null && tokenizer.countTokens() == 2) {
                        namesValid = true;
                        names = new String[tokenizer.countTokens()];
                        int i = 0;
                        while(tokenizer.hasMoreElements())
                        {
                            names[i] = (String)tokenizer.nextElement();
                            // A blank token, such as the " " in "a, ", marks the pair invalid.
                            if(names[i] == null || names[i].trim().equals(""))
                            {
                                namesValid = false;
                                break;
                            }
                            i++;
                        }
                    }
                }
                // Naming only happens when exactly two valid names were parsed. paths must have at
                // most two entries, or names[id] goes out of bounds.
                if(names != null && namesValid) {
                    for (int id = 0; id < paths.length; id++) {
                        // Blank paths and paths whose file is missing are skipped, but the names
                        // keep their index, so paths[1] still pairs with names[1].
                        if (paths[id] != null && !paths[id].trim().equals("")) {
                            File file = new File(paths[id]);
                            if (file != null && file.exists()) {
                                String newName = names[id];
                                // Every ".jpg" in the name is removed, e.g. "p_1.jpg" becomes
                                // "p_1".
                                if(newName.contains(".jpg"))
                                {
                                    newName = newName.replace(".jpg", "");
                                }
                                File target = new File(StoragePaths.userImageDir, newName);
                                // Only targets whose canonical path lies under the image directory
                                // are renamed, so a name such as "../x" is not moved out of it.
                                if(isInsideImageDir(target)) {
                                    file.renameTo(target);
                                }
                            }
                        }
                    }
                }
            }
            if(activity.loadingDialog != null) {
                // -2 reaches the popup's ProgressDismissListener, which then sends message 13 to
                // BroadCastServer.
                activity.loadingDialog.dismiss(-2);
            }
        } else {
            if(activity.loadingDialog != null) {
                activity.loadingDialog.dismiss(-1);
            }
        }
        if(activity.resultUri != null) {
            // The unpacked folder is the archive path with ".zip" removed, e.g. "/a/b.zip" gives
            // "/a/b". The folder is deleted recursively first, then the archive file itself.
            String path = activity.resultUri.getPath().replace(".zip", "");
            File directory = new File(path);
            if(directory != null && directory.exists() && directory.isDirectory())
                    FileOperationHelper.deleteRecursive(directory);
            directory = new File(activity.resultUri.getPath());
            if(directory != null && directory.exists() && directory.isFile()) {
                directory.delete();
            }
        }
    }

    /**
     * Returns true only when the target's canonical path starts with the image directory's
     * canonical path plus a separator. Any I/O error counts as outside.
     */
    private static boolean isInsideImageDir(File target) {
        try {
            String base = new File(StoragePaths.userImageDir, ".").getCanonicalPath();
            String path = target.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
