/*
 * Shows lyrics as a scrolling list that keeps the current line near the vertical middle.
 * setLrcFile wraps an LrcParser in the inner adapter, which inflates one TextView per lyric line.
 * start() then runs updateLyric, which reads the play position from the PlayPositionSource, asks
 * the parser for the current line and fraction, scrolls the list and reposts itself every 200 ms
 * until stop(). Blank header and footer views sized to half the list height let the first and last
 * lines reach the middle. The list only moves while scrolling is false and scrollState is 0; the
 * scroll listener built in the constructor is handed this view.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.recording.LrcParser;
import com.pelmezo.ktvdaren.recording.PlayPositionSource;

import java.lang.reflect.Field;

public class LrcShowListView extends ListView {

    private int lineLayoutId = R.layout.lrc_line_item;
    /**
     * One-element arrays passed to findPosition as out-parameters; updateLyric reads element 0 of
     * each after that call.
     */
    private int[] currentLine = new int[] { 0 };
    private float[] lineFraction = new float[] { 0 };
    private boolean scrolling = false;
    boolean dirty = false;

    LrcParser lrcFile;

    private Handler handler;

    boolean running;
    private View footerView;
    private View headerView;
    int listHeight;
    int scrollState;

    public LrcShowListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // AbsListView gained its edge glow fields at API level 9, so the reflective drawable swap
        // is skipped below that.
        if (Build.VERSION.SDK_INT >= 9) {
            replaceEdgeEffect("mEdgeGlowTop");
            replaceEdgeEffect("mEdgeGlowBottom");
        }
        setFadingEdgeLength(100);
        setVerticalFadingEdgeEnabled(true);
        handler = new Handler();

        setOnScrollListener(new LrcScrollListener(this));
    }

    public void setLineTextViewId(int lineTextViewId) {
        this.lineLayoutId = lineTextViewId;
    }

    class LrcLineAdapter extends BaseAdapter {

        public LrcLineAdapter(LrcParser lrcFile) {
            // The adapter stores the parser on the outer view, so the lrcFile that updateLyric
            // reads is the one the current adapter shows.
            LrcShowListView.this.lrcFile = lrcFile;
        }

        @Override
        public int getCount() {
            return LrcShowListView.this.lrcFile.getLineCount();
        }

        @Override
        public Object getItem(int position) {
            return LrcShowListView.this.lrcFile.getText(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView result;
            if (convertView != null && convertView instanceof TextView) {
                result = (TextView) convertView;
            } else {
                // Inflated without a parent, so the layout's root must itself be a TextView or the
                // cast fails.
                result = (TextView) LayoutInflater.from(getContext()).inflate(lineLayoutId, null);
            }
            String text = LrcShowListView.this.lrcFile.getText(position);
            // Null or empty lines become a single space so the row still holds a line of text.
            result.setText(text == null || "".equals(text) ? " " : text);
            return result;
        }
    }

    /**
     * Replaces the mEdge and mGlow drawables inside the named AbsListView overscroll field with
     * the app's own, by reflection; any lookup or access failure is printed and the default look
     * stays.
     */
    private void replaceEdgeEffect(String fieldName) {
        try {
            Field field = AbsListView.class.getDeclaredField(fieldName);
            field.setAccessible(true);

            Object edgeGlow = field.get(this);

            Field edge = field.getType().getDeclaredField("mEdge");
            edge.setAccessible(true);
            edge.set(edgeGlow, getResources().getDrawable(R.drawable.overscroll_edge));

            Field glow = field.getType().getDeclaredField("mGlow");
            glow.setAccessible(true);
            glow.set(edgeGlow, getResources().getDrawable(R.drawable.overscroll_glow));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 增加一个 header和footer ， 半个listview的高度 。因为在歌词展示的时候， 需要歌词能滚到中间。
     * 而listview在第一行和两端， 不会滚到中间
     */
    private void ensureHeaderFooter() {
        if (headerView == null) {
            headerView = new View(getContext());
            this.addHeaderView(headerView);
        }
        if (footerView == null) {
            footerView = new View(getContext());
            this.addFooterView(footerView);
        }
        // Before the first measure listHeight is 0, so the spacers keep their default size; e.g.
        // an 800 px list gets 400 px header and footer and a 266 px fading edge.
        if (listHeight > 0) {
            int scrollHeight = listHeight / 2;
            headerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, scrollHeight));
            footerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, scrollHeight));
            setFadingEdgeLength(listHeight / 3);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        listHeight = getMeasuredHeight();
        ensureHeaderFooter();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter != null) {
            // getHeight is 0 before layout; onMeasure later stores the real height and resizes the
            // spacers. They are added before super.setAdapter because older ListView versions
            // reject addHeaderView once an adapter is set.
            listHeight = getHeight();
            ensureHeaderFooter();
        }
        super.setAdapter(adapter);
    }

    public void setLrcFile(LrcParser lrcFile) {
        if (lrcFile == null) {
            this.lrcFile = null;
            // A null adapter skips adding spacers; updateLyric then does nothing because lrcFile
            // is null.
            setAdapter(null);
        } else {
            setAdapter(new LrcLineAdapter(lrcFile));
        }
    }

    PlayPositionSource timeProvider;

    long lastPosition = 0;
    private Runnable updateTask = new LrcRefreshRunnable(this);
    long offset;

    public void setTimeProvider(PlayPositionSource timeProvider) {
        this.timeProvider = timeProvider;
    }

    final void updateLyric() {
        if (lrcFile != null) {
            if (!scrolling && scrollState == 0) {
                // offset comes from setOffset and is reset to 0 by stop().
                long position = timeProvider.getCurPosition() + offset;
                // An unchanged position skips all work for this tick. start() resets lastPosition
                // to 0, so the first tick runs unless the position is exactly 0.
                if (position != lastPosition) {
                    lrcFile.findPosition(currentLine, lineFraction, position);
                    // Plus one because the header spacer takes list position 0, so lyric line n is
                    // list row n+1.
                    int line = currentLine[0] + 1;

                    int firstVisableIndex = getFirstVisiblePosition();
                    int lastVisableIndex = getLastVisiblePosition();

                    // An off-screen line is jumped to first so that it gets a child view; the
                    // finer adjustment below needs that child.
                    if (line < firstVisableIndex || line > lastVisableIndex) {
                        setSelectionFromTop(line, listHeight / 2);
                    }
                    View view = getChildAt(line - firstVisableIndex);
                    if (view != null) {
                        int target = listHeight / 2;
                        // Shifts the row up by the part already passed: listHeight 800, row height
                        // 60 and fraction 0.5 put the row top at 400 − 30 = 370.
                        target -= view.getHeight() * lineFraction[0];
                        setSelectionFromTop(line, target);
                    }
                    lastPosition = position;
                }
            }
            // The repost happens even while the user is scrolling, so updates resume afterwards;
            // stop() clears running and removes any pending post.
            if (running) {
                handler.postDelayed(updateTask, 200);
            }
        }
    }

    public void start() {
        running = true;
        lastPosition = 0;
        updateLyric();
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(updateTask);
        // Line, fraction and offset are rewound so the next start() begins from the top with no
        // offset.
        currentLine[0] = 0;
        lineFraction[0] = 0;
        this.offset = 0;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

}
