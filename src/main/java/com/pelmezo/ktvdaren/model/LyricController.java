/*
 * Keeps the lyric display in step with playback: a TslFile supplies entries, a PlayPositionSource
 * gives the play position, an array of LyricLineView slots shows consecutive entries round-robin,
 * and an optional LyricProgressView counts down to the next target entry. lineIndex walks the
 * file's selectable indexes, and currentLineTime holds the entry number that walk points at.
 * update, advanceLine and reset step the target forward, onLineFinished refills a slot once its
 * line has played, and resync rebuilds every slot from the player position through isInWindow and
 * findLine. reset and resync use the views without null checks.
 */
package com.pelmezo.ktvdaren.model;

import android.view.View;

import com.pelmezo.ktvdaren.recording.PlayPositionSource;
import com.pelmezo.ktvdaren.recording.TslFile;

/**
 * 歌词控制器
 */
public class LyricController {

    /**
     * The controller registers itself through setLyricShowController when a view is installed, and
     * later calls refresh to make that view redraw.
     */
    public interface LyricView {
        void setLyricShowController(LyricController controller);
        void refresh();
    }

    /**
     * 负责显示一行歌词
     */
    public interface LyricLineView extends LyricView {

        /**
         * index 表示该歌词行视图在 lineViews 中的序号(从0开始)
         */
        void setLineViewIndex(int index);

        /**
         * 设置该行歌词参数, lineNo 为 -1 时表示清空该行
         */
        void showLine(int lineNo, String text, boolean varSpeedVisible, int fontSize);

    }

    /**
     * 负责显示当前句歌词开始前的进度
     */
    public interface LyricProgressView extends LyricView {
        /**
         * Receives the target entry's start minus the countdown length, so the countdown ends when
         * that entry starts.
         */
        void setStartTime(int startTime);

        void setDuration(int duration);
    }

    /**
     * Cap on the countdown length, in the same units as TslLine start times and durations.
     */
    private static final int PRESET_INTERVAL = 4000;
    private PlayPositionSource player;
    private TslFile lyrics;
    private LyricProgressView progressView;
    private LyricLineView[] lineViews;

    /**
     * Cached lineViews.length; it stays 0 until setLineViews runs, so the slot loops do nothing
     * before then.
     */
    private int lineCount;
    /**
     * Position in the sequence of selectable indexes; -1 means advanceLine has not run yet, so its
     * first call reads selectable index 0.
     */
    private int lineIndex = -1;
    /**
     * Entry number of the current target as returned by getSelectableIndex, not a time; it is -1
     * before the first advance, and Integer.MAX_VALUE is treated as no target left.
     */
    private int currentLineTime = -1;

    /**
     * 定位回调参数
     */

    private TslFile.PositionResult position = new TslFile.PositionResult();

    public void setPlayer(PlayPositionSource player) {
        this.player = player;
    }

    public void setLyrics(TslFile lyrics) {
        this.lyrics = lyrics;
    }

    public void setProgressView(LyricProgressView progressView) {
        this.progressView = progressView;
        this.progressView.setLyricShowController(this);
    }

    public void setLineViews(LyricLineView[] lineViews) {
        // Keeps the caller's array itself, and each slot learns its position in it, the same index
        // onLineFinished expects.
        this.lineViews = lineViews;
        this.lineCount = this.lineViews.length;

        for (int i = 0; i < lineCount; ++i) {
            this.lineViews[i].setLyricShowController(this);
            this.lineViews[i].setLineViewIndex(i);
        }
    }

    public int getPosition() {
        return player == null ? 0 : player.getCurPosition();
    }

    /**
     * 根据上一句的结束时间设置进度条的时长(最多 PRESET_INTERVAL)与开始时间
     */
    private void updateDuration() {
        // There is nothing to count down to before the first advance (-1) or after the selectable
        // entries run out (Integer.MAX_VALUE).
        if (currentLineTime >= Integer.MAX_VALUE || currentLineTime < 0) {
            return;
        }

        TslFile.TslLine lastLyricLine = lyrics.getEntry(currentLineTime - 1);
        TslFile.TslLine lyricLine = lyrics.getEntry(currentLineTime);

        int lyricStart = lyricLine.getStartTime();
        int lastLyricEnd = lastLyricLine == null ? 0 : lastLyricLine.getStartTime()
                + lastLyricLine.getDuration();

        // A missing previous entry counts as ending at 0. Example: previous entry starts 10000
        // with duration 2000 and the target starts 14500, giving a gap of 2500, so the duration is
        // 2500 and the start time is 12000. A target starting at 18000 has its 6000 gap capped to
        // 4000, with the start time at 14000.
        int lyricDuration = Math.min(PRESET_INTERVAL, lyricStart - lastLyricEnd);
        progressView.setDuration(lyricDuration);
        progressView.setStartTime(lyricStart - lyricDuration);
    }

