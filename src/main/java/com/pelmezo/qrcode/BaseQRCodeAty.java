/*
 * Runs a camera barcode scanner inside an Activity and passes each decoded result to registered
 * ScanHandler listeners. onResume opens the camera at once when a preview surface already exists,
 * and otherwise registers for surfaceCreated to do it. Opening the camera creates a
 * CaptureHandler, which the rest of the scanner reaches through getHandler. When a decode arrives,
 * handleDecode beeps and vibrates, quits the handler and closes the camera before notifying
 * listeners, so scanning stops after one result. CameraManager.init in onCreate must run before
 * any getInstance call.
 */
package com.pelmezo.qrcode;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextPaint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.pelmezo.qrcode.capture.CaptureHandler;
import com.pelmezo.qrcode.capture.InactivityTimer;
import com.pelmezo.qrcode.camera.CameraManager;
import com.pelmezo.qrcode.decode.ScanHandler;
import com.pelmezo.qrcode.view.ViewfinderView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class BaseQRCodeAty extends Activity implements SurfaceHolder.Callback {

	private CaptureHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * True only between surfaceCreated and surfaceDestroyed; onResume uses it to choose between
	 * opening the camera now and waiting for the callback.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;

	/**
	 * Can be switched off by onResume when the ringer is not in normal mode.
	 */
	private boolean playBeep = true;
	private boolean vibrate = true;
	/**
	 * 扫描结果监听
	 */
	private List<ScanHandler> resultListeners = new ArrayList<ScanHandler>();
	/**
	 * 扫描结果个数，默认为：0
	 */
	private int resultCount = 0;
	/**
	 * 扫描成功后，某个listener处理了结果时，是否停止交给后续listener处理，默认为：是
	 */
	private boolean continueAfterListener = true;

	/**
	 * 提示音文件
	 */
	private int beepResourceId = ResourceIds.Raw.beep;

	/**
	 * 提示音，默认为：是
	 */
	protected boolean isPlayBeep() {
		return playBeep;
	}

	protected void setBeepEnabled(boolean playBeep) {
		this.playBeep = playBeep;
	}

	/**
	 * 震动，默认为：是
	 */
	protected boolean isVibrate() {
		return vibrate;
	}

	protected List<ScanHandler> getResultHandlers() {
		return resultListeners;
	}

	protected void addResultHandler(ScanHandler resultListener) {
		if (resultListener != null) {
			if (resultListeners == null) {
				resultListeners = new ArrayList<ScanHandler>();
			}
			// Null is ignored, but duplicates are not: a handler added twice is called twice per
			// result.
			resultListeners.add(resultListener);
		}
	}

	protected boolean isContinueAfterListener() {
		return continueAfterListener;
	}

	protected void setContinueAfterListener(boolean continueAfterListener) {
		this.continueAfterListener = continueAfterListener;
	}

	/**
	 * One MediaPlayer is reused for every beep, so rewinding on completion lets the next start()
	 * play from the beginning.
	 */
	private final MediaPlayer.OnCompletionListener completionListener = new RewindOnCompletionListener(this);

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.Layout2.qrcode_main);

		// Must come before any CameraManager.getInstance() call in initCamera, onPause or
		// handleDecode.
		CameraManager.init(getApplication());

		viewfinderView = (ViewfinderView) findViewById(ResourceIds.Id.main_viewfinder_view);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(ResourceIds.Id.main_preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// The camera can only be opened on an existing surface, so without one the work is
		// deferred to surfaceCreated.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		// Reset on every resume; they are read only when initCamera builds a new CaptureHandler.
		decodeFormats = null;
		characterSet = null;

		if (isPlayBeep()) {
			AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
			// In silent or vibrate mode the beep is switched off. The flag stays off on later
			// resumes until setBeepEnabled(true) is called.
			if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
				setBeepEnabled(false);
			}

			initBeepSound();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			handler.quit();
			// Nulling the handler lets the next initCamera create a fresh one.
			handler = null;
		}

		// The camera is released on every pause and reopened through initCamera on resume.
		CameraManager.getInstance().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.cancel();
		super.onDestroy();
	}

	/**
	 * If opening the camera throws an IOException or RuntimeException, it returns with no handler,
	 * so no scanning starts and nothing is reported.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.getInstance().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}

		// Guards against a second CaptureHandler when initCamera runs again before onPause clears
		// the first.
		if (handler == null) {
			handler = new CaptureHandler(this, decodeFormats, characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Keeps the camera from being opened twice for the same surface.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void showViewfinder() {
		viewfinderView.clearResultBitmap();
	}

	public void hideViewfinder() {
		viewfinderView.showProcessing();
	}

	/**
	 * Listeners run in the order they were added. Example: with A returning false, B true and C
	 * after them, a true continueAfterListener calls A and B and skips C; false calls all three.
	 */
	public void handleDecode(Result rawResult, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepAndVibrate();

		if (handler != null) {
			handler.quit();
			handler = null;
		}
		// Camera and handler are stopped before the listeners run, so a listener that wants
		// another scan must restart them itself.
		CameraManager.getInstance().closeDriver();

		if (getResultHandlers() != null) {
			for (ScanHandler listener : getResultHandlers()) {
				if (!listener.handleResult(rawResult, barcode)) {
					continue;
				}

				// 结果已被处理，且设置为停止时不再交给后续listener
				if (isContinueAfterListener()) {
					break;
				}
			}
		}
	}

	/**
	 * Creates the player only once; if the sound cannot be loaded the player stays null and
	 * playBeepAndVibrate just skips the beep.
	 */
	private void initBeepSound() {
		if (!isPlayBeep()) {
			return;
		}

		if (mediaPlayer == null) {
			// Makes the hardware volume keys adjust the music stream that the beep plays on.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(completionListener);

			try {
				AssetFileDescriptor file = getResources().openRawResourceFd(beepResourceId);
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(0.1f, 0.1f);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private void playBeepAndVibrate() {
		if (isPlayBeep() && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (isVibrate()) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(200L);
		}
	}

	/**
	 * 获取绘制提示文字的画笔
	 * @return 画笔
	 */
	public TextPaint getViewfinderPaint() {
		// Returns null when the layout has no viewfinder view.
		return viewfinderView != null ? viewfinderView.getTipTextPaint() : null;
	}

}
