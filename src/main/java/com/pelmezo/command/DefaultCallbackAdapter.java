/*
 * Implements the adapter by building a request with ApiRequests against the room binding held by
 * ServiceBridge and handing it to the shared HttpDispatcher to run in the background. Each
 * dispatched request first looks up the binding and the dispatcher; if either is null, it silently
 * does nothing and invokes no callback. getResponse is the only method that bypasses the
 * dispatcher, running its request on the calling thread. likeSong, dislikeSong and sendTimed all
 * go through showStyledMessage, which sends text with a type, a font size and a color.
 */
package com.pelmezo.command;

import com.pelmezo.protocol.request.HttpRequest;
import com.pelmezo.net.HttpHelper;
import com.pelmezo.protocol.response.DisplayInfo;

import java.util.List;
import java.util.concurrent.Future;

/**
 * an implementation of default callback adapter
 */
class DefaultCallbackAdapter extends CallbackAdapter{
    /**
     * Sends setMicVolume with value 1; playPrevious sends the same request with 0. Because the
     * callback is null, nothing is reported back.
     */
    @Override
    public void playNext() {
        // Both lookups go through ServiceBridge on every call, so a changed binding takes effect
        // on the next operation.
        RoomInfo info = ServiceBridge.getInstance(null).getHttpBinding();
        HttpDispatcher dispatcher = ServiceBridge.getInstance(null).getHttpDispatcher();
        if(info != null && dispatcher != null){
            dispatcher.execute(ApiRequests.setMicVolume(info, 1), null);
        }
    }

    @Override
    public void playPrevious() {
        RoomInfo info = ServiceBridge.getInstance(null).getHttpBinding();
        HttpDispatcher dispatcher = ServiceBridge.getInstance(null).getHttpDispatcher();
        if(info != null && dispatcher != null){
            dispatcher.execute(ApiRequests.setMicVolume(info, 0), null);
        }
    }

    /**
     * Sends setMicEnabled with 1; skipForward sends it with 0.
     */
    @Override
    public void togglePlay() {
        RoomInfo info = ServiceBridge.getInstance(null).getHttpBinding();
        HttpDispatcher dispatcher = ServiceBridge.getInstance(null).getHttpDispatcher();
        if(info != null && dispatcher != null){
            dispatcher.execute(ApiRequests.setMicEnabled(info, 1), null);
        }
    }

    @Override
    public void skipForward() {
        RoomInfo info = ServiceBridge.getInstance(null).getHttpBinding();
        HttpDispatcher dispatcher = ServiceBridge.getInstance(null).getHttpDispatcher();
        if(info != null && dispatcher != null){
            dispatcher.execute(ApiRequests.setMicEnabled(info, 0), null);
        }
    }

    /**
     * Sends setMicTone with 1; showLyrics sends it with 0.
     */
    @Override
    public void skipBack() {
        RoomInfo info = ServiceBridge.getInstance(null).getHttpBinding();
        HttpDispatcher dispatcher = ServiceBridge.getInstance(null).getHttpDispatcher();
        if(info != null && dispatcher != null){
            dispatcher.execute(ApiRequests.setMicTone(info, 1), null);
        }
    }

    @Override
    public void showLyrics() {
        RoomInfo info = ServiceBridge.getInstance(null).getHttpBinding();
        HttpDispatcher dispatcher = ServiceBridge.getInstance(null).getHttpDispatcher();
        if(info != null && dispatcher != null){
            dispatcher.execute(ApiRequests.setMicTone(info, 0), null);
        }
    }

    /**
     * Sends nextSong without a callback; queryStatus(HttpCallback) sends the same request with the
     * caller's callback.
     */
    @Override
    public void showQueue() {
        RoomInfo info = ServiceBridge.getInstance(null).getHttpBinding();
        HttpDispatcher dispatcher = ServiceBridge.getInstance(null).getHttpDispatcher();
        if(info != null && dispatcher != null){
            dispatcher.execute(ApiRequests.nextSong(info), null);
        }
    }

    @Override
    public void queryStatus(HttpRequest.HttpCallback callback) {
        RoomInfo info = ServiceBridge.getInstance(null).getHttpBinding();
        HttpDispatcher dispatcher = ServiceBridge.getInstance(null).getHttpDispatcher();
        if(info != null && dispatcher != null){
            dispatcher.execute(ApiRequests.nextSong(info), callback);
        }
    }

    /**
     * Runs listSongs through HttpHelper on the calling thread, so the caller waits for the
     * response. The bytes are decoded with the platform default charset. Returns null when there
     * is no binding or no data.
     */
    @Override
    public String getResponse(){
        RoomInfo info = ServiceBridge.getInstance(null).getHttpBinding();
        if(info != null){
            HttpRequest httpRequest = ApiRequests.listSongs(info);
            byte[] data = HttpHelper.sendRequest(httpRequest);
            return data != null ? new String(data) : null;
        }
        return null;
    }

    /**
     * Returns the dispatcher's Future for the pushVodSongs request, or null when the binding or
     * dispatcher is missing. HttpTask completes that Future with null, so success is reported only
     * through the callback.
     */
    @Override
    public Future<Boolean> sendBatch(List<DisplayInfo> songList, HttpRequest.HttpCallback callback) {
        RoomInfo info = ServiceBridge.getInstance(null).getHttpBinding();
        HttpDispatcher dispatcher = ServiceBridge.getInstance(null).getHttpDispatcher();
        return info != null && dispatcher != null ? dispatcher.execute(ApiRequests.pushVodSongs(info, songList),
                callback) : null;
    }

