/*
 * Lets the user order a recommended song on the connected box and drives playback from the
 * play-control fragment, passing each button press to the service bridge's dispatcher. Session
 * changes flow the other way: initListeners registers this activity for two session fields,
 * onSessionChanged copies the session's current pause and accompaniment flags into the fragment,
 * and onDestroy removes the listener. The fragment is looked up in initViews and used without a
 * null check, so a session change must not arrive before initViews has run.
 */
package com.pelmezo.ktvdaren.box;

import android.util.Log;

import com.pelmezo.command.CallbackAdapter;
import com.pelmezo.command.ServiceBridge;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.fragments.box.ThunderBoxPlayControlFragment;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.popup.MoreMenuPopup;
import com.pelmezo.ktvdarenlib.model.TDBoxRecommendSongEntity;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.protocol.response.DisplayInfo;

import java.util.ArrayList;
import java.util.List;

public class ThunderBoxDiangeTabAty extends ThunderBoxOrderSongBaseAty implements STBSession.SessionListener, ThunderBoxPlayControlFragment.PlayControlListener {
    /**
     * Found in initViews; onSessionChanged updates its button states.
     */
    private ThunderBoxPlayControlFragment playControlFragment;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        STBSession session = STBSession.getInstance();
        if (session != null) {
            STBSession.removeListener(session, this);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        playControlFragment = (ThunderBoxPlayControlFragment) getSupportFragmentManager().findFragmentById(R.id.frag_play_control);
    }

    @Override
    protected void initData() {
        setContentView(R.layout.activity_thunder_box_dian_ge_tab_aty);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        STBSession session = STBSession.getInstance();
        if (session != null) {
            // Listen for pause (7) and accompany (9) state changes
            STBSession.ChangeMask changeMask = new STBSession.ChangeMask();
            changeMask.setBit(7);
            changeMask.setBit(9);
            STBSession.addListener(this, session, changeMask);
        }
    }

    /**
     * Sends the song only when the bridge state is 4 and a dispatcher exists; otherwise the
     * selection is dropped silently. A standalone box gets the music number as a decimal string,
     * for example 10234 becomes "10234". An HTTP server gets a one-element batch wrapping the
     * song, and a DiangeResultCallback bound to this activity handles the result. Any other server
     * type sends nothing.
     */
    @Override
    protected void onSongSelected(TDBoxRecommendSongEntity song) {
        ServiceBridge serviceBridge = ServiceBridge.getInstance(KtvDarenApplication.application);
        CallbackAdapter dispatcher = serviceBridge.getCallbackAdapter();
        if (serviceBridge.getState() == 4 && dispatcher != null) {
            ServiceBridge.ServerType serverType = serviceBridge.getServerType();
            switch (serverType) {
                case STB_STANDALONE:
                    dispatcher.sendMessage(song.getMusicNo() + "");
                    break;
                case HTTP_SERVER:
                    List<DisplayInfo> songs = new ArrayList<DisplayInfo>();
                    songs.add(new RecommendSongItem(song));
                    dispatcher.sendBatch(songs, new DiangeResultCallback(this));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Does not skip directly: it asks the dispatcher for the box status and hands the reply to a
     * CutSongCallback bound to this activity. Without a dispatcher nothing happens.
     */
    @Override
    public void playNext() {
        ServiceBridge serviceBridge = ServiceBridge.getInstance(KtvDarenApplication.application);
        CallbackAdapter dispatcher = serviceBridge.getCallbackAdapter();
        if (dispatcher != null) {
            dispatcher.queryStatus(new CutSongCallback(this));
        }
    }

    @Override
    public void resumePlayback() {
        // The toast is shown before the dispatcher check, so it appears even when no dispatcher is
        // available.
        ToastUtils.showShort(this, " 播放");

        ServiceBridge serviceBridge = ServiceBridge.getInstance(KtvDarenApplication.application);
        CallbackAdapter dispatcher = serviceBridge.getCallbackAdapter();
        if (dispatcher != null) {
            dispatcher.reset();
        }
    }

    @Override
    public void pausePlayback() {
        ToastUtils.showShort(this, " 暂停");

        ServiceBridge serviceBridge = ServiceBridge.getInstance(KtvDarenApplication.application);
        CallbackAdapter dispatcher = serviceBridge.getCallbackAdapter();
        if (dispatcher != null) {
            dispatcher.reset();
        }
    }

    @Override
    public void tuneChannel() {
        // The popup is always built for the HTTP server type, whatever type the bridge currently
        // reports.
        TonePopupController tonePopupController = new TonePopupController(this, ServiceBridge.ServerType.HTTP_SERVER);
        tonePopupController.show(getWindow().getDecorView());
    }

    @Override
    public void switchToAccompany() {
        ToastUtils.showShort(this, " 要求原唱");

        ServiceBridge serviceBridge = ServiceBridge.getInstance(KtvDarenApplication.application);
        CallbackAdapter dispatcher = serviceBridge.getCallbackAdapter();
        if (dispatcher != null) {
            dispatcher.refresh();
        }
    }

    @Override
    public void switchToOriginal() {
        ToastUtils.showShort(this, " 要求伴唱");

        ServiceBridge serviceBridge = ServiceBridge.getInstance(KtvDarenApplication.application);
        CallbackAdapter dispatcher = serviceBridge.getCallbackAdapter();
        if (dispatcher != null) {
            dispatcher.refresh();
        }
    }

    @Override
    public void showMore() {
        new MoreMenuPopup(this);
    }

    /**
     * Reads the flag from the session at the time of the call rather than from the notification,
     * so repeated notifications for the same field are harmless. Field ids other than 7 and 9 fall
     * through with no change.
     */
    @Override
    public void onSessionChanged(int fieldId) {
        STBSession session = STBSession.getInstance();
        if (session == null) {
            return;
        }

        switch (fieldId) {
            case 7:
                Log.d("ThunderBoxDiangeTabAty", "status isPaused = " + session.isPaused());
                if (session.isPaused()) {
                    playControlFragment.setPausedState();
                } else {
                    playControlFragment.setPlayingState();
                }

                break;

            case 9:
                Log.d("ThunderBoxDiangeTabAty", "status isAccompany = " + session.isShuffle());
                if (session.isShuffle()) {
                    playControlFragment.setOriginalState();
                } else {
                    playControlFragment.setAccompanyState();
                }

                break;

            default:
                break;
        }
    }
}
