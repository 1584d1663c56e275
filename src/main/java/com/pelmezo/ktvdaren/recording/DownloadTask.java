/*
 * Downloads two files in one background task into StoragePaths.hiddenChorusDir, resuming partial
 * downloads kept under a ".tmp" name. downloadFiles first checks that both URLs answer 200 and
 * reads their lengths, then works out how many bytes of each are already on disk. It fetches the
 * rest of the primary and then the secondary with HTTP Range requests, appending to the temp
 * files. Progress is published as a percentage of the two lengths combined, with -1 for any
 * failure, and at 100 both temp files get their final names. Streams and connections live in
 * fields so closeStreams can tear them down from any exit path.
 */
package com.pelmezo.ktvdaren.recording;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import com.pelmezo.ktvdarenlib.config.StoragePaths;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadTask extends AsyncTask<Void, Integer, Void> {
	private URL primaryUrl;
	private URL secondaryUrl;
	private String primaryFileName;
	private String secondaryFileName;
	private HttpURLConnection primaryConnection;
	private HttpURLConnection secondaryConnection;
	private InputStream inputStream;
	private BufferedOutputStream outputStream;
	private String primaryTempName;
	private String secondaryTempName;

	public DownloadTask(String primaryFileName, String secondaryFileName, String primaryUrl, String secondaryUrl)
	{
		this.primaryFileName=primaryFileName;
		this.secondaryFileName=secondaryFileName;
		// Temp names are the final names with ".tmp" appended, and both live in the same
		// directory.
		primaryTempName=this.primaryFileName+".tmp";
		secondaryTempName=this.secondaryFileName+".tmp";
		try {
			this.primaryUrl = new URL(primaryUrl);
			this.secondaryUrl = new URL(secondaryUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	protected Void downloadFiles(Void... param)
	{
		try
		{
			primaryConnection = (HttpURLConnection)primaryUrl.openConnection();
			primaryConnection.setAllowUserInteraction(true);
			// These first connections only check the status and read Content-Length; they are
			// replaced by ranged connections before any bytes are read.
			if(primaryConnection.getResponseCode() != 200)
			{
				closeStreams();
				publishProgress(-1);
				return null;
			}
			secondaryConnection = (HttpURLConnection)secondaryUrl.openConnection();
			if(secondaryConnection.getResponseCode()!=200)
			{
				closeStreams();
				publishProgress(-1);
				return null;
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
			closeStreams();
			publishProgress(-1);
			return null;
		}
		int primaryLength=primaryConnection.getContentLength();
		int secondaryLength=secondaryConnection.getContentLength();
		// The combined length is the denominator of every percentage below, so progress spans both
		// files: 3000 and 1000 bytes give 4000.
		int fileLength=primaryLength+secondaryLength;
		if (!StoragePaths.hiddenChorusDir.exists() && !StoragePaths.hiddenChorusDir.mkdirs()){
			closeStreams();
			publishProgress(-1);
			return null;
		} 

		int progress = 0;
		int primaryProgress = 0;
		int secondaryProgress = 0;

		File primaryTempFile = new File(StoragePaths.hiddenChorusDir, primaryTempName);
			File primaryFile = new File(StoragePaths.hiddenChorusDir, primaryFileName);
		// A temp file longer than the server's length cannot be a prefix of it and is discarded;
		// one of exactly that length is complete.
		if (primaryTempFile.exists())
		{
			primaryProgress = (int)primaryTempFile.length();
			if(primaryProgress > primaryLength)
			{
				primaryTempFile.delete(); 
				primaryProgress = 0;
			}
			else if(primaryProgress == primaryLength)
			{
				//文件完整了
				primaryTempFile.renameTo(primaryFile);
			}
		} else
		{
			// With no temp file, an existing final file's size counts as bytes already held, and
			// the file is deleted only when it is larger than expected.
			if(primaryFile.exists())
			{
				primaryProgress = (int)primaryFile.length();
				if (primaryProgress > primaryLength)
				{
					primaryFile.delete();
					primaryProgress = 0;
				}
			}
		}	
		File secondaryTempFile=new File(StoragePaths.hiddenChorusDir, secondaryTempName);
		File secondaryFile=new File(StoragePaths.hiddenChorusDir, secondaryFileName);
		if(secondaryTempFile.exists())
		{
			secondaryProgress=(int)secondaryTempFile.length();
			if(secondaryProgress>secondaryLength)
			{
				secondaryTempFile.delete();
				secondaryProgress=0;
			}
			else if(secondaryProgress==secondaryLength)
			{
				secondaryTempFile.renameTo(secondaryFile);
			}
		}
		else
		{
			if(secondaryFile.exists())
			{
				secondaryProgress=(int)secondaryFile.length();
				if(secondaryProgress>secondaryLength)
				{
					secondaryFile.delete();
					secondaryProgress=0;
				}
			}
		}
		progress=primaryProgress+secondaryProgress;
		// The initial percent comes from what is already on disk, e.g. 1500 of 4000 bytes gives
		// 37.
		int val = progress*100/fileLength;
		publishProgress(Integer.valueOf(val));
		int showProgress = val;
		if (primaryProgress < primaryLength){
			byte[] buf = new byte[102400];
			int length;
			try
			{
				// The temp file is opened in append mode so new bytes continue after the existing
				// ones.
				outputStream = new BufferedOutputStream(new FileOutputStream(primaryTempFile, true));
				primaryConnection.disconnect();
				primaryConnection = (HttpURLConnection)primaryUrl.openConnection(); 
				primaryConnection.setAllowUserInteraction(true);
				// Requesting from primaryProgress onward makes the server send only the bytes the
				// temp file lacks.
				primaryConnection.addRequestProperty("Range", String.format("bytes=%d-%d", primaryProgress, primaryLength));
				inputStream = primaryConnection.getInputStream();
			} catch (IOException e) {
				e.printStackTrace();
				closeStreams();
				publishProgress(Integer.valueOf(-1));
				return null;
			}
			
			// Reading stops when all of the primary's bytes are here or the task is cancelled; a
			// cancelled task does not publish -1.
			while (primaryProgress < primaryLength && !isCancelled()){
				
				try
				{
					length = inputStream.read(buf);
				} catch (IOException e) {
					e.printStackTrace();
					closeStreams();
					if(!isCancelled()) publishProgress(Integer.valueOf(-1));
					return null;
				}
				// End of stream before the expected length means the transfer was cut short, which
				// is reported as failure.
				if(length < 0)
				{
					closeStreams();
					if(!isCancelled()) publishProgress(Integer.valueOf(-1));
					return null;
				}
				if(length > 0)
				{
					try
					{
						outputStream.write(buf, 0, length);
						// Flushing after every write keeps the temp file's length equal to the
						// bytes received, which the next run uses as its resume point.
						outputStream.flush();
					} catch (IOException e)
					{
						e.printStackTrace();
						closeStreams();
						if(!isCancelled()) publishProgress(Integer.valueOf(-1));
						return null;
					}
					primaryProgress += length;
					progress+=length;
					val = progress * 100 / fileLength;
					// Exceeding 100 means more bytes arrived than the lengths promised, so the
					// temp file is deleted instead of being kept as a resume point.
					if (val > 100) {
						closeStreams();
						primaryTempFile.delete();
						if(!isCancelled()) publishProgress(Integer.valueOf(-1));
						return null;
					}
					// A percentage is published only when it rises by at least one point, so the
					// UI gets at most about one update per percent rather than one per buffer.
					if (val - showProgress >= 1 || val == 100) {
						if(val == 100) {
							// Reaching 100 percent means both files are complete, so both temp
							// files get their final names here and the method returns.
							primaryTempFile.renameTo(primaryFile);
		        			secondaryTempFile.renameTo(secondaryFile);
		        			publishProgress(Integer.valueOf(100));
		        			closeStreams();
		        			return null;
						} else {
							publishProgress(Integer.valueOf(val));
							showProgress = val;
						}
					}
				}
		
	        	
	        }
	        // This point is reached when the primary is done but the total is below 100, or when
	        // the task is cancelled; the primary keeps its temp name until the total reaches 100.
	        try{
	        	inputStream.close();
	        	inputStream = null;
	        	outputStream.close();
	        	outputStream = null;
	        }catch(IOException e){
	        	e.printStackTrace();
	        }
		}
		// The secondary goes through the same resume, append and percentage steps as the primary,
		// continuing the shared progress count.
		if(secondaryProgress < secondaryLength){
			byte[] buf = new byte[102400];
			int length;
			try
			{
				outputStream = new BufferedOutputStream(new FileOutputStream(secondaryTempFile, true));
				secondaryConnection.disconnect();
				secondaryConnection = (HttpURLConnection)secondaryUrl.openConnection(); 
				secondaryConnection.setAllowUserInteraction(true);
				secondaryConnection.addRequestProperty("Range", String.format("bytes=%d-%d", secondaryProgress, secondaryLength));
				inputStream = secondaryConnection.getInputStream();
			} catch (IOException e)
			{
				e.printStackTrace();
				closeStreams();
				publishProgress(Integer.valueOf(-1));
				return null;
			}
		
			while (secondaryProgress < secondaryLength && !isCancelled()) 
			{
				try 
				{
					length = inputStream.read(buf);
				} catch (IOException e) 
				{
					e.printStackTrace();
					closeStreams();
					if(!isCancelled()) publishProgress(Integer.valueOf(-1));
					return null;
				}
				if (length < 0)
				{
					closeStreams();
					if(!isCancelled()) publishProgress(Integer.valueOf(-1));
					return null;
				}
				if (length > 0)
				{
					try
					{
						outputStream.write(buf, 0, length);
						outputStream.flush();
					} catch (IOException e)
					{
						e.printStackTrace();
						closeStreams();
						if(!isCancelled()) publishProgress(Integer.valueOf(-1));
						return null;
					}
					progress += length;
					secondaryProgress+=length;
					val = progress * 100 / fileLength;
					if (val > 100) {
						closeStreams();
						secondaryTempFile.delete();
						if(!isCancelled()) publishProgress(Integer.valueOf(-1));
						
						return null;
					}
					if (val - showProgress >= 1 || val == 100) {
						if(val == 100) {
							primaryTempFile.renameTo(primaryFile);
		        			secondaryTempFile.renameTo(secondaryFile);
		        			publishProgress(Integer.valueOf(100));
		        			closeStreams();
		        			return null;
						} else {
							publishProgress(Integer.valueOf(val));
							showProgress = val;
						}
					}	
				}
			}
			try{
	        	inputStream.close();
	        	inputStream = null;
	        	outputStream.close();
	        	outputStream = null;
	        }catch(IOException e){
	        	e.printStackTrace();
	        }
		}
		
		return null;
	}

	@Override  
    protected Void doInBackground(Void... params) {  
		return downloadFiles(params);
    } 


	/**
	 * Each resource is closed and set to null, so calling this again does nothing for resources
	 * already released.
	 */
	private void closeStreams() {	
		if(inputStream != null){
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			inputStream = null;
		}
		if(outputStream != null){
			try {
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			outputStream = null;
		}
		if(primaryConnection != null){
			try {
				primaryConnection.disconnect();
			} catch(Exception e) {
				e.printStackTrace();
			}
			primaryConnection = null;
		}
		if(secondaryConnection != null) {
			try {
				secondaryConnection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			secondaryConnection = null;
		}
	}

	/**
	 * Passing true interrupts the worker; the read loops also check isCancelled between buffers.
	 */
	public void cancelDownload() {
		this.cancel(true);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void startDownload() {
		try {
			// From Ice Cream Sandwich on, the task runs on the thread-pool executor so it can run
			// beside other AsyncTasks; earlier versions use execute.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
			} else {
				this.execute(new Void[]{});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
