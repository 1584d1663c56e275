/*
 * The KTV live-room screen. It loads the room's live settings on a background thread, then joins
 * the room's MQTT topic. Messages on that topic choose which stream PlayTask plays. The publish
 * button sends this phone's camera through PublishTask and tells the room server so. Player,
 * publisher and camera live in shared fields that are always released before they are replaced.
 * The connected and finishing flags are volatile because broker and worker threads read them.
 * onDestroy tears down publishing, playback and the broker connection in that order.
 */
package com.pelmezo.ktvdaren.box.live;

import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelmezo.command.HttpDispatcher;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.BaseAty;
import com.pelmezo.ktvdaren.live.LivePublisher;
import com.pelmezo.ktvdaren.live.TDPlayer;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.model.live.RoomSessionInfo;
import com.pelmezo.net.HttpHelper;
import com.pelmezo.protocol.request.HttpRequest;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The live room of a KTV room: it plays the stream of whoever the room shows now and can send this
 * phone's camera to the room. Opened with the room's "roominfo", "roomname", "ktvid", "ktvname" and
 * "requesturl" (the room server). The room server gives the live settings ("/room/live": the
 * broker "dms", the room's own stream "playurl", the base of singers' streams "streamurl" and of
 * this phone's "publishurl"); the broker's room topic then says who is on (RoomSessionInfo JSON,
 * state 2 while a singer streams).
 */
public class ThunderBoxLiveRoomAty extends BaseAty implements View.OnClickListener {
    public static final String TAG = ThunderBoxLiveRoomAty.class.getSimpleName();

    /**
     * The room key from the intent; it is sent to the room server and used as the MQTT topic.
     */
    String roomKey;
    private String requestUrl;
    String defaultPlayUrl;
    private String streamUrl;
    private String publishUrl;

    /**
     * Set by the broker listeners; onDestroy only unsubscribes while it is true.
     */
    volatile boolean connected;
    /**
     * Set by finish and onDestroy; stops late broker or settings callbacks from starting playback.
     */
    volatile boolean finishing;
    TDPlayer player;
    LivePublisher publisher;
    private RoomSessionInfo roomSession;
    /**
     * Non-null exactly while this phone is publishing; the publish button toggles on it.
     */
    private RoomSessionInfo publishSession;
    private Camera camera;
    /** sends the publish requests to the room server */
    private final HttpDispatcher httpDispatcher = new HttpDispatcher();

    private VideoSurfaceView surfaceView;
    private ViewGroup videoFrame;
    private View topBar;
    private View ringView;
    View fullscreenButton;
    private View exitFullscreenButton;
    private Button publishButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thunderbox_live_room_aty);
        roomKey = getIntent().getStringExtra("roominfo");
        requestUrl = getIntent().getStringExtra("requesturl");

        topBar = findViewById(R.id.live_topbar);
        findViewById(R.id.topbar_btn_back).setOnClickListener(new BackButtonListener(this));
        ((TextView) findViewById(R.id.topbar_txt_title)).setText(getIntent().getStringExtra("roomname"));
        videoFrame = (ViewGroup) findViewById(R.id.live_video_frame);
        surfaceView = (VideoSurfaceView) findViewById(R.id.live_video);
        surfaceView.setOnTouchListener(new RoomTouchListener(this));
        ringView = findViewById(R.id.live_ring);
        fullscreenButton = findViewById(R.id.live_btn_fullscreen);
        fullscreenButton.setOnClickListener(this);
        exitFullscreenButton = findViewById(R.id.live_btn_exit_fullscreen);
        exitFullscreenButton.setOnClickListener(new ShowControlsListener(this));
        publishButton = (Button) findViewById(R.id.live_btn_publish);
        publishButton.setOnClickListener(this);
        // Runs before the intent check, so the video frame has its normal height even when the
        // screen closes at once.
        setFullscreen(false);

        if (TextUtils.isEmpty(roomKey) || TextUtils.isEmpty(requestUrl)) {
            showToast("房间信息有误");
            finish();
            return;
        }
        showRing();
        // The settings request is blocking network I/O, so it runs on a separate thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadLiveSettings();
            }
        }, TAG).start();
    }

    /** Runs off the main thread: reads the live settings, then connects to the broker. */
    private void loadLiveSettings() {
        byte[] data = HttpHelper.sendRequest(new HttpRequest(HttpHelper.HttpMethod.GET, requestUrl,
                "/room/live", new String[][]{{"roominfo", roomKey}}));
        String dms = null;
        if (data != null) {
            try {
                JSONObject json = new JSONObject(new String(data, "UTF-8"));
                // dms stays null when there is no reply, the JSON is broken or the code is not 1;
                // all three close the screen.
                if (json.optInt("code") == 1) {
                    dms = json.optString("dms", null);
                    defaultPlayUrl = json.optString("playurl", null);
                    streamUrl = json.optString("streamurl", null);
                    publishUrl = json.optString("publishurl", null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (java.io.UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (dms == null) {
            showToast("网络错误");
            finish();
            return;
        }
        try {
            String userId = Integer.toString(AccountManager.getInstance().getCurrentUid(this));
            // The client id is "box_<uid>_<millis>", so each opening of the room connects with a
            // new id.
            MqttHelper.init(dms, "box_" + userId + "_" + System.currentTimeMillis(), new RoomMqttCallback(this));
            MqttHelper.connect(new MqttConnectListener(this));
        } catch (MqttException | IllegalArgumentException e) {
            e.printStackTrace();
            showToast("网络错误");
            finish();
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A room message may already have started a player; only when none exists is the
                // room's own stream started.
                if (!finishing && !TextUtils.isEmpty(defaultPlayUrl) && player == null) {
                    startPlayTask(null);
                }
            }
        });
    }

    /**
     * A message on the room topic: who the room shows now. Arrives on the broker's thread.
     */
    void onQueueMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RoomSessionInfo session;
                try {
                    session = RoomSessionInfo.fromJson(new JSONObject(message));
                } catch (JSONException e) {
                    Log.d(TAG, "not a session: " + message);
                    return;
                }
                // Stored even while finishing, so getRoomSession always returns the latest state.
                roomSession = session;
                if (finishing) {
                    return;
                }
                // State 2 with a user id plays that singer's stream. Every other message falls
                // back to the room's stream when one is set, and otherwise leaves the player as it
                // is.
                if (session.getState() == 2 && !TextUtils.isEmpty(session.getUserId())) {
                    startPlayTask(session.getUserId());
                } else if (!TextUtils.isEmpty(defaultPlayUrl)) {
                    startPlayTask(null);
                }
            }
        });
    }

    RoomSessionInfo getRoomSession() {
        return roomSession;
    }

    RoomSessionInfo getPublishSession() {
        return publishSession;
    }

    /**
     * Plays the singer's stream, or the room's own stream when streamName is null.
     */
    void startPlayTask(String streamName) {
        new PlayTask(streamName).start();
    }

    void showRing() {
        ringView.setVisibility(View.VISIBLE);
    }

    void hideRing() {
        ringView.setVisibility(View.GONE);
    }

    void setFullscreen(boolean fullscreen) {
        topBar.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
        publishButton.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
        fullscreenButton.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
        exitFullscreenButton.setVisibility(fullscreen ? View.VISIBLE : View.GONE);
        ViewGroup.LayoutParams params = videoFrame.getLayoutParams();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Gives the frame the screen width at a 480:800 ratio; for example, a width of 720 gives a
        // height of 432.
        params.height = fullscreen ? ViewGroup.LayoutParams.MATCH_PARENT : metrics.widthPixels * 480 / 800;
        videoFrame.setLayoutParams(params);
    }

    /**
     * Sizes the video: the frame takes the screen width in the frame's proportions, and the
     * surface keeps the video's own proportions in it, by the mode.
     */
    void layoutVideo(int videoWidth, int videoHeight, int frameWidth, int frameHeight, boolean visible,
                     VideoSurfaceView.ScaleMode mode) {
        ViewGroup.LayoutParams params = videoFrame.getLayoutParams();
        // For example, a 720-pixel screen with an 800x480 frame gives a height of 432. frameWidth
        // must not be zero.
        params.height = getResources().getDisplayMetrics().widthPixels * frameHeight / frameWidth;
        videoFrame.setLayoutParams(params);
        surfaceView.setVideoSize(videoWidth, videoHeight, mode);
        surfaceView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    void setPublisher(LivePublisher publisher) {
        this.publisher = publisher;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.live_btn_fullscreen:
                setFullscreen(true);
                break;
            case R.id.live_btn_publish:
                // The same button starts or stops publishing, depending on whether a publish
                // session exists.
                if (publishSession == null) {
                    startPublish();
                } else {
                    stopPublish();
                }
                break;
        }
    }

    /** Sends this phone's camera to the room and asks the room server to show it. */
    private void startPublish() {
        if (TextUtils.isEmpty(publishUrl)) {
            showToast("此包房不支持发布视频");
            return;
        }
        // The session must exist before PublishTask runs, because the task reads its user id for
        // the publish address.
        publishSession = new RoomSessionInfo();
        publishSession.setRoomId(roomKey);
        publishSession.setUserId(Integer.toString(AccountManager.getInstance().getCurrentUid(this)));
        publishSession.setState(2);
        new PublishTask().start();
        // PublishTask's failure path calls stopPublish, which clears the session; then the button
        // and the server request are skipped.
        if (publishSession == null) {
            return;
        }
        publishButton.setText("停止发布");
        httpDispatcher.execute(new HttpRequest(HttpHelper.HttpMethod.GET, requestUrl, "/room/publish",
                new String[][]{{"roominfo", roomKey}, {"userid", publishSession.getUserId()}}), new PublishVideoListener(this));
    }

    private void stopPublish() {
        RoomSessionInfo session = publishSession;
        // Cleared first, so a failing release cannot leave the screen marked as publishing, and
        // the next tap starts again.
        publishSession = null;
        publishButton.setText("发布视频");
        releasePublisher();
        // The server is told to unpublish only when a session existed; the captured copy supplies
        // its user id.
        if (session != null) {
            httpDispatcher.execute(new HttpRequest(HttpHelper.HttpMethod.GET, requestUrl, "/room/unpublish",
                    new String[][]{{"roominfo", roomKey}, {"userid", session.getUserId()}}), new NoopPublishVideoListener(this));
        }
    }

    private void releasePublisher() {
        if (camera != null) {
            // The preview callback is removed first, so no further frames are fed to a publisher
            // that is being released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        LivePublisher p = publisher;
        // The field is cleared before stop and release, so other code no longer reaches a
        // publisher that is being torn down.
        publisher = null;
        if (p != null) {
            p.stop();
            p.release();
        }
    }

    private void releasePlayer() {
        TDPlayer p = player;
        player = null;
        if (p != null) {
            p.stop();
            p.release();
        }
    }

    @Override
    public void finish() {
        finishing = true;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        finishing = true;
        // Publishing is stopped before the player and the broker, so the room server is told that
        // this phone is no longer on.
        if (publishSession != null) {
            stopPublish();
        }
        releasePlayer();
        try {
            if (connected && roomKey != null) {
                MqttHelper.unsubscribe(roomKey, new MqttUnsubscribeListener(this));
            }
            // Runs even when not subscribed; disconnect itself does nothing unless the client is
            // connected.
            MqttHelper.disconnect(new MqttDisconnectListener(this));
        } catch (MqttException e) {
            e.printStackTrace();
        }
        connected = false;
        super.onDestroy();
    }

    /**
     * Plays one stream on the surface; the player's events come to PlayerEventListener.
     */
    class PlayTask {
        final ThunderBoxLiveRoomAty activity = ThunderBoxLiveRoomAty.this;
        final String streamName;

        PlayTask(String streamName) {
            this.streamName = streamName;
        }

        void start() {
            String url = streamName == null ? defaultPlayUrl
                    : (streamUrl == null ? null : streamUrl + streamName);
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // Any earlier player is stopped first, so only one player ever draws on the surface.
            releasePlayer();
            showRing();
            try {
                TDPlayer p = new TDPlayer();
                p.registerCallback(new PlayerEventListener(this));
                SurfaceHolder holder = surfaceView.getHolder();
                p.setSurface(holder.getSurface());
                // Assigned before prepare, so releasePlayer also frees a player whose prepare or
                // start failed.
                player = p;
                // The player is prepared with 0 and -1 as its two numeric arguments.
                if (!p.prepare(url, 0, -1) || !p.start()) {
                    showToast("播放失败");
                }
            } catch (Throwable e) {
                // the player is native code; without it the room shows no video
                Log.e(TAG, "player failed", e);
                hideRing();
                showToast("播放失败");
            }
        }
    }

    /**
     * Sends the camera's preview frames to the publish address; the publisher's events come to
     * PublisherEventListener.
     */
    class PublishTask {
        final ThunderBoxLiveRoomAty activity = ThunderBoxLiveRoomAty.this;

        void start() {
            try {
                LivePublisher p = new LivePublisher();
                setPublisher(p);
                p.registerCallback(new PublisherEventListener(this));
                Camera c = Camera.open();
                camera = c;
                Camera.Size size = c.getParameters().getPreviewSize();
                // The stream name is the publish base plus the user id, at 15 as the rate argument
                // and the camera's preview size. The buffer is one YUV 4:2:0 frame,
                // width*height*3/2, for example 460800 bytes for 640x480.
                p.setParams(publishUrl + publishSession.getUserId(), 0, roomKey, false, 15,
                        size.width, size.height, size.width * size.height * 3 / 2);
                p.prepare(0);
                if (!p.start()) {
                    // Turns a publisher that fails to start into the same failure path as an
                    // exception.
                    throw new IllegalStateException("publisher did not start");
                }
                final LivePublisher target = p;
                c.setPreviewCallback(new Camera.PreviewCallback() {
                    @Override
                    public void onPreviewFrame(byte[] data, Camera cam) {
                        target.feedFrame(data);
                    }
                });
                c.startPreview();
            } catch (Throwable e) {
                Log.e(TAG, "publisher failed", e);
                showToast("发布视频失败");
                // Clears the session, camera and publisher and sends unpublish; startPublish sees
                // the null session and stops.
                stopPublish();
            }
        }
    }

    /** Starts publishing again after the publisher stopped by itself. */
    class PublishRestartTask {
        void restart() {
            // Frees the old camera and publisher first, because the camera can be held by only one
            // open at a time.
            releasePublisher();
            new PublishTask().start();
        }
    }
}
