/*
 * Sends playback commands to MusicService as explicit start-service intents, one action string per
 * command, with any track data carried in extras; the service does the playing. startService also
 * creates the service when it is not running, so callers need no binding.
 */
package com.pelmezo.ktvdaren.util;

import android.content.Context;
import android.content.Intent;

import com.pelmezo.ktvdaren.services.MusicService;
import com.pelmezo.ktvdarenlib.model.MediaItem;

/**
 * 播放控制的统一类，除了播放之外，还提供暂停、停止、切歌等播放控制功能。
 * 
 * 无论是播放下一首还是播放某首歌，都是统一调用startService(Intent intent)的方法。
 * 
 */
public final class MusicPlayControl {
  public static void pause(Context context) {
    Intent i = new Intent(context, MusicService.class);
    i.setAction("com.pelmezo.ktvdaren.musicplayer.action.control.pause");
    context.startService(i);
  }

  public static void playIntent(Context context, Intent data) {
    // Defaults isTop to true.
    playIntentAt(context, data, true);
  }

  public static void playIntentAt(Context context, Intent data, boolean isTop) {
    Intent i = new Intent(context, MusicService.class);
    // Extras are copied before isTop is added, so the isTop argument replaces any isTop the
    // incoming intent carried.
    i.putExtras(data); // copies the extras from the previous Intent, i.e, the
    // request intent
    i.putExtra("isTop", isTop);
    i.setAction("com.pelmezo.ktvdaren.musicplayer.action.control.play");
    // ask the service to play the selected tracks
    context.startService(i);
  }

  public static void playItem(Context context, MediaItem item) {
    // Same default as playIntent: isTop true.
    playItemAt(context, item, true);
  }

  public static void playItemAt(Context context, MediaItem item, boolean isTop) {
    Intent i = new Intent(context, MusicService.class);
    // The item travels as an extra, so MediaItem must be Parcelable or Serializable for putExtra
    // to accept it.
    i.putExtra("item", item);
    i.putExtra("isTop", isTop);
    i.setAction("com.pelmezo.ktvdaren.musicplayer.action.control.play");
    // ask the service to play the selected tracks
    context.startService(i);
  }

  /**
   * stop, next and previous carry no extras; the action string alone picks the command.
   */
  public static void stop(Context context) {
    Intent i = new Intent(context, MusicService.class);
    i.setAction("com.pelmezo.ktvdaren.musicplayer.action.control.stop");
    context.startService(i);
  }

  public static void next(Context context) {
    Intent i = new Intent(context, MusicService.class);
    i.setAction("com.pelmezo.ktvdaren.musicplayer.action.control.next");
    context.startService(i);
  }

  public static void previous(Context context) {
    Intent i = new Intent(context, MusicService.class);
    i.setAction("com.pelmezo.ktvdaren.musicplayer.action.control.previous");
    context.startService(i);
  }

  /**
   * 这里是为音乐的播放提供手动设置播放模式的功能
   * 
   * @param context
   * @param playMode
   * @param currentPos
   */
  public static void setPlayMode(Context context, int playMode, int currentPos) {
    Intent i = new Intent(context, MusicService.class);
    i.setAction("com.pelmezo.ktvdaren.musicplayer.action.control.pref.playmode");
    i.putExtra("PlayMode", playMode);
    i.putExtra("Index", currentPos);
    context.startService(i);
  }

}
