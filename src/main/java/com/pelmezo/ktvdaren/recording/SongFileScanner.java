/*
 * Turns downloaded MP3s under AirKtv/Download/mp3 on external storage into song entities.
 * scanSongs visits each top-level entry. A directory is listed one level deep, and its name is
 * passed on as dog info; a plain file is parsed with none. parseSongFile accepts only names shaped
 * like prefix-number_title.mp3 and fills the entity from the name, the file size and the
 * last-modified time. An empty result comes back as null rather than as an empty list.
 */
package com.pelmezo.ktvdaren.recording;

import android.os.Environment;

import com.pelmezo.ktvdarenlib.model.ZuopinEntity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A simple scanner that scans through a given directory, looking for files that matches
 * specific pattern. Once the files are scanned, song entities would be created for each single
 * file.
 */
public class SongFileScanner {

    public static final File mp3Dir = new File(Environment.getExternalStorageDirectory(), "/AirKtv/Download/mp3");

    public static boolean isMp3DirAvailable() {
        return mp3Dir.exists();
    }

    public static List<ZuopinEntity> scanSongs() {
        List<ZuopinEntity> songs = null;
        songs = new ArrayList<ZuopinEntity>();
        // listFiles returns null when the directory is missing or unreadable, and the check below
        // handles that.
        File[] subDirs = mp3Dir.listFiles();
        if (mp3Dir.exists() && subDirs != null) {
            for (File subDir : subDirs) {
                if (subDir.isDirectory()) {
                    String dogInfo = subDir.getName();
                    File[] files = subDir.listFiles();
                    // Nested directories are handed to parseSongFile as well, and they are kept
                    // only if their names also fit the pattern.
                    for (File file : files != null ? files : new File[0]) {
                        ZuopinEntity song = parseSongFile(file, dogInfo);
                        if (song != null) {
                            songs.add(song);
                        }
                    }
                } else {
                    ZuopinEntity song = parseSongFile(subDir, null);
                    if (song != null) {
                        songs.add(song);
                    }
                }
            }
        }
        if (songs.size() == 0) {
            songs = null;
        }
        return songs;
    }

    private static ZuopinEntity parseSongFile(File file, String dogInfo) {
        ZuopinEntity song = null;
        String fileName = file.getName();
        if (fileName.endsWith(".mp3")) {
            // Example: "abc-123_Song.mp3" has '-' at 3 and '_' at 7, so accompanyNo is "123" and
            // the title becomes "Song" once the extension is dropped.
            int idx = fileName.indexOf('-');
            if (idx > 0) {
                int underscoreIdx = fileName.indexOf('_');
                // The first underscore must come at least two characters after the dash, so the
                // number is non-empty. A name whose first underscore comes before the dash, or
                // that has no underscore, is rejected.
                if (underscoreIdx > idx + 1 && underscoreIdx != fileName.length() - 1) {
                    String accompanyNo = fileName.substring(idx + 1, underscoreIdx);
                    String songName = fileName.substring(underscoreIdx + 1);
                    idx = songName.lastIndexOf('.');
                    if (idx > 0) {
                        songName = songName.substring(0, idx);
                    }
                    song = new ZuopinEntity();
                    song.setAccompanyId(0);
                    song.setAccompanyNo(accompanyNo);
                    song.setFileLength(file.length());
                    song.setIsSongShare(1);
                    song.setSongOrigin("Android");
                    song.setSTBRecord(true);
                    if (dogInfo != null) {
                        song.setDogInfo(dogInfo);
                        // With dog info, the stored path is relative to mp3Dir, in the form
                        // subdirectory/file.
                        song.setMusicPath(file.getParentFile().getName() + "/" + file.getName());
                    } else {
                        song.setMusicPath(file.getName());
                    }
                    song.setSongName(songName);
                    // The record time is the file's last-modified time, formatted as
                    // year-month-day-hour-minute-second joined by dashes.
                    SimpleDateFormat format = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
                    format.applyPattern("yyyy-MM-dd-HH-mm-ss");
                    Date date = new Date();
                    date.setTime(file.lastModified());
                    song.setSongRocordTime(format.format(date));
                    song.setMusicTime(0L);
                }
            }
        }
        return song;
    }
}
