/*
 * Decides whether to download a new welcome-page picture. onParse reads the server's XML into
 * pictures. onResponse compares the first entry with the locally saved secondary config in
 * LocationHolder.appState and, when needed, starts a WelcomePicDownloadTask. That task holds a
 * reference back to this object so it can save the picture when it finishes. Only the first server
 * entry is ever considered.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.SuppressLint;
import android.content.Context;

import com.pelmezo.ktvdaren.net.LocationHolder;
import com.pelmezo.ktvdarenlib.XMLHandler.WelcomePicHandler;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.SongSummary;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.SharedPrefsConfig;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.io.File;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

class WelcomePageCallback extends AbstractTask{
    final MainActivityGroup activity;  
    final Context context;
    /**
     * Replaced on each parse. The download task reads element 0 of this list when it completes.
     */
    ArrayList<SongSummary> pictures;
    private int totalCount = -1;//请求的 总记录条数
    WelcomePageCallback(MainActivityGroup activity,Context context)
    {
        super();
        this.activity = activity;
        this.context = context;
    }
    
    @Override
    public void onResponse(byte[] data)
    {
        if(pictures != null && pictures.size() >0)
        {
            // appState is loaded from shared preferences only when it is still null.
            if(LocationHolder.appState == null)
            {
                SharedPrefsConfig config = new SharedPrefsConfig(context);
                LocationHolder.appState = config.loadAppState();
            }
            SongSummary pictureEntity = LocationHolder.appState.getSecondaryConfig();
            // If there is no local record, nothing is downloaded.
            if(pictureEntity != null)
            {
                boolean needDownload = false;
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss"); 
                    Date date1 = null;
                    try {
                        // getSinger holds a timestamp in the pattern above, and getPlayCount is
                        // compared against the age in seconds. For example, a server time 600 s
                        // ago with getPlayCount 3600 gives 600 <= 3600, so the picture is still
                        // valid; a time 4000 s ago counts as expired and nothing is downloaded.
                        date1 = simpleDateFormat.parse(pictures.get(0).getSinger());
                        // the server picture is still within its valid period
                        if((new Date().getTime() - date1.getTime()) / 1000 <= pictures.get(0).getPlayCount())
                        {
                            Date date2 = simpleDateFormat.parse(pictureEntity.getSinger());
                            Logger2.log(activity.logTag, "欢迎页面时间差  pictureEntity.getCreateDate() = " + pictureEntity.getSinger() + " netdate = " + date1.getTime() + "   localdate = " + date2.getTime());
                            // Integer division drops milliseconds, so times less than one second
                            // apart count as equal. A local time 2000 ms after the server time
                            // gives 2, which triggers a download; 500 ms gives 0, which does not.
                            if(((date2.getTime() - date1.getTime())/1000) != 0)
                            {
                                needDownload = true;
                            }
                            else
                            {
                                // When the times match, the picture is fetched again only if its
                                // file is missing from the welcome image directory.
                                File file = new File(StoragePaths.welcomeImageDir,pictureEntity.getTitle());
                                if(!file.exists())
                                {
                                    needDownload = true;
                                    Logger2.log(activity.logTag, "欢迎页面数据一样，图片本地不存在" + pictures.get(0).getTitle());
                                }
                                else
                                {
                                    Logger2.log(activity.logTag, "欢迎页面数据一样，欢迎页面本地存在" + pictures.get(0).getTitle());
                                }
                            }
                        }
                        else
                        {
                            Logger2.log(activity.logTag, "欢迎页面过期");
                        }
                    } catch (ParseException e) {
                        // A date that cannot be parsed leaves needDownload false, so nothing is
                        // downloaded.
                        e.printStackTrace();
                    }
                if(needDownload && pictures.get(0).getTitle()!=null)
                {
                    // The name must contain a dot; the null check repeats the one above.
                    if((pictures.get(0).getTitle() == null?-1:pictures.get(0).getTitle().indexOf('.')) != -1)
                    {
                        Logger2.log(activity.logTag,"欢迎页面下载");
                        String fileName = pictures.get(0).getTitle();
                        // The file name is URL-encoded and appended to the fixed WelcomePic path.
                        // The task receives both the URL and the bare file name.
                        String downloadUrl = "http://www.karaoke-app.example/sysres/WelcomePic/" + URLEncoder.encode(fileName);
                        final WelcomePicDownloadTask downloadTask = new WelcomePicDownloadTask(this);
                        downloadTask.execute(downloadUrl,fileName);
                    }
                }
                else
                {
                    Logger2.log(activity.logTag,"不用下载欢迎页面  needdownload = " + needDownload);
                }
            }
        }
    }
    @Override
    @SuppressLint("ParserError")
	public void onParse(byte[] data)
    {
        WelcomePicHandler handler = new WelcomePicHandler();
        XmlParser<WelcomePicHandler> xml = new XmlParser<WelcomePicHandler>();
        try {
            handler = xml.parse(handler, data);
            // If parsing throws, pictures and totalCount keep their previous values. A first
            // failure therefore leaves pictures null, and onResponse does nothing.
            if(pictures == null)
            {
                pictures = new ArrayList<SongSummary>();
            }
            else
            {
                pictures.clear();
            }
            pictures  = handler.getWelcomePics();
            totalCount = handler.getTotal();//请求的 总记录条数
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTimeout() {
        Logger2.log(activity.logTag, "网络超时");
    }  
}
