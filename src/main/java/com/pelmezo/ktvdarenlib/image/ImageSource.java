/*
 * Image location split into an optional folder URL and a file name, built only through parse or
 * create. toString rejoins the two parts as they are, while getFullUrl URL-encodes the file name
 * and caches the result in encodedUrl, which stays valid because no field changes after a factory
 * has filled it.
 */
package com.pelmezo.ktvdarenlib.image;

import com.pelmezo.ktvdarenlib.util.MiscUtils;

import java.io.Serializable;
import java.net.URLEncoder;

public class ImageSource implements Serializable {
  private String fileName;
  private String folderUrl;
  private String encodedUrl;

  public static ImageSource parse(String url) {
    // Input that MiscUtils.isEmptyString rejects after MiscUtils.trimToNull yields null.
    if (MiscUtils.isEmptyString((url = MiscUtils.trimToNull(url)), false)) {
      return null;
    }
    if (url.startsWith("http")) {// this is a full url
      int index = url.lastIndexOf("/");
      if (index > 0) {// this is valid url
        ImageSource source = new ImageSource();
        source.folderUrl = url.substring(0, index);
        source.fileName = url.substring(index + 1);
        return source;
      } else {
        return null;
      }
    } else {// this is a file, without folder
      // Any other input, slashes included, becomes the file name, so img/a.png has no folder.
      ImageSource source = new ImageSource();
      source.fileName = url;
      source.folderUrl = null;
      return source;
    }

  }

  public static ImageSource create(String folder, String fileName) {
    if (MiscUtils.isEmptyString((fileName = MiscUtils.trimToNull(fileName)), false)) {
      return null;
    }
    ImageSource source = new ImageSource();
    source.fileName = fileName;
    if (MiscUtils.isEmptyString((folder = MiscUtils.trimToNull(folder)), false)) {
      source.folderUrl = null;
    } else {
      source.folderUrl = folder;
    }
    return source;
  }

  private ImageSource() {}

  @Override
  public String toString() {
    if (hasFolder()) {
      if (folderUrl.endsWith("/")) {
        return folderUrl + fileName;
      } else {
        return folderUrl + "/" + fileName;
      }
    } else {
      return fileName;
    }
  }

  public boolean hasFolder() {
    return !MiscUtils.isEmptyString(folderUrl, true);
  }

  public String getFileName() {
    return fileName;
  }

  public String getFullUrl() {
    if (!hasFolder()) {
      return null;
    } else {
      if (encodedUrl == null) {
        if (folderUrl.endsWith("/")) {
          // Only the file name is encoded, with URLEncoder's form encoding, so a space becomes +.
          encodedUrl = folderUrl + URLEncoder.encode(fileName);
        } else {
          encodedUrl = folderUrl + "/" + URLEncoder.encode(fileName);
        }
      }
      return encodedUrl;
    }
  }

  public String getFolderUrl() {
    return folderUrl;
  }

}
