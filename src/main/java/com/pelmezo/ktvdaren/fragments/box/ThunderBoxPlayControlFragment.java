/*
 * Renders the box's playback bar and forwards each button tap to the host activity, cast to
 * PlayControlListener in onAttach. Two flags, paused and original, hold the state the host last
 * reported. showStates writes them as button labels, and onClick reads them to choose which
 * listener call to make. The flags may be set before the view exists; onCreateView shows them once
 * the buttons are found.
 */
package com.pelmezo.ktvdaren.fragments.box;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelmezo.ktvdaren.R;

/**
 * The box's playback bar: next song, play/pause, tone, original/accompaniment vocal and more. The
 * buttons go to the host activity, which must implement PlayControlListener; the host tells the bar
 * the box's state through the set...State methods, and the play and vocal buttons ask for the other
 * state than the one shown.
 */
public class ThunderBoxPlayControlFragment extends Fragment implements View.OnClickListener {

    /**
     * Implemented by the host activity; each method is one request to the box.
     */
    public interface PlayControlListener {
        void playNext();

        void resumePlayback();

        void pausePlayback();

        void tuneChannel();

        void switchToAccompany();

        void switchToOriginal();

        void showMore();
    }

    private PlayControlListener listener;
    private Button playButton;
    private Button vocalButton;
    private View moreButton;
    /**
     * False at start, so the play button first offers pause.
     */
    private boolean paused;
    /**
     * True at start: the bar assumes the original vocal until the host reports otherwise.
     */
    private boolean original = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (PlayControlListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.thunderbox_play_control, container, false);
        playButton = (Button) root.findViewById(R.id.play_control_play);
        vocalButton = (Button) root.findViewById(R.id.play_control_vocal);
        root.findViewById(R.id.play_control_next).setOnClickListener(this);
        root.findViewById(R.id.play_control_tune).setOnClickListener(this);
        moreButton = root.findViewById(R.id.play_control_more);
        moreButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        vocalButton.setOnClickListener(this);
        // Applies state set before the view was created.
        showStates();
        return root;
    }

    /**
     * Shows or hides the more button; call it once the fragment's view exists.
     */
    public void setMoreVisible(boolean visible) {
        moreButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPausedState() {
        paused = true;
        showStates();
    }

    public void setPlayingState() {
        paused = false;
        showStates();
    }

    public void setOriginalState() {
        original = true;
        showStates();
    }

    public void setAccompanyState() {
        original = false;
        showStates();
    }

    /**
     * Each button names what a tap asks for.
     */
    private void showStates() {
        // Null before onCreateView, when only the flags change; both buttons are found together,
        // so checking one is enough.
        if (playButton != null) {
            playButton.setText(paused ? "播放" : "暂停");
            vocalButton.setText(original ? "伴唱" : "原唱");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the five registered ids arrive here; any other id does nothing.
        switch (v.getId()) {
        case R.id.play_control_next:
            listener.playNext();
            break;
        case R.id.play_control_play:
            // The call follows the flag, not the label, and the flag is not changed here; it
            // changes only when the host calls a set...State method.
            if (paused) {
                listener.resumePlayback();
            } else {
                listener.pausePlayback();
            }
            break;
        case R.id.play_control_tune:
            listener.tuneChannel();
            break;
        case R.id.play_control_vocal:
            if (original) {
                listener.switchToAccompany();
            } else {
                listener.switchToOriginal();
            }
            break;
        case R.id.play_control_more:
            listener.showMore();
            break;
        }
    }
}
