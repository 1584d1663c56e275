/*
 * Draws one lyric line as outlined text and, during playback, colors the sung part. A
 * LyricController attaches through setLyricShowController and assigns content with showLine;
 * refresh() marks the line as playing and asks for a redraw from any thread. onDraw reads the
 * controller's current line index and the offset within it. It then draws plain outlined text,
 * draws the sung part in progressColor up to a clip edge and the rest in textColor, or, once the
 * current line is past this one, stops playing and calls onLineFinished. invalidate is throttled
 * to about one real redraw per 30 ms.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class LyricLineTextView extends TextView implements LyricController.LyricLineView {

    protected float textWidth;
    protected LyricController lyricController;
    protected boolean playing = false;
    protected int lineIndex = -1;
    protected int textColor = -1;      // Color.WHITE;
    protected int outlineColor = -16777216;    // Color.BLACK;
    protected float prefixWidth;
    protected boolean prefixed;
    protected int progressColor = -4095;
    private int lineViewIndex;
    private boolean invalidateBlocked;
    private long lastInvalidateTime;
    /**
     * Static, so it holds the thread of the most recently constructed instance; refresh() treats
     * that thread as the UI thread.
     */
    private static long uiThreadId;
    private boolean showPreciseTime = true;
    private Matrix skewMatrix = new Matrix();

    private final int saveFlags = 31;
    private final float maleWidth;
    private final float femaleWidth;
    private final float togetherWidth;

    public LyricLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        uiThreadId = Thread.currentThread().getId();
        // Widths of the three prefix strings that showLine can place before the text, measured
        // once so the sung clip edge can start after the prefix.
        maleWidth = getPaint().measureText("\u7537\uff1a");
        femaleWidth = getPaint().measureText("\u5973\uff1a");
        togetherWidth = getPaint().measureText("\u5408\uff1a");

        // The fill pass is drawn 1 px right and 1 px up from the outline pass.
        skewMatrix.setTranslate(1f, -1f);
    }

    @Override
    public void refresh() {
        invalidateBlocked = false;
        playing = true;
        // invalidate() must run on the UI thread, so calls from other threads go through
        // postInvalidate.
        if (Thread.currentThread().getId() == uiThreadId) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    public void reportPosition() {
        if (lyricController != null) {
            lyricController.onLineFinished(lineViewIndex, lineIndex);
        }
    }

    @Override
    public void setLyricShowController(LyricController controller) {
        this.lyricController = controller;
    }

    @Override
    public void showLine(int lineIndex, String text, boolean progress, int progressType) {
        this.lineIndex = lineIndex;
        // Empty text keeps the previous textWidth.
        if (!"".equals(text)) {
            textWidth = getPaint().measureText(text);
        }
        prefixed = progress;
        // With progress set, only types 32, 33 and 34 change the text; any other type keeps the
        // old text and prefixWidth.
        if (progress) {
            switch (progressType) {
            case 32:
                setText("\u5408\uff1a" + text);
                prefixWidth = togetherWidth;
                break;
            case 33:
                setText("\u5973\uff1a" + text);
                prefixWidth = femaleWidth;
                break;
            case 34:
                setText("\u7537\uff1a" + text);
                prefixWidth = maleWidth;
                break;
            }

        } else {
            prefixWidth = 0;
            setText(text);
        }
        // progressColor follows progressType whatever the progress flag; unlisted types keep the
        // previous color.
        switch (progressType) {
        case 0:
            progressColor = -4095;
            break;
        case 32:
            progressColor = -16734427;
            break;
        case 33:
            progressColor = -1614400;
            break;
        case 34:
            progressColor = -16776449;
            break;
        }
    }

    @Override
    public void setLineViewIndex(int lineViewIndex) {
        this.lineViewIndex = lineViewIndex;
    }

    @Override
    public void invalidate() {
        // After onDraw has drawn static text it sets invalidateBlocked, and further invalidates
        // are dropped until refresh() clears it.
        if (!playing || lyricController == null) {
            if (invalidateBlocked) {
                return;
            }
        }
        long t = System.currentTimeMillis();
        // A call 10 ms after the last real redraw becomes a post 15 ms later, which calls
        // invalidate again and is throttled again if still too soon.
        if (t - lastInvalidateTime < 30) {
            // 前一次refresh刚刷新过，还不到30ms，延期refresh
            this.postInvalidateDelayed(15);
        } else {
            lastInvalidateTime = t;
            super.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = this.getPaint();
        int height = this.getHeight();
        int width = this.getWidth();
        // Not playing or no controller: draw the plain two-pass outlined text and block
        // invalidates; with a prefix and a controller, falls through to progress drawing,
        // which needs lyricController.
        if (!playing || lyricController == null) {
            invalidateBlocked = true;
            // 这里画所有的文字没有简单的办法， 只能画2遍。 一遍宽挑的描边， 一遍形成文字本体
            int sc = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
            paint.setFakeBoldText(true);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(2f);
            this.setTextColor(outlineColor);
            super.onDraw(canvas);
            canvas.concat(skewMatrix);
            paint.setFakeBoldText(false);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0f);
            this.setTextColor(textColor);
            super.onDraw(canvas);
            canvas.restoreToCount(sc);
            // Without a prefix or controller the static text is final; a prefixed line with a
            // controller goes on so that its prefix gets the progress color.
            if (!prefixed || lyricController == null) {
                return;
            }
        }

        // LRC分3段， 已唱过的，segment1, 正在唱的， segment2, 还未唱过的， segment3
        int position = lyricController.getPosition();
        lyricController.isInWindow(position);
        int currentIndex = lyricController.getCurrentIndex();
        float offset = lyricController.getPositionOffset();

        // Draws only when the current line is not -1, is this line or an earlier one, and, if it
        // is this line, its offset is below 1; otherwise the else branch ends playback.
        if (currentIndex <= lineIndex && currentIndex != -1 && (currentIndex != lineIndex || !(offset >= 1.0f))) {
            // An earlier current line, precise timing turned off, or offset 0 all mean nothing is
            // sung yet: unprefixed lines draw plain, and prefixed lines use offset 0 so only the
            // prefix is colored.
            if (currentIndex != lineIndex || !showPreciseTime || offset == 0) {
                if (!prefixed) {
                    int sc = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
                    paint.setFakeBoldText(true);
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setStrokeWidth(2f);
                    this.setTextColor(outlineColor);
                    super.onDraw(canvas);
                    canvas.concat(skewMatrix);
                    paint.setFakeBoldText(false);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setStrokeWidth(0f);
                    this.setTextColor(textColor);
                    super.onDraw(canvas);
                    canvas.restoreToCount(sc);
                    return;
                }
                // 只有前缀按进度色显示
                offset = 0;
            }
            float prefixWidth = this.prefixWidth;
            // Sung edge in pixels: offset 0.4, textWidth 300 and prefixWidth 40 give 160, before
            // paddingLeft is added.
            int sungTextWidth = (int) (offset * textWidth + prefixWidth);
            int paddingLeft = this.getPaddingLeft();
            int sungEdgeX = sungTextWidth + paddingLeft;
            int s = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
            paint.setFakeBoldText(true);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(2f);
            this.setTextColor(outlineColor);
            super.onDraw(canvas);
            // Inner save so the sung clip can be undone before the unsung part sets its own clip;
            // the outline is drawn once beneath both.
            int sc = canvas.save();
            // 已唱部分
            paint.setFakeBoldText(false);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0f);
            this.setTextColor(progressColor);
            canvas.clipRect(paddingLeft, 0, sungEdgeX, height);
            canvas.concat(skewMatrix);
            super.onDraw(canvas);
            canvas.restoreToCount(sc);
            // 未唱部分
            paint.setFakeBoldText(false);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0f);
            this.setTextColor(textColor);
            // The unsung clip starts at the same edge, so the two fills split the text at
            // sungEdgeX without overlap.
            canvas.clipRect(sungEdgeX, 0, width, height);
            canvas.concat(skewMatrix);
            super.onDraw(canvas);
            canvas.restoreToCount(s);
        } else {
            // Clearing playing makes the next draw static, and the controller is told which line
            // view and line finished.
            playing = false;
            reportPosition();
        }
    }

    public void setShowPreciseTime(boolean showPreciseTime) {
        this.showPreciseTime = showPreciseTime;
    }
}
