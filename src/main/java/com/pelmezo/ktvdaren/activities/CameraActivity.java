/*
 * Drives one capture in two steps that share photoFile. onCreate reserves a timestamped file in
 * the user image folder and starts the camera with it as output. onActivityResult then either
 * relays IMImgPreviewActivity's answer or writes the crops through writeCrop, which decodes the
 * photo again for each size. photoFile goes into the saved instance state, so an activity
 * recreated while the camera is open still knows where the photo is. Every failure ends in cancel,
 * which answers RESULT_CANCELED.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a photo with the device's camera app. With "cameraFor" 93 (a chat picture) the photo goes
 * through IMImgPreviewActivity and its result ("file", "thumb", sizes) is handed back. Otherwise
 * (an album photo) two crops are written, NAME_1280.jpg at 640x1138 and NAME_640.jpg at 640x640,
 * and returned as "result_return_filepath" with "result_return_commonfilename" NAME.
 */
public class CameraActivity extends BaseAty {

    private static final int REQUEST_CAPTURE = 1;
    private static final int REQUEST_PREVIEW = 2;

    private File photoFile;
    private int cameraFor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraFor = getIntent().getIntExtra("cameraFor", 0);
        if (savedInstanceState != null) {
            photoFile = (File) savedInstanceState.getSerializable("photoFile");
            // After recreation the camera has already been started, so only photoFile is restored
            // and no second capture begins.
            return;
        }
        File dir = StoragePaths.userImageDir;
        if (!dir.exists() && !dir.mkdirs()) {
            ToastUtils.showShort(this, "请检查sd卡");
            cancel();
            return;
        }
        photoFile = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera app write the full-size photo to this file rather than
        // return a small bitmap.
        capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        try {
            startActivityForResult(capture, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShort(this, "无法启动相机");
            cancel();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("photoFile", photoFile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PREVIEW) {
            // The preview's code and data are relayed unchanged, a cancel included.
            setResult(resultCode, data);
            finish();
            return;
        }
        if (requestCode != REQUEST_CAPTURE || resultCode != Activity.RESULT_OK || photoFile == null
                || !photoFile.exists()) {
            cancel();
            return;
        }
        if (cameraFor == 93) {
            Intent preview = new Intent(this, IMImgPreviewActivity.class);
            preview.setDataAndType(Uri.fromFile(photoFile), "image/*");
            startActivityForResult(preview, REQUEST_PREVIEW);
            return;
        }
        // Cuts the four-character ".jpg": camera_T.jpg gives NAME camera_T, so the crops are
        // camera_T_1280.jpg and camera_T_640.jpg in the same folder.
        String name = photoFile.getName().substring(0, photoFile.getName().length() - 4);
        File large = new File(photoFile.getParentFile(), name + "_1280.jpg");
        File square = new File(photoFile.getParentFile(), name + "_640.jpg");
        // The && skips the square crop when the large one fails, and the original photo is deleted
        // only after both crops are written.
        if (writeCrop(photoFile, large, 640, 1138) && writeCrop(photoFile, square, 640, 640)) {
            photoFile.delete();
            Intent result = new Intent();
            result.putExtra("result_return_filepath", new String[] { large.getPath(), square.getPath() });
            result.putExtra("result_return_commonfilename", name);
            setResult(Activity.RESULT_OK, result);
            finish();
        } else {
            ToastUtils.showShort(this, "图片处理失败");
            cancel();
        }
    }

    private void cancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /** Crops the middle of the photo to width:height and scales it to width x height. */
    private static boolean writeCrop(File source, File target, int width, int height) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Both sides must stay at or above the target: a 3264x2448 photo for 640x1138 reaches
        // sample size 2 (1632x1224), then stops because 2448/4 = 612 is below 1138.
        options.inSampleSize = 1;
        // Decodes at the largest power-of-two reduction that still covers the target size.
        while (bounds.outWidth / (options.inSampleSize * 2) >= width
                && bounds.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        Bitmap photo = BitmapFactory.decodeFile(source.getPath(), options);
        if (photo == null) {
            return false;
        }
        int w = photo.getWidth();
        int h = photo.getHeight();
        // Compares aspect ratios by cross-multiplying. For 1632x1224 and 640x1138, 1632*1138 is
        // greater than 1224*640, so the photo is too wide: it keeps its full height and a width of
        // 1224*640/1138 = 688, from x 472 to 1160.
        Rect crop = w * height > h * width
                ? new Rect((w - h * width / height) / 2, 0, (w + h * width / height) / 2, h)
                : new Rect(0, (h - w * height / width) / 2, w, (h + w * height / width) / 2);
        Bitmap cropped = Bitmap.createBitmap(photo, crop.left, crop.top, crop.width(), crop.height());
        Bitmap scaled = Bitmap.createScaledBitmap(cropped, width, height, true);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(target);
            // compress's result is the method's result; the finally block closes the stream
            // whatever happens.
            return scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
