/*
 * Appends one enciphered record per call to a cache file inside a given folder, creating the
 * folder and the file when missing. Mode 0 empties an existing file first; any other mode keeps
 * earlier records.
 */
package com.pelmezo.ktvdarenlib.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CacheFileWriter {
    private static String LOG_TAG = "CommonHandleClassLOG";

    /**
     * Each record is passed through DesCipher.encrypt with a fixed literal key and followed by
     * CRLF, so the file holds line-separated ciphertexts.
     */
    public static void writeRecord(File fodler, String fileName, byte[] content, int mode) {
        //先获取缓存文件路径，判断是否存在，如果不存在则进行创建
        File consumeMessageCache;
        if (!fodler.exists()) {
            fodler.mkdirs();
            Logger2.log(LOG_TAG, "创建缓存数据目录  " + fodler);
        }
        consumeMessageCache = new File(fodler, fileName);
        if (!consumeMessageCache.exists()) {
            try {
                consumeMessageCache.createNewFile();
                Logger2.log(LOG_TAG, "创建消息缓存数据文件");
            } catch (IOException e) {
                Logger2.log(LOG_TAG, "创建缓存缓存数据失败");
                e.printStackTrace();
                // If the file cannot be created, the call ends without writing.
                return;
            }
        } else if (mode == 0) {
            // mode 为 0 时清空已有文件后重新创建
            consumeMessageCache.delete();
            // Delete-then-create empties the file, so the append-mode stream below starts from
            // zero length.
            if (!consumeMessageCache.exists()) {
                try {
                    consumeMessageCache.createNewFile();
                    Logger2.log(LOG_TAG, "创建消息缓存数据文件");
                } catch (IOException e) {
                    Logger2.log(LOG_TAG, "创建缓存缓存数据失败");
                    e.printStackTrace();
                    return;
                }
            }
        }
        // A file without write permission is skipped silently.
        if (consumeMessageCache.canWrite()) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(consumeMessageCache, true);
                byte[] bytes = DesCipher.encrypt("CHANGEME", content);
                out.write(bytes);
                out.write("\r\n".getBytes());
                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
