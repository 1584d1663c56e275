/*
 * Base class with seven abstract operations that every subclass must implement. Every other
 * operation defaults to doing nothing, returning null or returning false, so a subclass overrides
 * only what it supports.
 */
package com.pelmezo.command;

import com.pelmezo.protocol.request.HttpRequest;
import com.pelmezo.protocol.response.DisplayInfo;

import java.util.List;
import java.util.concurrent.Future;

/**
 * adapter base class for making callbacks
 */
public abstract class CallbackAdapter {

    public abstract void playNext();

    public abstract void playPrevious();

    public abstract void togglePlay();

    public void refresh(){
    }

    public void reset(){
    }

    public abstract void skipForward();

    public abstract void skipBack();

    public abstract void showLyrics();

    public abstract void showQueue();

    /**
     * Overloaded with queryStatus(HttpCallback) below. DefaultCallbackAdapter sends an insertSong
     * request for this one and a nextSong request for that one.
     */
    public void queryStatus(DisplayInfo info){
    }

    public void sendTagged(String content, int type){
    }

    public void queryStatus(HttpRequest.HttpCallback callback){
    }

    /**
     * Defaults to null. DefaultCallbackAdapter also returns null when it has no binding or gets no
     * data.
     */
    public String getResponse(){
        return null;
    }

    /**
     * Defaults to null rather than a Future, which is the same value DefaultCallbackAdapter
     * returns when the binding or dispatcher is missing.
     */
    public Future<Boolean> sendBatch(List<DisplayInfo> songList, HttpRequest.HttpCallback callback) {
        return null;
    }

    public void sendMessage(String message){
    }

    public void stop(){
    };

    public void resume(){
    };

    public void setMode(int mode){
    }

    public void setVolume(int volume){
    }

    public void open(){
    }

    public void close(){
    }

    public void mute(){
    }

    public void unmute(){
    }

    /**
     * Defaults to false and leaves result untouched.
     */
    public boolean handleEvent(int recordId, String filePath, String songName, int uploadType, UdpListener listener, int[]
                            result){
        return false;
    }

    public void onConnect(){
    }

    public void onDisconnect(){
    }

    public void onReady(){
    }

    public void onError(){
    }

    public void onTimeout(){
    }

    public void onCancel(){
    }

    public void setRange(int from, int to){
    }

    public void setLevel(int level){
    }

    public void onStart(){
    }

    public void sendPair(String songName, int songId){
    }

    public void likeSong(){
    }

    public void dislikeSong(){
    }

    public void sendStyled(int type, String data){
    }

    public void sendTimed(String message, int types, int value){
    }

    public void sendWithCallback(String mobile, String token, int type, HttpRequest.HttpCallback callback) {
    }

    public void sendFull(String mobile, String token, int type, String name, String singer, HttpRequest.HttpCallback
            callback) {
    }
}
