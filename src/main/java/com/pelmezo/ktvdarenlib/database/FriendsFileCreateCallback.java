/*
 * Handles the server's reply to a request to create the friends file: it reads the file name and
 * download URL from the reply, downloads the file into the friends folder and records it.
 * FriendsListHelper.readTitleFromFile stores the friends listed in the file as a side effect and
 * returns the title line. The time part of that line becomes the record's description before
 * FriendsListHelper.updateFriendRecord saves the record. Any exception is printed and the reply is
 * dropped.
 */
package com.pelmezo.ktvdarenlib.database;

import android.content.Context;
import android.util.Log;

import com.pelmezo.ktvdarenlib.XMLHandler.FriendsFileHandler;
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

final class FriendsFileCreateCallback extends AbstractTask {
	final Context context;
	final int userId;
	/**
	 * Filled from the parsed reply. Its extra holds the download URL and its name the local file
	 * name.
	 */
	private TextInfo fileInfo;
	FriendsFileCreateCallback(Context context, int userId) {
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
			XmlParser<FriendsFileHandler> parser = new XmlParser<FriendsFileHandler>();
			FriendsFileHandler handler = parser.parse(new FriendsFileHandler(), data);
			fileInfo = handler.getResult();
			if(null != fileInfo && null != fileInfo.getExtra() && !"".equals(fileInfo.getExtra())){
				Log.d("FriendsListHelperLOG", "请求创建文件完成  url = "+ fileInfo.getExtra()+"    name = " + fileInfo.getName());
				if(!StoragePaths.friendsListDir.exists()) StoragePaths.friendsListDir.mkdirs();
	  	    	File targetFile = new File(StoragePaths.friendsListDir, fileInfo.getName());
	  	    	// A name containing parts such as .. could resolve outside the folder, so such a
	  	    	// reply is dropped before anything is created or downloaded.
	  	    	if(!isInsideDir(StoragePaths.friendsListDir, targetFile)) return;
	  	    	if(targetFile.exists()) {
	  	    		targetFile.delete();
	  	    		targetFile.createNewFile();
	  	    	} else {
	  	    		targetFile.createNewFile();
	  	    	}
	  	    	
	  	    	// Only result 1 is handled here. Any other result leaves the new empty file in
	  	    	// place and writes no record.
	  	    	int result = FileDownloader.download(fileInfo.getExtra(), targetFile, false);
	  	    	if(result == 1){
	  	      		//成功下载文件
	  	      		String titlestr = FriendsListHelper.readTitleFromFile(context, targetFile);
	  	      		//将服务器上的时间转化为本地格式
	  	    		int index = titlestr.indexOf("|");
	  	    		String localTime = "";
	  	    		if(index >= 0 && index < titlestr.length()){
	  	    			localTime = titlestr.substring(0, index);
	  	    		}
	  	    		// The text before the first "|" is the server time. It is read as yyyy/MM/dd
	  	    		// HH:mm:ss and written back with milliseconds and the device's zone offset (Z
	  	    		// gives a form like +0800). If parsing fails, the description keeps the value
	  	    		// from the reply.
	  	    		if(!"".equals(localTime)){
	  	    			SimpleDateFormat inFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	  	    			try {
	  	    				Date d = inFormat.parse(localTime);
	  	    				SimpleDateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	  	    				localTime = outFormat.format(d);
	  	    				fileInfo.setDescription(localTime);
	  	    			} catch (ParseException e) {
	  	    				e.printStackTrace();
	  	    			}
	  	    		}
	  	      		fileInfo.setOrder(userId);
	  	    		fileInfo.setCount(1);
	  	    		FriendsListHelper.updateFriendRecord(context, userId, fileInfo);
	  	    	}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResponse(byte[] data) {
		
	}

	@Override
	public void onTimeout() {
		
	}

	/**
	 * The trailing separator keeps a sibling such as /data/friends2/a from matching the base
	 * /data/friends, because /data/friends2/a does not start with /data/friends/.
	 */
	private static boolean isInsideDir(File dir, File f) throws IOException {
		String base = dir.getCanonicalPath();
		if(!base.endsWith(File.separator)) base = base + File.separator;
		return f.getCanonicalPath().startsWith(base);
	}

}
