/*
 * Drives the camera through the order openDriver, startPreview, one-shot requests for a frame or a
 * focus, then stopPreview and closeDriver, with the camera field and the previewing flag as the
 * shared state. Frame and focus requests do nothing unless the camera is open and previewing, so
 * startPreview must run first. The two callback objects are reused for every request and hold the
 * handler that gets the next result; stopPreview clears them so that no message reaches a handler
 * after the preview ends. getFramingRect and buildLuminanceSource serve the viewfinder and the
 * decoder.
 */
package com.pelmezo.qrcode.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Owns the camera for the scanner: opens it on a preview surface, runs the preview, and hands
 * single preview frames and auto-focus results to handlers. One instance, made by
 * {@link #init(Context)}.
 */
public final class CameraManager {

	/**
	 * Set by the first init only; later calls keep the first context.
	 */
	private static CameraManager instance;

	private final Context context;
	private Camera camera;
	private Rect framingRect;
	/**
	 * True between startPreview and stopPreview; it keeps the preview from being started or
	 * stopped twice and gates frame and focus requests.
	 */
	private boolean previewing;
	/**
	 * Reused for every frame request; setHandler picks where the next frame goes.
	 */
	private final PreviewFrameCallback previewCallback = new PreviewFrameCallback();
	private final AutoFocusHandler autoFocusCallback = new AutoFocusHandler();

	public static void init(Context context) {
		if (instance == null) {
			instance = new CameraManager(context);
		}
	}

	/**
	 * @return null until {@link #init(Context)} has run
	 */
	public static CameraManager getInstance() {
		return instance;
	}

	private CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * Opens the camera (once) and shows its preview on the holder's surface.
	 *
	 * @throws IOException when there is no camera or the surface cannot take the preview
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			// Camera.open with no argument takes the first back-facing camera and returns null
			// when the device has none, hence the check.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
			// Parameters are set only on the first open; a later call with a new holder only moves
			// the preview to that surface.
			configure(camera);
		}
		camera.setPreviewDisplay(holder);
	}

	public void closeDriver() {
		if (camera != null) {
			// Stopping first also clears both handlers, so no frame or focus result is sent for a
			// released camera.
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// Removing the one-shot callback before stopping keeps a frame already asked for from
			// arriving after the preview ends.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewCallback.setHandler(null, 0);
			autoFocusCallback.setHandlerAndMessage(null, 0);
			previewing = false;
		}
	}

	/**
	 * Sends the next preview frame to the handler as message: obj the NV21 data, arg1 and arg2
	 * its width and height.
	 */
	public void requestPreviewFrame(Handler handler, int message) {
		// A request made while not previewing is dropped without a message, so the caller must ask
		// again after startPreview.
		if (camera != null && previewing) {
			previewCallback.setHandler(handler, message);
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/**
	 * Focuses once; the handler gets the message (obj the Boolean result) 1.5 s later.
	 */
	public void requestAutoFocus(Handler handler, int message) {
		if (camera != null && previewing) {
			autoFocusCallback.setHandlerAndMessage(handler, message);
			try {
				camera.autoFocus(autoFocusCallback);
			} catch (RuntimeException e) {
				// a camera without auto focus: scanning goes on with a fixed focus
				autoFocusCallback.setHandlerAndMessage(null, 0);
			}
		}
	}

	/**
	 * The square in the middle of the screen that the viewfinder frames, 3/5 of the screen's
	 * shorter side.
	 */
	public Rect getFramingRect() {
		// Computed on the first call from the display size and kept, so a later change of screen
		// size does not move it.
		if (framingRect == null) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			int width = metrics.widthPixels;
			int height = metrics.heightPixels;
			// For a 1080 x 1920 screen: side 1080 * 3 / 5 = 648, left (1080 - 648) / 2 = 216, top
			// (1920 - 648) / 2 = 636.
			int side = Math.min(width, height) * 3 / 5;
			int left = (width - side) / 2;
			int top = (height - side) / 2;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}

	/**
	 * The whole frame: a QR code reads the same in any rotation, so it needs no turning.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		// The crop starts at 0, 0 and spans the full width and height; the final false leaves the
		// image unmirrored.
		return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
	}

	/**
	 * The preview size nearest to the screen's size, auto focus where there is one, and the
	 * preview turned upright on a portrait screen.
	 */
	private void configure(Camera camera) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Long and short sides are compared with the preview sizes, which are given with the
		// larger side as width, so a portrait screen matches too.
		boolean portrait = metrics.heightPixels > metrics.widthPixels;
		int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
		int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);

		Camera.Parameters parameters = camera.getParameters();
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes != null) {
			Camera.Size best = null;
			int bestDiff = Integer.MAX_VALUE;
			for (Camera.Size size : sizes) {
				// On a 1920 x 1080 screen, a 1920 x 1080 size scores 0, while 1280 x 720 scores
				// 640 + 360 = 1000.
				int diff = Math.abs(size.width - longSide) + Math.abs(size.height - shortSide);
				// The strict less-than keeps the first of equally close sizes.
				if (diff < bestDiff) {
					best = size;
					bestDiff = diff;
				}
			}
			if (best != null) {
				parameters.setPreviewSize(best.width, best.height);
			}
		}
		List<String> focusModes = parameters.getSupportedFocusModes();
		// Auto focus is set only when the camera lists it; otherwise its default mode stays.
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		camera.setParameters(parameters);
		// Turns only what is shown upright for a portrait screen; the frame data handed to the
		// decoder keeps the sensor's orientation.
		if (portrait) {
			camera.setDisplayOrientation(90);
		}
	}

	/**
	 * Hands one preview frame to a handler; cleared after each frame like AutoFocusHandler.
	 */
	static final class PreviewFrameCallback implements Camera.PreviewCallback {
		private Handler handler;
		private int messageId;

		void setHandler(Handler handler, int message) {
			this.handler = handler;
			messageId = message;
		}

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// The handler is read into a local and cleared after sending, so each setHandler
			// yields at most one message even if the camera delivers again.
			Handler target = handler;
			if (target != null) {
				// The size is read from the camera, so arg1 and arg2 match the buffer the decoder
				// gets.
				Camera.Size size = camera.getParameters().getPreviewSize();
				target.obtainMessage(messageId, size.width, size.height, data).sendToTarget();
				handler = null;
			}
		}
	}
}
