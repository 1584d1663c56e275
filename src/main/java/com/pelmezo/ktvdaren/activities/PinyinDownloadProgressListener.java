/*
 * Reacts to download status changes by updating the list row tagged with the download id. On a
 * failure status it shows toasts that describe the error. The row must be either an
 * AccompanyItemView2 or a NewAccompanyItemView to get its progress updated. The info value is
 * split into a high byte that says what failed and a middle byte that says why, plus a low word
 * that is shown with HTTP errors.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;
import android.widget.Toast;

import com.pelmezo.ktvdaren.model.AccompanyItemView2;
import com.pelmezo.ktvdaren.model.NewAccompanyItemView;
import com.pelmezo.ktvdarenlib.download.AccompanyDownloadManager;
import com.pelmezo.ktvdarenlib.download.AccompanyDownloadTask;
import com.pelmezo.ktvdarenlib.download.DownloadStateFlags;
import com.pelmezo.ktvdarenlib.util.Logger2;

/**
 * 下载进度监听
 */
class PinyinDownloadProgressListener implements
                                     AccompanyDownloadManager.StatusListener {

	final PinyinSearchTabActivity activity;

	PinyinDownloadProgressListener(PinyinSearchTabActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onStatusChanged(int id, int progress, int info) {
        Class<AccompanyItemView2> clazz = AccompanyItemView2.class;
        // The int id is autoboxed, so it matches a view whose tag is an equal Integer. A row that
        // is off-screen or recycled gives null, both isInstance checks are then false, and only
        // the failure handling below can still run.
        View o = activity.listView.findViewWithTag(id);
        if(clazz.isInstance(o))
            ((AccompanyItemView2)o).setDownloadProgress(progress);
        if(NewAccompanyItemView.class.isInstance(o))
            ((NewAccompanyItemView)o).setDownloadProgress(progress);
        //如果下载失败,提示下载失败的信息
        if(DownloadStateFlags.highByte(progress) == 2048){
            // Reached only when highByte(progress) equals 2048, the case the comment above treats
            // as a download failure.
            String msg = null;
            switch (AccompanyDownloadTask.getHighByte(info)){
                case 16777216:
                    msg = "下载伴奏出错";
                    break;
                case 33554432:
                    msg = "下载歌词出错";
                    break;
                default:
                    break;
            }
            // A high byte that matches neither case leaves msg null, and this first toast is
            // skipped.
            if(msg != null){
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                Logger2.log("PinyinSearchTabActivityLOG", msg);
            }

            // The default branch sets msg, so every path of this switch sets it and the second
            // toast always appears. A failure therefore shows one or two toasts. For the HTTP
            // case, the low word of info is added to the text.
            switch (AccompanyDownloadTask.getMidByte(info)){
                case 65536:
                    msg = "网络错误";
                    break;
                case 131072:
                    msg = "http错误 " + AccompanyDownloadTask.getLowWord(info);
                    break;
                case 1114112:
                    msg = "本地存储错误";
                    break;
                case 196608:
                    msg = "超时错误";
                    break;
                case 2162688:
                    msg = "参数错误";
                    break;
                default:
                    msg = "其他错误";
                    break;
            }
            if(msg != null){
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                Logger2.log("PinyinSearchTabActivityLOG", msg);
            }
        }
    }
}