    /*
     * forward 为 true 时从第0句开始填充所有行视图, 否则从 currentLineTime 开始
     */
    private void refreshLines(boolean forward) {
        // Slot index shows entry base+index, where base is 0 when forward and currentLineTime
        // otherwise. Entries that getEntry returns null for clear the slot with lineNo -1. With 3
        // slots and currentLineTime 7, the slots get entries 7, 8 and 9.
        int lineNo;
        int index;
        if (forward) {
            lineNo = 0;
            for (index = 0; index < lineCount; ++lineNo, ++index) {
                TslFile.TslLine line = lyrics.getEntry(lineNo);
                if (line != null) {
                    lineViews[index].showLine(lineNo, line.getText(), lyrics.isNewLine(lineNo),
                            lyrics.getFontSize(lineNo));
                } else {
                    lineViews[index].showLine(-1, "", false, 0);
                }
            }
        } else {
            index = 0;
            lineNo = this.currentLineTime;
            while (index < lineCount) {
                TslFile.TslLine line = lyrics.getEntry(lineNo);
                if (line != null) {
                    lineViews[index].showLine(lineNo, line.getText(), lyrics.isNewLine(lineNo),
                            lyrics.getFontSize(lineNo));
                } else {
                    lineViews[index].showLine(-1, "", false, 0);
                }
                ++index;
                ++lineNo;
            }
        }
    }

    /**
     * 移动到下一句并刷新歌词行与进度条
     */
    public void update() {
        advanceLine();

        // Both branches refill the slots from entry 0. When the target is entry 0, the countdown
        // is computed and redrawn; otherwise its values are updated without a redraw, and slot 0
        // is redrawn instead.
        if (currentLineTime == 0) {
            if (lineViews != null) {
                refreshLines(true);
            }
            if (progressView != null) {
                updateDuration();
                progressView.refresh();
            }
        } else {
            if (lineViews != null) {
                updateDuration();
                // 此处一次性刷新所有行歌词
                refreshLines(true);
                lineViews[0].refresh();
            }
        }
    }

    public void reset() {
        ((View) this.progressView).setVisibility(View.INVISIBLE);
        lineViews[0].refresh();
        advanceLine();
    }

    // 某一行视图播放完毕时调用: 新句开始时刷新所有行, 否则为该行填充后续歌词
    public void onLineFinished(int index, int lineNo) {
        // Slots cleared with lineNo -1 have no following entry to hand on.
        if (lineNo == -1) {
            return;
        }
        // The finished entry is the one just before the target, so a new block starts: this slot
        // is cleared, all slots refill from currentLineTime, and then the countdown, or slot 0
        // when there is none, is redrawn.
        if (lineNo == currentLineTime - 1) {
            lineViews[index].showLine(-1, "", false, 0);
            refreshLines(false);
            if (progressView != null) {
                updateDuration();
                progressView.refresh();
            } else {
                lineViews[0].refresh();
            }
        } else {
            // Otherwise the slot jumps lineCount entries ahead and stays clear once that reaches
            // the target. Example with 3 slots and currentLineTime 10: a slot finishing entry 4
            // shows 7, and one finishing 8 would get 11, which is cleared. The next slot in
            // wrap-around order is then redrawn.
            lineNo += lineCount;
            if (lineNo >= currentLineTime) {
                lineViews[index].showLine(-1, "", false, 0);
            } else {
                TslFile.TslLine line = lyrics.getEntry(lineNo);
                if (line != null) {
                    lineViews[index].showLine(lineNo, line.getText(), lyrics.isNewLine(lineNo),
                            lyrics.getFontSize(lineNo));
                } else {
                    lineViews[index].showLine(-1, "", false, 0);
                }
            }
            int i = (index + 1) % lineCount;
            lineViews[i].refresh();
        }
    }

