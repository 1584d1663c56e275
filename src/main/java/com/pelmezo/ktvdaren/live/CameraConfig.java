/*
 * At class load, picks camera index 1 when the device reports more than one camera and 0
 * otherwise, opens that camera once, stores a preview size and a frame rate for that index, then
 * releases it. Both getters return those stored choices for the index held in cameraId, so the
 * camera must be openable when the class is first touched or initialization fails.
 */
package com.pelmezo.ktvdaren.live;

import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.util.Log;

import java.util.List;

public class CameraConfig {

    private static final String TAG = CameraConfig.class.getSimpleName();

    // supported preview size whose width is closest to 320
    private static final Size[] previewSizes = new Size[2];

    private static final int[] frameRates = new int[2];

    public static int cameraId;

    static {
        if (Camera.getNumberOfCameras() > 1) {
            cameraId = 1;
        } else {
            cameraId = 0;
        }

        Camera camera = Camera.open(cameraId);
        Parameters params = camera.getParameters();
        List<Size> allSize = params.getSupportedPreviewSizes();

        int targetWidth = 320;
        int currentDiff = Integer.MAX_VALUE;
        int currentFps = Integer.MAX_VALUE;
        final int targetFps = 25;
        // Keeps the size whose width is nearest 320; the strict < keeps the first of equally near
        // sizes, e.g. widths 176, 352, 640 give distances 144, 32, 320, so 352 wins.
        for (Size size : allSize) {
            int diff = Math.abs(size.width - targetWidth);
            if (diff < currentDiff) {
                currentDiff = diff;
                previewSizes[cameraId] = size;
            }
        }

        Log.d(TAG, "target video size = " + previewSizes[cameraId].width + ","
                + previewSizes[cameraId].height);

        List<Integer> allFps = params.getSupportedPreviewFrameRates();

        if (allFps != null) {
            // Only rates at or below 25 are candidates and the nearest wins: {15, 24, 30} yields
            // 24; if none qualifies the slot stays 0.
            for (Integer fps : allFps) {
                if (fps <= targetFps) {
                    int diff = Math.abs(fps - targetFps);
                    if (diff < currentFps) {
                        currentFps = diff;
                        frameRates[cameraId] = fps;
                    }
                }
            }
        } else {
            // With no supported list reported, the current preview rate is stored as is.
            int fps = params.getPreviewFrameRate();
            frameRates[cameraId] = fps;
        }

        Log.d(TAG, "target framerate = " + frameRates[cameraId]);
        camera.release();
    }

    public static int getFrameRate(int camidx) {
        return frameRates[cameraId];
    }

    public static Size getPreviewSize(int camidx) {
        return previewSizes[cameraId];
    }
}
