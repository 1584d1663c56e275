/*
 * Runs the scan loop across two threads: this handler, on the main looper, asks CameraManager for
 * a preview frame addressed to DecodeHandler, which decodes it on its own HandlerThread with one
 * shared MultiFormatReader and answers decode_succeeded or decode_failed back here. A failure asks
 * for the next frame; a success stops the loop until restart_preview arrives. Auto focus repeats
 * because each focus result requests the next while the state is STATE_PREVIEW. The state field is
 * only touched on the main thread, and quit ends both loops and drops results still queued.
 */
package com.pelmezo.qrcode.capture;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.pelmezo.qrcode.BaseQRCodeAty;
import com.pelmezo.qrcode.ResourceIds;
import com.pelmezo.qrcode.camera.CameraManager;
import com.pelmezo.qrcode.view.ViewfinderResultPointCallback;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the scan on the main thread: starts the preview, has each preview frame decoded on a
 * decode thread, keeps the camera focusing, and gives the first result to
 * {@link BaseQRCodeAty#handleDecode(Result, Bitmap)}. A frame that holds no code asks for the next.
 */
public final class CaptureHandler extends Handler {

	/**
	 * Frames are being requested and decoded; focus repeats only in this state.
	 */
	private static final int STATE_PREVIEW = 0;
	/**
	 * A code was found or the handler has just been built; restartPreviewAndDecode acts only from
	 * this state.
	 */
	private static final int STATE_SUCCESS = 1;
	/**
	 * Set by quit, so no further focus is requested.
	 */
	private static final int STATE_DONE = 2;

	private final BaseQRCodeAty activity;
	private final HandlerThread decodeThread;
	private final DecodeHandler decodeHandler;
	private int state;

	/**
	 * @param decodeFormats the formats to look for; null for QR codes only
	 * @param characterSet the text's charset when the code does not say; may be null
	 */
	public CaptureHandler(BaseQRCodeAty activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		super(Looper.getMainLooper());
		this.activity = activity;

		// The hints are handed to the reader once and kept by it for every frame.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// An empty list counts as none, so the reader always looks for at least one format.
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = new Vector<BarcodeFormat>();
			decodeFormats.add(BarcodeFormat.QR_CODE);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		// The result-point callback is added only when there is a viewfinder to draw the points
		// on.
		if (activity.getViewfinderView() != null) {
			hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK,
					new ViewfinderResultPointCallback(activity.getViewfinderView()));
		}
		MultiFormatReader reader = new MultiFormatReader();
		reader.setHints(hints);

		decodeThread = new HandlerThread("QrDecodeThread");
		// The thread is started before its looper is read, since getLooper waits for a started
		// thread.
		decodeThread.start();
		decodeHandler = new DecodeHandler(decodeThread.getLooper(), this, reader);

		// Starting in STATE_SUCCESS lets restartPreviewAndDecode below run its first round.
		state = STATE_SUCCESS;
		// startPreview comes before the frame request, which CameraManager drops while not
		// previewing.
		CameraManager.getInstance().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == ResourceIds.Id.auto_focus) {
			// focus again and again while scanning
			if (state == STATE_PREVIEW) {
				// Each focus result asks for the next focus, which keeps the camera focusing until
				// a result or quit changes the state.
				CameraManager.getInstance().requestAutoFocus(this, ResourceIds.Id.auto_focus);
			}
		} else if (message.what == ResourceIds.Id.restart_preview) {
			restartPreviewAndDecode();
		} else if (message.what == ResourceIds.Id.decode_succeeded) {
			// Leaving STATE_PREVIEW stops the repeating focus and lets a later restart_preview
			// start a new round.
			state = STATE_SUCCESS;
			// The thumbnail rides in the message's data bundle under the key DecodeHandler puts
			// it.
			activity.handleDecode((Result) message.obj, (Bitmap) message.getData().getParcelable("barcode_bitmap"));
		} else if (message.what == ResourceIds.Id.decode_failed) {
			// Back to STATE_PREVIEW, with a fresh frame sent straight to the decode thread.
			state = STATE_PREVIEW;
			CameraManager.getInstance().requestPreviewFrame(decodeHandler, ResourceIds.Id.decode);
		}
	}

	/**
	 * Stops the preview and the decode thread; results still on their way are dropped.
	 */
	public void quit() {
		// Set first, so a focus result that arrives now does not ask for another focus.
		state = STATE_DONE;
		CameraManager.getInstance().stopPreview();
		// The quit message ends the decode looper after any frame already queued there.
		Message.obtain(decodeHandler, ResourceIds.Id.quit).sendToTarget();
		try {
			// Waits at most 500 ms; a decode still running can outlast it.
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// go on: the thread ends by itself
		}
		// Results posted before the decode thread ended are removed, so the activity gets none
		// after quit.
		removeMessages(ResourceIds.Id.decode_succeeded);
		removeMessages(ResourceIds.Id.decode_failed);
	}

	private void restartPreviewAndDecode() {
		if (state == STATE_SUCCESS) {
			state = STATE_PREVIEW;
			// The frame goes to the decode thread; the focus result comes back to this handler,
			// where handleMessage keeps the focus repeating.
			CameraManager.getInstance().requestPreviewFrame(decodeHandler, ResourceIds.Id.decode);
			CameraManager.getInstance().requestAutoFocus(this, ResourceIds.Id.auto_focus);
			activity.showViewfinder();
		}
	}

	/**
	 * Decodes frames on the decode thread and answers decode_succeeded (obj the Result, with a
	 * grey thumbnail of the frame as "barcode_bitmap") or decode_failed.
	 */
	static final class DecodeHandler extends Handler {
		private final CaptureHandler captureHandler;
		private final MultiFormatReader reader;

		DecodeHandler(Looper looper, CaptureHandler captureHandler, MultiFormatReader reader) {
			super(looper);
			this.captureHandler = captureHandler;
			this.reader = reader;
		}

		@Override
		public void handleMessage(Message message) {
			if (message.what == ResourceIds.Id.decode) {
				decode((byte[]) message.obj, message.arg1, message.arg2);
			} else if (message.what == ResourceIds.Id.quit) {
				// Quitting this thread's looper ends the HandlerThread that CaptureHandler
				// started.
				Looper.myLooper().quit();
			}
		}

		private void decode(byte[] data, int width, int height) {
			PlanarYUVLuminanceSource source = CameraManager.getInstance().buildLuminanceSource(data, width, height);
			Result result = null;
			try {
				result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (ReaderException e) {
				// no code in this frame
			} finally {
				// reset runs in finally, so state left by one frame, found or not, does not carry
				// over to the next.
				reader.reset();
			}

			if (result != null) {
				Message message = Message.obtain(captureHandler, ResourceIds.Id.decode_succeeded, result);
				// The thumbnail is rendered from the same luminance source, so it shows the frame
				// that held the code; its width serves as both row stride and bitmap width.
				int[] pixels = source.renderThumbnail();
				int thumbWidth = source.getThumbnailWidth();
				Bitmap bitmap = Bitmap.createBitmap(pixels, 0, thumbWidth, thumbWidth, source.getThumbnailHeight(),
						Bitmap.Config.ARGB_8888);
				message.getData().putParcelable("barcode_bitmap", bitmap);
				message.sendToTarget();
			} else {
				// A failure carries no data; CaptureHandler only asks for another frame.
				Message.obtain(captureHandler, ResourceIds.Id.decode_failed).sendToTarget();
			}
		}
	}
}
