/*
 * Handles the reply that describes the newest friends file on the server and brings the local copy
 * up to date. A total of zero or less, or no file info, means no file exists yet, so a create
 * request is sent instead. Otherwise the stored record of file type 1 is compared with the reply
 * by description. When there is no record or the descriptions differ, the file is downloaded,
 * parsed and recorded the same way as in FriendsFileCreateCallback. A download result of 2 or 3
 * also falls back to a create request, and onResponse broadcasts within the app's own package.
 */
package com.pelmezo.ktvdarenlib.database;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelmezo.ktvdarenlib.XMLHandler.LastFriendTimeHandler;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.TextInfo;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.FileDownloader;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

final class FriendsFileDownloadCallback extends AbstractTask{
	final Context context;
	final int userId;
	/**
	 * The total from the reply. It stays -1 until a reply has been parsed.
	 */
	private int remoteVersion = -1;
	private TextInfo fileInfo;
	FriendsFileDownloadCallback(Context context, int userId){
		this.context = context;
		this.userId = userId;
	}
	/**
	 * Runs on the worker thread that read the reply, since it downloads the file and writes the
	 * database.
	 */
	@Override
	public void onParse(byte[] data) {
		try {
			XmlParser<LastFriendTimeHandler> parser = new XmlParser<LastFriendTimeHandler>();
			LastFriendTimeHandler handler = parser.parse(new LastFriendTimeHandler(), data);
			fileInfo = handler.getLastFriendTime();
			remoteVersion = handler.getTotal();
			if(remoteVersion <= 0 || fileInfo == null){
				//检查朋友圈文件为空，初次创建
				FriendsListHelper.requestCreateFriendsFile(context, userId);
				return;
			}
			
			TextInfo info = FriendsListHelper.getFriendRecord(context, userId, 1);
			//本地没有记录或记录的版本和远端不一致
			if(null == info || (info != null && !info.getDescription().equals(fileInfo.getDescription()))){
				if(!StoragePaths.friendsListDir.exists()) StoragePaths.friendsListDir.mkdirs();
	  	    	File targetFile = new File(StoragePaths.friendsListDir, fileInfo.getName());
	  	    	// A reply whose name resolves outside the friends folder is ignored.
	  	    	if(!isInsideDir(StoragePaths.friendsListDir, targetFile)) return;
	  	    	// The old copy is deleted so the download writes into a fresh empty file.
	  	    	if(targetFile.exists()) targetFile.delete();
	  	    	targetFile.createNewFile();
	  	    	int downloadResult = FileDownloader.download(fileInfo.getExtra(), targetFile, false);
	  	    	if(downloadResult == 1){
	  	    		//成功下载文件
	  	    		String titleStr = FriendsListHelper.readTitleFromFile(context, targetFile);
	  	    		//将服务器上的时间转化为本地格式
	  	    		int index = titleStr.indexOf("|");
	  	    		String localTime = "";
	  	    		if(index >= 0 && index < titleStr.length()){
	  	    			localTime = titleStr.substring(0, index);
	  	    		}

	  	    		if(!"".equals(localTime)){
	  	    			SimpleDateFormat inFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	  	    			try {
	  	    				Date d = inFormat.parse(localTime);
	  	    				SimpleDateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	  	    				localTime = outFormat.format(d);
	  	    				fileInfo.setDescription(localTime);
	  	    				Log.d("FriendsListHelperLOG", "更新文件时间 ： " + fileInfo.getName() + "  " + fileInfo.getExtra() + "   " + fileInfo.getDescription());
	  	    			} catch (ParseException e) {
	  	    				e.printStackTrace();
	  	    			}
	  	    		}
	  	    		// The order field is set to userId, while getFriendRecord above looks up file
	  	    		// type 1, which is the count set here.
	  	    		fileInfo.setOrder(userId);
	  	    		fileInfo.setCount(1);
	  	    		FriendsListHelper.updateFriendRecord(context, userId, fileInfo);
	  	    		Log.d("FriendsListHelperLOG", "更新文件结束！");
	  	    	}
	  	    	//文件丢失
	  	    	else if(downloadResult == 3 || downloadResult == 2){
	  	    		Log.d("FriendsListHelperLOG", "文件没有找着，重新创建");
	  	    		FriendsListHelper.requestCreateFriendsFile(context, userId);
	  	    	}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResponse(byte[] data) {
		// setPackage limits delivery to receivers inside this app, so only they get the
		// download_friends_file action.
		Intent intent = new Intent("download_friends_file");
		intent.setPackage(context.getPackageName());
		Log.d("ACTION_ME", context.getPackageName());
		context.sendBroadcast(intent);
	}

	@Override
	public void onTimeout() {
	}

	/**
	 * Compares canonical paths, so .. parts are resolved before the prefix check. The added
	 * separator stops a sibling folder whose name begins with the same text from matching.
	 */
	private static boolean isInsideDir(File dir, File f) throws IOException {
		String base = dir.getCanonicalPath();
		if(!base.endsWith(File.separator)) base = base + File.separator;
		return f.getCanonicalPath().startsWith(base);
	}

}