    /*
     * 根据当前播放位置重新同步所有歌词行
     */
    public void resync() {
        int pos = getPosition();
        isInWindow(pos);
        int currentLineNo = position.entryIndex;
        // An entryIndex of -1 means no entry lies at the play position, so every slot is cleared.
        if (currentLineNo == -1) {
            for (int i = 0; i < lineCount; ++i) {
                lineViews[i].showLine(-1, "", false, 0);
            }
        } else {
            // findLine moves the target to the first selectable entry at or after the current one;
            // when they are equal, the slots simply start at the current entry.
            findLine(currentLineNo);
            boolean isLastLine = currentLineNo == currentLineTime;
            int offset = 0;
            if (!isLastLine) {
                int lastLineNo = getPreviousLineTime();
                if (lastLineNo == Integer.MAX_VALUE) {
                    lastLineNo = 0;
                }
                // offset is the slot that should hold the current entry, following the round-robin
                // that began at the previous target (or at entry 0). Example: 2 slots, previous
                // target 4, current 7 and target 10 give offset 3 % 2 = 1, so slot 1 shows 7 and
                // slot 0 shows 8.
                offset = (currentLineNo - lastLineNo) % lineCount;
            }

            for (int j = 0; j < lineCount; ++j) {
                // Slots before offset hold the entries after the current one, and they are cleared
                // if those entries reach the target.
                int i = (j + lineCount - offset) % lineCount;
                int lineNo = currentLineNo + i;

                if (lineNo < currentLineTime || j >= offset) {
                    TslFile.TslLine line = lyrics.getEntry(lineNo);
                    if (line == null) {
                        lineViews[j].showLine(-1, "", false, 0);
                    } else {
                        lineViews[j].showLine(lineNo, line.getText(), lyrics.isNewLine(lineNo),
                                lyrics.getFontSize(lineNo));
                    }
                } else {
                    lineViews[j].showLine(-1, "", false, 0);
                }
            }

            // When the current entry is the target, the countdown is rebuilt with the same formula
            // as updateDuration and redrawn; otherwise the slot holding the current entry is
            // redrawn.
            if (isLastLine) {
                TslFile.TslLine lastLine = lyrics.getEntry(currentLineNo - 1);
                TslFile.TslLine currentLine = lyrics.getEntry(currentLineNo);

                int lastLineEnd = (lastLine == null ? 0 : lastLine.getStartTime()
                        + lastLine.getDuration());
                int currentLineStart = currentLine.getStartTime();
                int interval = Math.min(PRESET_INTERVAL, currentLineStart - lastLineEnd);

                progressView.setDuration(interval);
                progressView.setStartTime(currentLineStart - interval);
                progressView.refresh();
            } else {
                lineViews[offset].refresh();
            }
        }

    }

    /**
     * Entry index found by the last isInWindow call.
     */
    public int getCurrentIndex() {
        return position.entryIndex;
    }

    /**
     * 获得当前行内当前位置相对位置
     */
    public float getPositionOffset() {
        return position.fraction;
    }

    /**
     * 定位 pos 所在的歌词行, 结果写入 position
     */
    public boolean isInWindow(int pos) {
        // The previous entryIndex and segmentIndex go back in along with the object to fill, and
        // findPosition's own result is returned.
        if (lyrics.findPosition(pos, position.entryIndex, position.segmentIndex, position)) {
            return true;
        }
        return false;
    }

    /**
     * 移动到下一句
     */
    public void advanceLine() {
        lineIndex += 1;
        currentLineTime = lyrics.getSelectableIndex(lineIndex);
    }

    /**
     * 定位到第一个不早于 lineTime 的句子
     */
    public void findLine(int lineTime) {
        // Linear scan from selectable index 0. Example: selectable entries 0, 4 and 10 with
        // lineTime 7 stop at lineIndex 2 and currentLineTime 10. If no entry is at or after
        // lineTime, the loop ends with currentLineTime at Integer.MAX_VALUE.
        lineIndex = 0;
        while ((currentLineTime = lyrics.getSelectableIndex(lineIndex)) < Integer.MAX_VALUE) {
            if (currentLineTime < lineTime) {
                lineIndex += 1;
            } else {
                return;
            }
        }
    }

    /**
     * @return 上一句的序号, 不存在时返回 Integer.MAX_VALUE
     */
    private int getPreviousLineTime() {
        // In the findLine example (lineIndex 2), this returns entry 4.
        return lineIndex <= 0 ? Integer.MAX_VALUE : lyrics.getSelectableIndex(lineIndex - 1);
    }
}
