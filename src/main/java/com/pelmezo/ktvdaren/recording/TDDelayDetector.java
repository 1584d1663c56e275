/*
 * Measures audio round-trip delay by playing a decoded tone through an AudioTrack while the
 * microphone is recorded with an AudioRecord, then passing each raw PCM capture to native code
 * that reports a delay. run() makes one pass per output file name. Each pass prepares the native
 * decoder, player, recorder and output stream, then starts a play thread and a record thread that
 * wait on a shared start latch and count down a two-count finish latch. Progress codes go to the
 * supplied Handler, and each result is written as a record line into a delay_detect file under
 * detectDir. Static helpers later read that file, either to upload the recordings and submit the
 * records, or to average three stored delays into the personal delay setting.
 */
package com.pelmezo.ktvdaren.recording;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdaren.util.DecryptingUpyunPostFileOperation;
import com.pelmezo.ktvdarenlib.XMLHandler.UploadPathXmlHandler;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.AddressInfo;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.network.HttpHelper;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.util.PhoneInfoHelper;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

public class TDDelayDetector extends Thread {
	static {
		System.loadLibrary("lame");
		System.loadLibrary("sox");
		
		System.loadLibrary("tdcrypto");
		System.loadLibrary("ffmpeg");
		System.loadLibrary("JniUtils");

		System.loadLibrary("TDDelayDetector");

	}

	/**
	 * Reads the recorded PCM file up to fileSize bytes at the given rate and writes the delay into
	 * delay[0]; detectDelay treats a negative return as failure.
	 */
	private static native int native_detect(String file, int fileSize, int sampleRateInHz, int delayBufferSize, int[] delay);
	
	/**
	 * Returns the size used for playBuffer; detectDelay treats zero or less as failure.
	 * native_readFrame fills that buffer and returns the byte count to play, and zero or less ends
	 * playback.
	 */
	private native int native_prepare(String toneFile);
	private native int native_readFrame(byte[] bytes);
	private native int native_release_player();
	
	/**
	 * Guards releasePlayer so the native player and the AudioTrack are released at most once per
	 * prepareRecording, which resets it.
	 */
	private boolean released = false;

	static final File detectDir = new File(StoragePaths.recordingsDir, ".record_delay_detect");
	
	private File toneFile;
	private File delayFile;
	private File[] outputFiles;
	private OutputStream outputStream;
	private AudioRecord recorder;
	private AudioTrack player;
	/**
	 * Despite its name, this holds the capture sample rate: it is passed as sampleRateInHz to
	 * AudioRecord and native_detect. chunkBytes is rate × 4, and capture stops at chunkBytes × 2;
	 * at 44100 that is 352800 bytes, which is 4 s of 16-bit mono audio.
	 */
	private static int recordBufferSize = RecordingConfig.findPairedRate(44100);
	private static int chunkBytes = recordBufferSize * 4;
	
	private byte[] playBuffer;
	private byte[] recordBuffer;
	
	private Handler handler;
	
	/**
	 * Shared by all instances; startUpload and run() each cancel whatever task is stored here
	 * before continuing.
	 */
	private static UploadTask uploadTask = null;
	
	/**
	 * Filled only by buildDeviceId; submitRecords reads it directly, after uploadPending has
	 * already called buildDeviceId.
	 */
	private static String deviceKey;
	
	public static class UploadTask extends AsyncTask<Void,Void,Void>{
		
		@Override
		protected Void doInBackground(Void... params) {
			uploadPending();
			return null;
		}
		
	};
	
	/**
	 * outputFiles must be non-empty, since run() divides the summed delay by its length; each name
	 * is resolved inside detectDir.
	 */
	public TDDelayDetector(String[] outputFiles, Handler h){
		released = false;
		detectDir.mkdirs();
		toneFile = new File(detectDir, "tone.mp3");
		delayFile = new File(detectDir, "delay_detect");
		int sz = outputFiles.length;
		this.outputFiles = new File[sz];
		for(int ix = 0; ix < sz; ++ix){
			this.outputFiles[ix] = new File(detectDir, outputFiles[ix]);
		}
		
		handler = h;
	}
	
