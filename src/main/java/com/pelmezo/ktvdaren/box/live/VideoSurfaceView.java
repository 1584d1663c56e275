/*
 * A SurfaceView that sizes itself to keep the aspect ratio of the video. setVideoSize stores the
 * video size and scale mode and asks for a new layout. onMeasure then fixes one side from the
 * parent's measure spec and derives the other from the video ratio. Before any video size is
 * known, it measures like a plain view.
 */
package com.pelmezo.ktvdaren.box.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The surface the live stream is drawn on. Given the video's size, it keeps the video's shape:
 * VERTICAL fills the height it is given and takes the width that goes with it, HORIZONTAL fills
 * the width.
 */
public class VideoSurfaceView extends SurfaceView {

    public enum ScaleMode {
        VERTICAL, HORIZONTAL
    }

    private int videoWidth;
    private int videoHeight;
    private ScaleMode scaleMode = ScaleMode.VERTICAL;

    public VideoSurfaceView(Context context) {
        super(context);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoSize(int width, int height, ScaleMode mode) {
        videoWidth = width;
        videoHeight = height;
        // A null mode falls back to VERTICAL.
        scaleMode = mode == null ? ScaleMode.VERTICAL : mode;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the given spec size, or the video size while the spec is unspecified.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        // Skips the ratio until both video sides are positive, which avoids a division by zero.
        if (videoWidth > 0 && videoHeight > 0) {
            if (scaleMode == ScaleMode.VERTICAL) {
                // Keeps the height and scales the width; for example, a 1280x720 video at height
                // 432 gives width 768.
                width = height * videoWidth / videoHeight;
            } else {
                // Keeps the width and scales the height; for example, a 1280x720 video at width
                // 720 gives height 405.
                height = width * videoHeight / videoWidth;
            }
        }
        setMeasuredDimension(width, height);
    }
}
