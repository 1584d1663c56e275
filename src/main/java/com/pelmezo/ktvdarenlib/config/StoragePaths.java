/*
 * Defines the app's on-disk layout as static File objects rooted at a KTVDaren folder on external
 * storage, plus helpers that build per-user favourite folders under MyFavorates/<userId>. The
 * static fields are built once when the class initialises, each child from a parent declared above
 * it, so declaration order matters. Constructing a File creates nothing on disk, so code that
 * writes to these paths must create the directories itself.
 */
package com.pelmezo.ktvdarenlib.config;

import android.os.Environment;

import java.io.File;

public class StoragePaths {
    /**
     * The external storage root is read once at class initialisation and then stays fixed for the
     * process.
     */
    public static final File rootDir	  	    = new File(Environment.getExternalStorageDirectory(), "KTVDaren");

    public static final File cacheDir    	  	= new File(rootDir, "Cache");
    
    public static final File imgsDir  			= new File(StoragePaths.cacheDir, "imgs");
    public static final File bluredImgsDir		= new File(StoragePaths.imgsDir, "bluredImgs");
    
    public static final File imgDir   			= new File(StoragePaths.cacheDir, "img");
    public static final File userImageDir   	= new File(StoragePaths.imgDir, "userimage");

    /**
     * This im folder under Cache is a different folder from the IM folder directly under the root,
     * declared further down.
     */
    public static final File imDir   			= new File(StoragePaths.cacheDir, "im");
    public static final File groupsDir 			= new File(StoragePaths.imDir, "groups");
    public static final File voiceDir 			= new File(StoragePaths.imDir, "voice");
    
    public static final File offlineDataDir		= new File(cacheDir, "offlineDataCache"); //缓存 离线数据 客户协议 版权说明 等
    
    public static final File downloadDir	  	= new File(rootDir, "Download");
    /**
     * Folders whose names start with a dot are hidden from normal directory listings on Unix-like
     * systems.
     */
    public static final File hiddenAccompanyDir = new File(downloadDir, ".accompany");
    public static final File accompanyDir     	= new File(downloadDir, "Accompany"); //伴奏下载目录
    public static final File hiddenChorusDir	= new File(downloadDir, ".chorus"); //合唱下载目录 
    
    public static final File copyrightFile 		= new File(offlineDataDir, "copyright.html");
    public static final File protocolFile 		= new File(offlineDataDir, "protocol.html");

    public static final File backupDir            = new File(rootDir, "Backupfile");

    public static final File accompanyTypeDir     = new File(backupDir, "AccompanyType");
    public static final File welcomeImageDir      = new File(backupDir, "WelcomeImage");
    public static final File friendsListDir       = new File(backupDir, "FriendsList");
    public static final File singerInfoDir        = new File(backupDir, "SingerInfo");
    public static final File userInfosDir         = new File(backupDir, "UserInfos");
    /**
     * playCacheDir sits under Cache, while recordingsDir and myFavoratesDir sit directly under the
     * root.
     */
    public static final File playCacheDir         = new File(cacheDir, "PlayCache");
    public static final File recordingsDir        = new File(rootDir, "Recordings");
    public static final File myFavoratesDir       = new File(rootDir, "MyFavorates");

    public static final File imRootDir            = new File(rootDir, "IM");
    public static final File imFilesDir           = new File(imRootDir, "files");
    public static final File hiddenVoicesDir      = new File(imFilesDir, ".voices");
    public static final File hiddenImgsDir        = new File(imFilesDir, ".imgs");
    public static final File hiddenThumbsDir      = new File(imFilesDir, ".thumbs");

    /**
     * 静音的mp3文件
     */
    public static final File silentAudioV0        = new File(hiddenAccompanyDir, "silent_v0.mp3");
    public static final File silentAudio20MinV0   = new File(hiddenAccompanyDir, "silent_20min_v0.mp3");


    /**
     * @return  收藏夹对应用户的根文件夹
     */
    private static File userRootDir(String userId) {
        // The id is trimmed in place, so " 42 " maps to MyFavorates/42; null, empty and
        // whitespace-only ids all share the UNKWONUSER folder.
        if (null == userId || (userId = userId.trim()).equals("")) {
            userId = "UNKWONUSER";
        }

        return new File(myFavoratesDir, userId);
    }

    /**
     * @return          收藏夹对应用户的mp3文件夹
     */
    public static File userMp3Dir(String userId) {
        // Path is MyFavorates/<userId>/mp3.
        return new File(userRootDir(userId), "mp3");
    }

    /**
     * Shared parent of the largetheme, cover and head folders, e.g. MyFavorates/42/img.
     */
    private static File userImgDir(String userId) {
        return new File(userRootDir(userId), "img");
    }

    /**
     * @return          收藏夹对应用户的largetheme文件夹
     */
    public static File userLargeThemeDir(String userId) {
        return new File(userImgDir(userId), "largetheme");
    }

    public static File userCoverDir(String userId) {
        return new File(userImgDir(userId), "cover");
    }

    /**
     * For user 42 this is MyFavorates/42/img/head under the root.
     */
    public static File userHeadDir(String userId) {
        return new File(userImgDir(userId), "head");
    }
}