	/**
	 * Must run before the worker threads start, because they use player, recorder, outputStream
	 * and both buffers without null checks. On any construction error everything is released and
	 * false is returned.
	 */
	public boolean prepareRecording(final int outputIndex) {
		if(!toneFile.exists()){
			if(!copyToneAsset()) return false;
		}
		
		int toneSize = native_prepare(toneFile.getPath());
		if(toneSize <= 0) return false;
		playBuffer = new byte[toneSize];
		// Scales the capture buffer by the ratio of the record rate to the 44100 Hz playback rate.
		// For example, 4608 × 48000 / 44100 gives 5015. The long cast keeps the product from
		// overflowing int.
		recordBuffer = new byte[(int)((long)toneSize * recordBufferSize / 44100)];
		try{
			int playerbufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
			player = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, playerbufferSize, AudioTrack.MODE_STREAM);
			int recordbufferSize = AudioRecord.getMinBufferSize(recordBufferSize, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, recordBufferSize, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, recordbufferSize);
			outputStream = new FileOutputStream(outputFiles[outputIndex]);
		}catch(Exception e) {
			e.printStackTrace();
			releaseAll();
			return false;
		}
		// Re-arms releasePlayer for this pass, since the previous pass's PlayThread left the flag
		// set.
		released = false;
		return true;
	}
	
	/**
	 * Copies the tone.mp3 asset into toneFile in 10 KB blocks and returns false on any
	 * IOException; both streams are closed in finally on every path.
	 */
	private boolean copyToneAsset(){
		AssetManager manager = KtvDarenApplication.application.getAssets();
		InputStream input = null;
		OutputStream output = null;
		try {
			input = manager.open("tone.mp3");
			if(input == null) return false;
			output = new FileOutputStream(toneFile);
			byte[] buffer = new byte[10240];
			int read;
			while((read = input.read(buffer)) > 0){
				output.write(buffer, 0, read);
				output.flush();
			}
			
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(input != null){
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(output != null){
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return false;
	}
	
	private void releasePlayer(){
		if(!released){
			native_release_player();
			if(player != null){
				player.flush();
				player.release();
				player = null;
			}
			released = true;
		}
	}
	
	private void releaseRecorder(){
		if(recorder != null){
			recorder.release();
			recorder = null;
		}
	}
	
	private void closeOutput(){
		if(outputStream != null){
			try {
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			outputStream = null;
		}
	}
	
	/**
	 * Used when preparation fails partway; each release step checks for null, so it is safe with
	 * partly built state.
	 */
	private void releaseAll(){
		releasePlayer();
		releaseRecorder();
		closeOutput();
	}
	
	/**
	 * Requests cancellation of a pending upload before the passes rewrite delay_detect.
	 */
	@Override
	public void run() {
		if(uploadTask != null){
			uploadTask.cancel(true);
			uploadTask = null;
		}
		int delay = 0;
		int sz = outputFiles.length;
		int delaZ;
		// A failed pass returns at once, so message 10 is never sent; detectDelay has already
		// posted -1. With pass delays 120, 130 and 140, the sum is 390, and 390 / 3 = 130 is sent
		// as arg1.
		for(int ix = 0; ix < sz; ++ix){
			delaZ = detectDelay(ix);
			if(delaZ == Integer.MAX_VALUE){
				//failed
				return;
			}
			delay += delaZ;
		}
		
		delay /= sz;
		postMessage(delay, 10);

	}
	
	/**
	 * Puts the type in what and the value in arg1: the pass index for progress codes 0 to 5 and
	 * -1, and the averaged delay for code 10.
	 */
	private void postMessage(int delay, int type){
		if(handler != null){
			Message msg = new Message();
			msg.arg1 = delay;
			msg.what = type;
			handler.sendMessage(msg);
		}
	}
	
	private int detectDelay(final int indexOutput) {
		postMessage(indexOutput, 0);
		
		if(!prepareRecording(indexOutput)){
			
			postMessage(indexOutput, -1);
			return Integer.MAX_VALUE;
		}
		postMessage(indexOutput, 1);
		// The start latch releases both threads together. The finish latch counts 2, so await
		// returns only after both threads have counted down, which each does on its interrupt path
		// too.
		CountDownLatch startCondition = new CountDownLatch(1);
		CountDownLatch finishCondition = new CountDownLatch(2);
		playThread = new PlayThread(startCondition, finishCondition);
		recordThread = new RecordThread(startCondition, finishCondition);
		playThread.start();
		recordThread.start();
		// wait 50 milliseconds
		try {
			sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// trigger the test

		startCondition.countDown();
		try {
			finishCondition.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		postMessage(indexOutput, 2);
		//do the recorded recording files detecting of delay
		int[] delay = new int[1];
		// Analyses at most chunkBytes × 2 bytes, or fewer if the capture is shorter. The file is
		// complete here because RecordThread closes it before counting down.
		int detRet = native_detect(outputFiles[indexOutput].getPath(), (int)Math.min(chunkBytes * 2, outputFiles[indexOutput].length()), recordBufferSize, 500, delay);
		if(detRet < 0){
			postMessage(indexOutput, -1);
			return Integer.MAX_VALUE;
		}else{
			postMessage(indexOutput, 3);
			
			postMessage(indexOutput, 4);
			
			// The record format is "#index|uploaded=false|date=…|filename=name|delay=value",
			// ending in CRLF. uploadPending parses the filename and uploaded fields, and
			// updateAverageDelay parses the delay field up to the CRLF.
			String str = "#" + indexOutput + "|uploaded=false|date=" 
					+ Calendar.getInstance(TimeZone.getTimeZone("GMT+14:00")).getTime().toString()
					+ "|filename=" + outputFiles[indexOutput].getName() + "|delay=" + delay[0]
					+ "\r\n";
			try{
				if(!delayFile.exists()){
					if(!delayFile.createNewFile()){
						postMessage(indexOutput, -1);
						return Integer.MAX_VALUE;
					}
				}
				String orig = null;
				int len = (int)delayFile.length();
				// Pass 0, or an empty file, replaces the old contents with a "#false" header, so
				// each run starts a new file. Later passes append to what earlier passes wrote.
				if(len == 0 || indexOutput == 0){
					orig = "#false\r\n";
				}else{
					byte[] bytes = new byte[len];
					FileInputStream input = new FileInputStream(delayFile);
					input.read(bytes);
					orig = new String(bytes);
					input.close();
				}
				str = orig + str;
				FileOutputStream output = new FileOutputStream(delayFile);
				output.write(str.getBytes());
				output.flush();
				output.close();
			}catch (FileNotFoundException e) {
				e.printStackTrace();
			}catch(IOException e){
				e.printStackTrace();
			}
			
			postMessage(indexOutput, 5);
			return delay[0];
		}
		
	}
	
	/**
	 * Streams decoded tone frames to the AudioTrack at raised priority until native_readFrame
	 * returns zero or less, then releases the player and counts down the finish latch.
	 */
	class PlayThread extends Thread {
		boolean running = false;
		private CountDownLatch startLatch;
		private CountDownLatch doneLatch;
		
		public PlayThread(CountDownLatch startLatch, CountDownLatch doneLatch) {
			this.startLatch = startLatch;
			this.doneLatch = doneLatch;
		}

		@Override
		public void run() {
			android.os.Process.setThreadPriority(-16);
			
			running = true;
			try {
				startLatch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
				releasePlayer();
				doneLatch.countDown();
				return;
			}

			player.play();
			while (running) {
				int read = native_readFrame(playBuffer);
				if(read > 0){
					player.write(playBuffer, 0, read);
				}else{
					break;
				}
			}
			releasePlayer();
			doneLatch.countDown();
		}

	}

	PlayThread playThread;

	/**
	 * Copies microphone data into outputStream at raised priority until chunkBytes × 2 bytes are
	 * written, a read returns zero or less, or a write fails.
	 */
	class RecordThread extends Thread {
		boolean running = false;
		private CountDownLatch startLatch;
		private CountDownLatch doneLatch;

		public RecordThread(CountDownLatch startLatch, CountDownLatch doneLatch) {
			this.startLatch = startLatch;
			this.doneLatch = doneLatch;
		}

		@Override
		public void run() {
			android.os.Process.setThreadPriority(-19);
			running = true;
			try {
				startLatch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
				releaseRecorder();
				doneLatch.countDown();
				return;
			}
			
			recorder.startRecording();
			int total = 0;
			while (running) {
				if (total >= chunkBytes * 2) {
					break;
				}
				// Caps each read at the bytes remaining, so the file ends exactly at the limit.
				// For example, with 350000 of 352800 bytes written, at most 2800 more are read.
				int read = recorder.read(recordBuffer, 0, Math.min(recordBuffer.length, chunkBytes * 2 - total));
				if (read > 0) {
					try {
						outputStream.write(recordBuffer, 0, read);
						outputStream.flush();
						total += read;
					} catch (IOException e) {
						e.printStackTrace();
						break;
					}
				} else
					break;
			}
			releaseRecorder();
			// Closes the file before counting down, so detectDelay's length check and
			// native_detect see the finished capture.
			closeOutput();
			doneLatch.countDown();
		}
	}

	RecordThread recordThread;
	
	/**
	 * Replaces any running upload task. From API 11, the task runs on the thread-pool executor
	 * rather than the default serial one.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void startUpload(){
		if(uploadTask != null){
			uploadTask.cancel(true);
			uploadTask = null;
		}
		uploadTask = new UploadTask();
		try{
			if(Build.VERSION.SDK_INT >= 11){
				uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else{
				uploadTask.execute();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds "Android_<model without spaces>_<SDK>_<device id or NULLIMEI>_<MAC without colons>";
	 * for model "AB 12" on SDK 28, it begins "Android_AB12_28_". If phone info is null or lacks
	 * "_Mac_", it returns null and caches nothing, so a later call tries again.
	 */
	public static String buildDeviceId(){
		if(deviceKey == null || "".equals(deviceKey)){
			StringBuffer buffer = new StringBuffer();
			buffer.append("Android_");
			buffer.append(android.os.Build.MODEL.replace(" ", ""));
			buffer.append("_");
			buffer.append(android.os.Build.VERSION.SDK_INT);
			buffer.append("_");
			TelephonyManager tm = (TelephonyManager)KtvDarenApplication.application.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = tm.getDeviceId();
			if(deviceId == null){
				deviceId = "NULLIMEI";
			}
			buffer.append(deviceId);
			buffer.append("_");
			String phoneInfo = PhoneInfoHelper.getPhoneInfoWithWifi(KtvDarenApplication.application, false);
			if(phoneInfo == null) return null;
			int index = phoneInfo.indexOf("_Mac_");
			if(index < 0) return null;
			String val = phoneInfo.substring(index + "_Mac_".length());
			val = val.replace(":", "");
			buffer.append(val);
			deviceKey = buffer.toString();
		}
		
		return deviceKey;
		
	}
	
	/**
	 * Proceeds only when delay_detect exists, is non-empty and starts with "#false", and a
	 * personal delay is stored (not Integer.MAX_VALUE). It then uploads every recording not yet
	 * marked uploaded and submits the records.
	 */
	public static void uploadPending(){
		final File delayFile = new File(detectDir, "delay_detect");
		if(!delayFile.exists()) return;
		int bytesCount = (int)delayFile.length();
		if(bytesCount == 0) return;
		final int personelDelay = RecordingConfig.loadDelaySettings(null, null).getPersonalDelay();
		if(personelDelay == Integer.MAX_VALUE) return;
		FileInputStream input = null;
		String content = null;
		try{
			input = new FileInputStream(delayFile);
			byte[] bytes = new byte[bytesCount];
			input.read(bytes);
			content = new String(bytes);
			if(content.startsWith("#false")){
				if(input != null){
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				//do nothing not uploaded
			}else{
				return;
			}
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			if(input != null){
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if(content == null || "".equals(content)) return;
		String[] fileNames = new String[3];
		AddressInfo pathInfo = null;
		int count = 0;
		int index = 0;
		index = content.indexOf("|filename=", 0);
		// Collects up to three filename values, each ending at the next "|" or at the end of the
		// content. Each search restarts after the previous match.
		while(index > 0 && count < 3){
			index += "|filename=".length();
			int indexStart = index;
			index = content.indexOf("|", index);
			if(index > 0){
				fileNames[count] = content.substring(indexStart, index);
			}else{
				fileNames[count] = content.substring(indexStart);
			}
			index = content.indexOf("|filename=", indexStart);
			++count;
		}
		// All three names are required, so results from runs with fewer than three passes are
		// never uploaded.
		for(int ix = 0; ix < 3; ++ix){
			if(fileNames[ix] == null) return;
		}
		String[] pendingUrls = new String[3];
		// Each remote key is the device id, "_" and the file name. The record whose tag is "#ix"
		// supplies the uploaded flag, and files already marked true are skipped.
		for(int ix = 0; ix < 3; ++ix){
			String imagePath = new File(detectDir, fileNames[ix]).getPath();
			String upyunKey = buildDeviceId() + "_" + fileNames[ix];
			pendingUrls[ix] = upyunKey;
			int valIndex = content.indexOf("#" + ix);
			if(valIndex < 0) return;
			valIndex = content.indexOf("|uploaded=", valIndex);
			if(valIndex < 0) return;
			valIndex += "|uploaded=".length();
			int valEnd = content.indexOf("|", valIndex);
			if(!Boolean.parseBoolean(content.substring(valIndex, valEnd))){
			
				// The upload location is fetched from the server once and reused for the remaining
				// files. Any failure while fetching it ends the whole upload.
				if(pathInfo == null){
					InputStream in = null;
					ByteArrayOutputStream out = null;
					HttpURLConnection urlConn = null;
					try{
						RequestSpec spec = ApiRequests.getUploadFileToUpyun(AccountManager.getInstance().getCurrentUid(KtvDarenApplication.application), 3);
						String url = HttpHelper.requestText(spec);
						byte[] bytes = url == null ? null : url.getBytes();
						UploadPathXmlHandler pathXmlHandler = new XmlParser<UploadPathXmlHandler>().parse(new UploadPathXmlHandler(), bytes);
						pathInfo = pathXmlHandler.getUploadPath();
						if(pathInfo == null) throw new Exception("getting upload params from server failed");
					}catch(Exception e){
						return;
					}finally{
						if(in != null){
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if(out != null){
							try {
								out.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if(urlConn != null){
							urlConn.disconnect();
						}
					}
				}
				//over get upload path
				if(CacheImageUtil.isBlankString(pathInfo.getStreet()) || CacheImageUtil.isBlankString(pathInfo.getProvince())){
					return;
				}
				// Normalises the street value into a leading-slash path with forward slashes, then
				// appends the key. For example, "a\b" becomes "/a/b/<key>".
				String picFilePath = pathInfo.getStreet().replace('\\', '/');
				if(!picFilePath.startsWith("/")){
					picFilePath = "/" + picFilePath;
				}
				picFilePath = picFilePath + "/" + pendingUrls[ix];
				DecryptingUpyunPostFileOperation uploadTask = new DecryptingUpyunPostFileOperation(pathInfo.getProvince(), imagePath, picFilePath, 3, null, pathInfo.getCity());
				// A nonzero result stops the upload before the record is marked. On success, that
				// record's flag becomes "true" and the whole file is saved at once, so a later
				// call does not upload the same file again.
				if(uploadTask.upload() != 0) return;
				StringBuffer buffer = new StringBuffer();
				buffer.append(content.substring(0, valIndex));
				buffer.append("true");
				buffer.append(content.substring(valEnd));
				content = buffer.toString();
				try {
					FileOutputStream output = new FileOutputStream(new File(detectDir, "delay_detect"));
			          output.write(content.getBytes());
			          output.flush();
			          output.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Reached only when all three files are uploaded, either earlier or now; pendingUrls then
		// holds all three keys.
		submitRecords(personelDelay, content, pendingUrls);

	};
	
	/**
	 * Sends the personal delay, the three keys joined by commas and the cached device key. The
	 * full record text goes to DelayDetectWriter.
	 */
	private static void submitRecords(int personelDelay, String records, String[] photos){
		RequestSpec requestSpec = ApiRequests.insertSingleTimeDelay(personelDelay
				, photos[0] + "," + photos[1] + "," + photos[2], deviceKey);
		new DelayDetectWriter(requestSpec, records).dispatch(null);
	};
	
	public static void sendDeviceInfo(){
		new ZeroDelayResponseHandler(ApiRequests.getDeviceTimeDelay()).dispatch(null);
		
	};
	
	/**
	 * Dispatches the server delay request for this device. Then, only if no personal delay is
	 * stored, it averages the first three delay fields from delay_detect.
	 */
	public static void updateAverageDelay(){
		new OffsetDelayResponseHandler(ApiRequests.getTimeDelay(buildDeviceId())).dispatch(null);
		
		RecordingConfig.DelaySettings settings = RecordingConfig.loadDelaySettings(null, null);
		if(settings.getPersonalDelay() == Integer.MAX_VALUE){
			final File delayFile = new File(detectDir, "delay_detect");
			if(!delayFile.exists()) return;
			int bytesCount = (int)delayFile.length();
			if(bytesCount <= 0) return;
			byte[] bytes = new byte[bytesCount];
			try {
				FileInputStream input = new FileInputStream(delayFile);
				int read = input.read(bytes);
				input.close();
				if(read > 0){
					String content = new String(bytes);
					String pattern = "|delay=";
					int total = 0;
					int index = 0;
					// A missing or unparsable value returns without saving anything. For delays
					// 100, 110 and 125, integer division gives 335 / 3 = 111.
					for(int count = 0; count < 3; ++count){
						index = content.indexOf(pattern, index);
						if(index < 0) return;
						int valueStart = index + pattern.length();
						index = content.indexOf("\r\n", valueStart);
						String tmp;
						if(index < 0){
							tmp = content.substring(valueStart);
						}else{
							tmp = content.substring(valueStart, index);
						}
						try{
							int delay = Integer.parseInt(tmp);
							total += delay;
						}catch(Exception e){
							return;
						}
					}
					
					total /= 3;
					settings.setPersonalDelay(total);
					RecordingConfig.saveDelaySettings(null, settings);
					
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
			
				
	};
	
	
}
