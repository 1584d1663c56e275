/*
 * Network task that uploads photos through step-indexed callbacks that share one params map. Step
 * 0 fetches an upload address as XML and gives each request the address fields and a remote file
 * path. It also puts the domain, the remote path and the size into params. Step 3 asks the
 * activity whether the upload succeeded and, if so, renames the local files into the user image
 * directory. The activity's popup is closed with -1 on failure and -5 on success; other steps
 * return true without doing any work.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.util.UpyunPostFileRequest;
import com.pelmezo.ktvdarenlib.XMLHandler.UploadPathXmlHandler;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.AddressInfo;
import com.pelmezo.ktvdarenlib.network.NetworkTask;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PhotoUploadTask extends NetworkTask<UpyunPostFileRequest> {
    final BasicPhotoActivity activity;
    final String[] paths;
    final String photoName;
    /**
     * This value is stored in params under "size1280" during step 0.
     */
    final int size;

    PhotoUploadTask(BasicPhotoActivity activity, Object[] paramsCallback,
            String[] paths, String photoName, int size) {
        super(paramsCallback);
        this.activity = activity;
        this.paths = paths;
        this.photoName = photoName;
        this.size = size;
    }
    
    @Override
    public boolean processItem(ArrayList<UpyunPostFileRequest> requests, int priority, int index, HashMap<String, Object> params, Object ... resultContainer) {
        // index selects the step. Only 0 and 3 do work, and step 0 returns false when no address
        // was obtained.
        switch (index) {
            case 0:
                String getUrl = activity.getUploadFileUrl();
                byte[] buffer = null;
                try {
                    // URL and I/O errors are printed and leave buffer null, which falls through to
                    // the failure path below.
                    buffer = get(getUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if(buffer != null) {
                    UploadPathXmlHandler handler = new XmlParser<UploadPathXmlHandler>().parse(new UploadPathXmlHandler(), buffer);
                    AddressInfo info = handler.getUploadPath();
                    if(info != null) {
                        // paths is indexed by request position, so it needs at least as many
                        // entries as there are requests.
                        for(int i = 0; i < requests.size(); i ++) {
                            Pattern FS_W1 = Pattern.compile("[\\/]");
                            // Slashes are replaced with the platform separator before the last one
                            // is found. The file name is then cut from the original path at that
                            // index, e.g. "/sd/p/a.jpg" gives "a.jpg"; with no separator, where is
                            // -1 and the whole path is used.
                            Matcher FS_W1M = FS_W1.matcher(paths[i]);
                            String replace = FS_W1M.replaceAll(File.separator);
                            int where = replace.lastIndexOf(File.separator);
                            String fileName = "";
                            if (where + 1 <= paths[i].length()) {
                                String str = paths[i].substring(where + 1);
                                fileName = str;
                            }
                            String streetUrl = "";
                            // The street is normalised to forward slashes with exactly one leading
                            // and one trailing slash, e.g. "up\img" becomes "/up/img/".
                            if (info.getStreet() != null) {
                                streetUrl = info.getStreet().replace('\\', '/');
                            }
                            if (!streetUrl.startsWith("/"))
                                streetUrl = "/" + streetUrl;
                            if (!streetUrl.endsWith("/"))
                                streetUrl = streetUrl + "/";
                            // The remote path is the street, then the first index, an underscore
                            // and the file name, e.g. "/up/img/7_a.jpg".
                            requests.get(i).setParams(info.getProvince(), streetUrl + activity.getFirstIndex() + "_" + fileName, info.getCity());
                        }
                        if (info.getStreet() != null) {
                            // Drops everything up to and including the first backslash. With no
                            // backslash, backslashIndex is -1 and the whole street is kept.
                            int backslashIndex = info.getStreet().indexOf("\\");
                            String remotePath = null;
                            if (backslashIndex + 1 <= info.getStreet().length()) {
                                String streetTail = info.getStreet().substring(backslashIndex + 1);
                                remotePath = streetTail + "\\" + activity.getFirstIndex() + "_" + photoName + ".jpg";
                            } else {
                                remotePath = info.getStreet() + "\\" + activity.getFirstIndex() + "_" + photoName + ".jpg";
                            }
                            // The postcode is used as the host and must be non-null here; a
                            // trailing slash is added if missing.
                            String host = info.getPostcode();
                            if (!host.endsWith("/"))
                                host = host + "/";
                            remotePath = remotePath.replaceAll("\\\\", "/");
                            params.put("domainName", host);
                            params.put("uploadyunpath", remotePath);
                            params.put("size1280", size);
                        }
                        // true is returned whenever an address was parsed, even if the street was
                        // null and the params were not filled.
                        return true;
                    }
                }
                // Reached when the fetch or the parse yields no address: the popup closes with -1
                // and the method returns false.
                if(activity.loadingDialog != null) {
                    activity.loadingDialog.dismiss(-1);
                }
                break;
            case 3:
                // isUploadOk receives this task and the shared params map.
                boolean ret = activity.isUploadOk(this, params);
                if(ret)
                {
                    for (int id = 0; id < paths.length; id++) {
                        if (paths[id] != null && !paths[id].trim().equals("")) {
                            File file = new File(paths[id]);
                            if (file != null && file.exists()) {
                                Pattern FS_W1 = Pattern.compile("[\\/]");
                                Matcher FS_W1M = FS_W1.matcher(paths[id]);
                                String replace = FS_W1M.replaceAll(File.separator);
                                int where = replace.lastIndexOf(File.separator);
                                String fileName = "";
                                if (where + 1 <= paths[id].length()) {
                                    String str = paths[id].substring(where + 1);
                                    fileName = str;
                                }
                                // Local files get the same "<firstIndex>_<name>" form used
                                // remotely, minus every ".jpg", e.g. "7_a.jpg" becomes "7_a".
                                String newName = activity.getFirstIndex() + "_" + fileName;
                                if(newName.contains(".jpg"))
                                {
                                    newName = newName.replace(".jpg", "");
                                }
                                file.renameTo(new File(StoragePaths.userImageDir, newName));
                            }
                        }
                    }
                    if(activity.loadingDialog != null) {
                        // -5 marks success and -1 below marks failure; step 3 returns true either
                        // way.
                        activity.loadingDialog.dismiss(-5);
                    }
                    return true;
                }
                if(activity.loadingDialog != null) {
                    activity.loadingDialog.dismiss(-1);
                }
                return true;
            default:
                return true;
        }
        return false;
    }

    /**
     * Nothing is done with the final task result; the popup dismissals in processItem report the
     * outcome.
     */
    @Override
    public void onTaskResult(int resultCode, String result, HashMap<String, Object> results, Object ... resultContainer) {

    }
}
