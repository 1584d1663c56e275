/*
 * Builds, once at construction, a map from file extension to MIME type; being a HashMap, it can
 * take more entries later.
 */
package com.pelmezo.ktvdarenlib.download;

import java.util.HashMap;

/**
 * MIME types by lower-case file extension, for the files MediaHttpServer shares.
 */
final class MimeTypeTable extends HashMap<String, String> {
    /**
     * Keys are lower case with no dot, so a caller must strip the dot and lower-case first:
     * "Song.MP3" becomes "mp3" and then "audio/mpeg". An extension not listed gives null from get.
     */
    MimeTypeTable() {
        put("htm", "text/html");
        put("html", "text/html");
        put("txt", "text/plain");
        put("xml", "text/xml");
        put("css", "text/css");
        put("js", "application/javascript");
        put("json", "application/json");
        put("jpg", "image/jpeg");
        put("jpeg", "image/jpeg");
        put("png", "image/png");
        put("gif", "image/gif");
        put("bmp", "image/bmp");
        put("mp3", "audio/mpeg");
        put("m4a", "audio/mp4");
        put("aac", "audio/aac");
        put("wav", "audio/wav");
        put("ogg", "audio/ogg");
        put("mp4", "video/mp4");
        put("3gp", "video/3gpp");
        put("mkv", "video/x-matroska");
        put("avi", "video/x-msvideo");
        put("mov", "video/quicktime");
        put("flv", "video/x-flv");
        put("ts", "video/mp2t");
        put("m3u8", "application/vnd.apple.mpegurl");
        put("zip", "application/zip");
        put("pdf", "application/pdf");
    }
}
