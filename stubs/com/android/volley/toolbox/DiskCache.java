// Stand-in for the bitmap disk cache of the customised Volley fork that the app was built with
// (obfuscated com.android.volley.toolbox.ac); the mcxiaoke Volley jar only caches HTTP replies.
// Bitmaps are kept as files named by the MD5 of their address in one folder, the oldest files
// going first once the folder grows past its size limit.
package com.android.volley.toolbox;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

public class DiskCache {

    private final File directory;
    private final long maxBytes;
    private boolean open;

    public DiskCache(File directory, int maxBytes) {
        this.directory = directory;
        this.maxBytes = maxBytes;
        open = directory != null && (directory.isDirectory() || directory.mkdirs());
    }

    /** The folder of the cache, or null when it could not be made (or the cache is closed). */
    public File getDirectory() {
        return open ? directory : null;
    }

    public void close() {
        open = false;
    }

    public String getRootPath() {
        return directory.getAbsolutePath();
    }

    /** The folder with a trailing separator, so that a key can be appended. */
    public String getCachePath() {
        return directory.getAbsolutePath() + File.separator;
    }

    /** The file name under which the bitmap of an address is kept: the MD5 of it in hex. */
    public static String getKey(String url) {
        if (url == null) {
            url = "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(url.hashCode());
        }
    }

    /** The bitmap kept under key, decoded as BitmapDecoder does; null when there is none. */
    public Bitmap get(String key, int scales, int displayWidth) {
        if (!open || key == null) {
            return null;
        }
        File file = new File(directory, key);
        if (!file.isFile()) {
            return null;
        }
        byte[] data = readAll(file);
        if (data == null) {
            return null;
        }
        file.setLastModified(System.currentTimeMillis());
        return BitmapDecoder.decode(data, scales, displayWidth, Bitmap.Config.RGB_565);
    }

    /** Keeps the bitmap under key (PNG when it has transparency, else JPEG). */
    public void put(String key, Bitmap bitmap) {
        if (!open || key == null || bitmap == null) {
            return;
        }
        File file = new File(directory, key);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            Bitmap.CompressFormat format = bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            bitmap.compress(format, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        } finally {
            closeQuietly(out);
        }
        trim();
    }

    /** Deletes every file of the cache. */
    public void clearAll() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    private void trim() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        if (total <= maxBytes) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File file : files) {
            if (total <= maxBytes) {
                break;
            }
            if (file.isFile()) {
                total -= file.length();
                file.delete();
            }
        }
    }

    private static byte[] readAll(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