    /**
     * Sends toggleSongCtrl; reset below sends togglePlayback.
     */
    @Override
    public void refresh() {
        RoomInfo info = ServiceBridge.getInstance(null).getHttpBinding();
        HttpDispatcher dispatcher = ServiceBridge.getInstance(null).getHttpDispatcher();
        if(info != null && dispatcher != null){
            dispatcher.execute(ApiRequests.toggleSongCtrl(info), null);
        }
    }

    @Override
    public void reset() {
        RoomInfo info = ServiceBridge.getInstance(null).getHttpBinding();
        HttpDispatcher dispatcher = ServiceBridge.getInstance(null).getHttpDispatcher();
        if(info != null && dispatcher != null){
            dispatcher.execute(ApiRequests.togglePlayback(info), null);
        }
    }

    /**
     * Sends insertSong for the given DisplayInfo. The local is named roomInfo because the
     * parameter already uses the name info.
     */
    @Override
    public void queryStatus(DisplayInfo info) {
        RoomInfo roomInfo = ServiceBridge.getInstance(null).getHttpBinding();
        HttpDispatcher dispatcher = ServiceBridge.getInstance(null).getHttpDispatcher();
        if(roomInfo != null && dispatcher != null){
            dispatcher.execute(ApiRequests.insertSong(roomInfo, info), null);
        }
    }

    /**
     * Passes the arguments to deleteSong as type then content, the reverse of this method's order.
     */
    @Override
    public void sendTagged(String content, int type) {
        RoomInfo info = ServiceBridge.getInstance(null).getHttpBinding();
        HttpDispatcher dispatcher = ServiceBridge.getInstance(null).getHttpDispatcher();
        if(info != null && dispatcher != null){
            dispatcher.execute(ApiRequests.deleteSong(info, type, content), null);
        }
    }

    /**
     * Sends a fixed text with type -1 through showMessage, so it goes out at font size 48 with
     * color 16777215.
     */
    @Override
    public void likeSong() {
        showMessage(-1, "\u5531\u7684\u8fd9\u4e48\u597d\uff0c\u8d5e\u4e00\u4e2a");
    }

    /**
     * Same as likeSong, but with a different fixed text and type -2.
     */
    @Override
    public void dislikeSong() {
        showMessage(-2, "\u5531\u7684\u8fd9\u4e48\u5c4e\uff0c\u4f60\u4e5f\u597d\u610f\u601d");
    }

    @Override
    public void sendTimed(String message, int types, int value) {
        // The caller passes the color as types and the font size as value.
        showStyledMessage(0, message, value, types);
    }

    /**
     * Fixes font size 48 and color 16777215 for the preset messages. sendTimed instead takes both
     * from its caller and uses type 0.
     */
    private void showMessage(int type, String text){
        showStyledMessage(type, text, 48, 16777215);
    }

    /**
     * Shared sender for every text message: builds sendFanText from the room binding and
     * dispatches it without a callback.
     */
    private void showStyledMessage(int type, String text, int fontSize, int color){
        RoomInfo info = ServiceBridge.getInstance(null).getHttpBinding();
        HttpDispatcher dispatcher = ServiceBridge.getInstance(null).getHttpDispatcher();
        if(info != null && dispatcher != null){
            dispatcher.execute(ApiRequests.sendFanText(info, type, text, fontSize, color), null);
        }
    }

    /**
     * Sends sendPresent with the type and data unchanged.
     */
    @Override
    public void sendStyled(int type, String data) {
        RoomInfo info = ServiceBridge.getInstance(null).getHttpBinding();
        HttpDispatcher dispatcher = ServiceBridge.getInstance(null).getHttpDispatcher();
        if(info != null && dispatcher != null){
            dispatcher.execute(ApiRequests.sendPresent(info, type, data), null);
        }
    }

    @Override
    public void sendWithCallback(String mobile, String token, int type, HttpRequest.HttpCallback callback) {
        RoomInfo info = ServiceBridge.getInstance(null).getHttpBinding();
        HttpDispatcher dispatcher = ServiceBridge.getInstance(null).getHttpDispatcher();
        if(info != null && dispatcher != null){
            // The room IP is read from the current binding, not supplied by the caller.
            dispatcher.execute(ApiRequests.shareToMobile(info, info.getRoomIp(), mobile, token, type), callback);
        }
    }

    /**
     * Sends shareMobileMv with the binding's room IP, the token, type, name and singer, and
     * reports to the caller's callback.
     */
    @Override
    public void sendFull(String mobile, String token, int type, String name, String singer, HttpRequest.HttpCallback
            callback) {
        RoomInfo info = ServiceBridge.getInstance(null).getHttpBinding();
        HttpDispatcher dispatcher = ServiceBridge.getInstance(null).getHttpDispatcher();
        if(info != null && dispatcher != null){
            dispatcher.execute(ApiRequests.shareMobileMv(info, info.getRoomIp(), token, type, name, singer),
                    callback);
        }
    }

    /**
     * Sends listTopSongs with songId before songName, the reverse of this method's order.
     */
    @Override
    public void sendPair(String songName, int songId) {
        RoomInfo info = ServiceBridge.getInstance(null).getHttpBinding();
        HttpDispatcher dispatcher = ServiceBridge.getInstance(null).getHttpDispatcher();
        if(info != null && dispatcher != null){
            dispatcher.execute(ApiRequests.listTopSongs(info, songId, songName), null);
        }
    }
}
