/*
 * Runs music playback as an Android service: start intents and bound clients drive one stream
 * player over a shared playlist, and a play model holds the current position in that list. Player
 * callbacks come back through the listener methods and are re-sent as broadcasts carrying status,
 * progress, buffering and completion data; on completion the model's current item is played. The
 * telephony listener and the outgoing-call receiver stop playback for calls, and a ringing call
 * resumes it on return to idle if it had been playing. An ongoing notification is posted when a
 * client unbinds during playback, and is cancelled on bind, rebind, stop and destroy.
 */
package com.pelmezo.ktvdaren.services;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.MainActivity;
import com.pelmezo.ktvdaren.activities.MyFavoratePlaySongActivity;
import com.pelmezo.ktvdaren.activities.PlaySongAty;
import com.pelmezo.ktvdaren.activities.StartActivity;
import com.pelmezo.ktvdaren.global.MusicCache;
import com.pelmezo.ktvdaren.util.AppCleanup;
import com.pelmezo.ktvdaren.util.Mp3StreamPlayer;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.CurrentItem;
import com.pelmezo.ktvdarenlib.model.ItemList;
import com.pelmezo.ktvdarenlib.model.LinearCursor;
import com.pelmezo.ktvdarenlib.model.LoopCursor;
import com.pelmezo.ktvdarenlib.model.MediaItem;
import com.pelmezo.ktvdarenlib.model.RandomItemPicker;
import com.pelmezo.ktvdarenlib.model.SongDetail;
import com.pelmezo.ktvdarenlib.model.SongDetailItem;
import com.pelmezo.ktvdarenlib.model.SongRecord;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.network.NetworkManager;
import com.pelmezo.ktvdarenlib.util.BitmapUtils;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 音乐播放服务：维护播放列表和播放模式，监听来电状态，并通过广播通知播放器的状态、进度和缓冲情况
 */
public final class MusicService extends Service implements Mp3StreamPlayer.PlayerListener
{
  /**
   * Stops playback when the user places a call and tells the rest of the app with an outgoing
   * broadcast; nothing here restarts playback after that call ends.
   */
  private class OutgoingCallReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
      final String action = intent.getAction();
      // A null action is rejected before equals is called, so a malformed intent is ignored
      // instead of throwing.
      if (action == null || !action.equals(Intent.ACTION_NEW_OUTGOING_CALL))
      {
        return;
      }

      pausePlayback();
      sendBroadcast(new Intent("com.pelmezo.ktvdaren.phone.outgoing"));
    }
  }

  /**
   * Stops playback when a call rings and restarts it once the phone is idle again, but only if it
   * was playing when the ring came in; every state is also re-broadcast.
   */
  private class PhoneStateMonitor extends PhoneStateListener
  {
    /**
     * Set on ringing and cleared on the next idle, so an idle report that follows no ring, such as
     * the end of an outgoing call, never resumes the player.
     */
    private boolean ringingSeen = false;
    /**
     * Records that the player was running when the ring arrived, so a song the user had already
     * paused stays paused after the call.
     */
    private boolean resumeAfterCall = false;

    @Override
    public void onCallStateChanged(final int state, final String incomingNumber)
    {
      switch (state)
      {
        case TelephonyManager.CALL_STATE_IDLE:// 空闲
          Logger2.log("PhoneCall", "空闲");
          if (ringingSeen)
          {
            ringingSeen = false;
            Logger2.log("PhoneCall", "来电后空闲");
            // Resumes only when the player is still stopped; if something restarted it during the
            // call, it is left as it is.
            if (player != null && player.isStoppedOrPaused() && resumeAfterCall)
            {
              resumeAfterCall = false;
              player.resume();
            }
          }
          // The idle broadcast goes out on every idle report, whether or not a ring came first.
          sendBroadcast(new Intent("com.pelmezo.ktvdaren.phone.state.idle"));
          break;
        case TelephonyManager.CALL_STATE_RINGING://来电
          Logger2.log("PhoneCall", "来电");
          ringingSeen = true;
          if (player != null && !player.isStoppedOrPaused())
          {
            resumeAfterCall = true;
            player.stop();
          }
          sendBroadcast(new Intent("com.pelmezo.ktvdaren.phone.state.ringing"));
          break;
        case TelephonyManager.CALL_STATE_OFFHOOK:// 摘机
          sendBroadcast(new Intent("com.pelmezo.ktvdaren.phone.state.offhook"));
          break;
      }
    }
  }

  /**
   * Gives bound clients in the same process direct access to this service instance, so they can
   * call its public methods without intents.
   */
  public class LocalBinder extends Binder
  {
    public MusicService getService()
    {
      return MusicService.this;
    }
  }

  /**
   * Replaced by a new instance whenever a different track starts; this service registers itself as
   * listener on each new instance.
   */
  private Mp3StreamPlayer player;
  private TelephonyManager telephonyManager;
  private PhoneStateMonitor phoneStateMonitor;
  /**
   * Indexed by the play model's page number. The same list object is handed to every play model
   * and returned by getPlaylist, so changes made anywhere shift the positions used by next,
   * previous and the notification.
   */
  List<MediaItem> playlist = new ArrayList<MediaItem>();
  /**
   * Null until a play-mode intent or setPlayModel supplies one; next and previous need it set,
   * while notification, unbind and completion code check it for null first.
   */
  private ItemList playModel;
  private NotificationManager notificationManager;

  /**
   * One fixed id, so each post replaces the previous notification and a single cancel removes it.
   */
  private static final int NOTIFICATION_ID = 123456;
  private OutgoingCallReceiver outgoingCallReceiver;
  private final IBinder binder = new LocalBinder();

  @Override
  public IBinder onBind(final Intent intent)
  {
    Log.d("ThunderStoneMusicPlayer", "MusicService::onBind");
    // A client that is bound can show playback itself, so the notification is removed here and
    // posted again in onUnbind if playback is still running.
    cancelNotification();

    return binder;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    Log.d("MusicService", "MusicService:onCreate()");
    this.telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    this.phoneStateMonitor = new PhoneStateMonitor();
    // Registers for call-state changes until onDestroy switches listening off with LISTEN_NONE.
    this.telephonyManager.listen(this.phoneStateMonitor,
            PhoneStateListener.LISTEN_CALL_STATE);
    playlist = new ArrayList<MediaItem>();
    final IntentFilter outgoingCallFilter = new IntentFilter(
            Intent.ACTION_NEW_OUTGOING_CALL);
    this.outgoingCallReceiver = new OutgoingCallReceiver();
    registerReceiver(this.outgoingCallReceiver, outgoingCallFilter);
  }

  @Override
  public int onStartCommand(final Intent intent, final int flags,
                            final int startId)
  {
    int res;
    // A null intent carries no action and is passed straight to the base class.
    if (intent == null)
    {
      res = super.onStartCommand(intent, flags, startId);
    }
    else
    {
      final String action = intent.getAction();

      if (TextUtils
              .equals(action, "com.pelmezo.ktvdaren.musicplayer.action.control.play"))
      {
        startPlay(intent);
      }
      else if (TextUtils.equals(action,
              "com.pelmezo.ktvdaren.musicplayer.action.control.pause"))
      {
        pausePlayback();
      }
      else if (TextUtils.equals(action,
              "com.pelmezo.ktvdaren.musicplayer.action.control.stop"))
      {
        stopPlayback();
      }
      else if (TextUtils.equals(action,
              "com.pelmezo.ktvdaren.musicplayer.action.control.next"))
      {
        playNext();
      }
      else if (TextUtils.equals(action,
              "com.pelmezo.ktvdaren.musicplayer.action.control.previous"))
      {
        playPrevious();
      }
      else if (TextUtils.equals(action,
              "com.pelmezo.ktvdaren.musicplayer.action.control.pref.playmode"))
      {
        createPlayModel(intent);
      }
      else
      {
        Log.d("MusicService", "未定义动作");
      }
      res = super.onStartCommand(intent, flags, startId);
    }
    return res;
  }

  /**
   * Builds a play model over the shared playlist from the PlayMode and Index extras, both
   * defaulting to 0. Mode 0, 3 and any unknown value give a CurrentItem; for example PlayMode 2
   * with Index 5 gives a LoopCursor starting at position 5.
   */
  private void createPlayModel(Intent intent)
  {
    int pmode = intent.getIntExtra("PlayMode", 0);
    int playPos = intent.getIntExtra("Index", 0);
    ItemList mPlayModel = null;
    switch (pmode)
    {
      case 0:
        mPlayModel = new CurrentItem(playlist, playPos);
        break;
      case 1:
        mPlayModel = new LinearCursor(playlist, playPos);
        break;
      case 2:
        mPlayModel = new LoopCursor(playlist, playPos);
        break;
      case 4:
        mPlayModel = new RandomItemPicker(playlist, playPos);
        break;
      default:
        mPlayModel = new CurrentItem(playlist, playPos);
        break;
    }

    setPlayModel(mPlayModel);
  }

  /**
   * 播放 intent 中的歌曲。isTop 时，若播放队列队首与该歌曲不同则先清空队列，再把该歌曲加入队列
   */
  private void startPlay(final Intent intent)
  {
    MediaItem item = null;
    boolean isTop = true;
    // A full MediaItem in the item extra takes priority; otherwise the item is rebuilt from
    // separate extras, and that yields null when no userId is given.
    item = (MediaItem) intent.getSerializableExtra("item");
    if (item == null)
    {
      item = parseItemFromIntent(intent);
    }
    // With isTop false the item is played but not added to the playlist, so the play model's
    // positions stay unchanged.
    isTop = intent.getBooleanExtra("isTop", true);
    if (isTop && item != null)
    {
      // 队首不同则先清空
      if (playlist.size() > 0)
      {
        MediaItem head = playlist.get(0);
        // The head counts as a different song if either its track number or its song id differs;
        // when both match, the list is kept and the item is appended again after it.
        if (head.getTrackNo() != item.getTrackNo()
                || head.getSongId() != item.getSongId())
        {
          if (playModel != null)
          {
            // The play model is reset to position 0 before the list is cleared, so it points at
            // the item about to be added.
            playModel.setPageNo(0);
          }
          Log.d("MusicService", "clear playlist item.musicid = "
                  + item.getTrackNo() + " item.singerid = " + item.getSongId()
                  + ", head.getMusicId() = " + head.getTrackNo()
                  + " ,head.getPublicerID() = " + head.getSongId());
          playlist.clear();
        }
      }
      playlist.add(item);
      Log.d("AppTag",
              "MusicService::start() userId = " + item.getSongId());
    }

    String musicpath = null;
    int musicid = 0;
    int duration = 0;
    String publicerId = null;
    String nickname = null;
    if (item != null)
    {
      musicid = item.getTrackNo();
      nickname = item.getCoverUrl();
      publicerId = item.getCoverName();
      duration = (int) item.getLength();
      ImageSource strm = item.getAudioSource();
      if (strm != null)
        musicpath = strm.toString();
    }

    // An existing player is reused when it reports the same track, so a repeated play request
    // resumes the current stream rather than restarting it.
    if (this.player == null || !this.player.isSameTrack(musicpath, publicerId, musicid))
    {
      Log.d("MusicService", "newMusicPlayer songId = " + musicid);
      // The player is created with the item's cover URL and cover name in the nickname and
      // publicerId slots and a start argument of 0; every new player gets this service as its
      // listener.
      this.player = AppCleanup.startPlayback(this, nickname, publicerId, musicid,
              0, duration, null);
      this.player.addListener(this);
    }
    // Resume runs whether the player is new or reused, so a play intent always leaves playback
    // running.
    this.player.resume();
    Log.d("MusicService", "start(Intent) musicPath = " + musicpath
            + ", songId = " + musicid
            + ", GlobalMusicID = " + AppCleanup.getCurrentSongId());
  }

  /**
   * Posts the notification for the item at the play model's position, with a tap opening
   * activeCls; with no model or a position outside the playlist, nothing is posted.
   */
  public void postNotification(Class<? extends Activity> activeCls)
  {
    Log.d("AppTag", "mPlayModel == null ? " + (playModel == null));
    if (playModel != null)
    {
      int index = playModel.getPageNo();
      Log.d("AppTag", "MusicService::postNotification() index = "
              + index);
      if (index >= 0 && index < playlist.size())
      {
        Log
                .d("AppTag",
                        "MusicService::postNotification() satisfies conditions");
        final Notification notif = buildNotification(index,
                playlist.get(index), activeCls);
        ensureNotificationManager();
        notificationManager.notify(NOTIFICATION_ID, notif);
      }
    }
  }

  private void ensureNotificationManager()
  {
    if (notificationManager == null)
    {
      notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }
  }

  public void cancelNotification()
  {
    ensureNotificationManager();
    notificationManager.cancel(NOTIFICATION_ID);
  }

  /**
   * Stopping, not releasing, keeps the player so a later resume can continue; an already stopped
   * or paused player is left alone.
   */
  private void pausePlayback()
  {
    if (this.player != null && !this.player.isStoppedOrPaused())
    {
      this.player.stop();
    }
  }

  /**
   * Steps back one position with wrap-around, starts that item and broadcasts it; a play model
   * must be set and the playlist must not be empty. For example, with 5 items at position 0 the
   * new position is (0 - 1 + 5) % 5 = 4.
   */
  private void playPrevious()
  {
    final Intent i = newActionIntent("com.pelmezo.ktvdaren.musicplayer.action.control.previous");
    final int index = playModel.getPageNo();
    final MediaItem item = playlist.get((index - 1 + playlist.size())
            % playlist.size());
    playModel.setPageNo((index - 1 + playlist.size()) % playlist.size());
    prepareItem(i, item);
    sendBroadcast(i);
  }

  /**
   * Fills the broadcast with the result: code 1 when there is no item, otherwise code 0 with the
   * item and the model's position. A new player is always created for the item, unlike startPlay,
   * which reuses a player on the same track.
   */
  private void prepareItem(final Intent i, MediaItem item)
  {
    if (item == null)
    {
      i.putExtra("code", 1);
    }
    else
    {
      i.putExtra("item", item);
      i.putExtra("code", 0);
      i.putExtra("position", playModel.getPageNo());// position代表播放列表的位置
      // Passes the position the model already holds, so this only re-applies the same index
      // through the range check in setCurrentIndex.
      setCurrentIndex(playModel.getPageNo());// index代表播放的位置
      int musicId = item.getTrackNo();
      String nickname = item.getCoverUrl();
      String publicId = item.getCoverName();
      int aid = (int) item.getTimestamp();
      int duration = (int) item.getLength();
      item.getAudioSource();
      i.putExtra("item", item);
      this.player = AppCleanup.startPlayback(this, nickname, publicId, musicId,
              aid, duration, null);
      this.player.addListener(this);
      this.player.resume();
    }
  }

  /**
   * Steps forward one position with wrap-around and starts that item; a play model must be set and
   * the playlist must not be empty. For example, with 5 items at position 4 the new position is (4
   * + 1) % 5 = 0.
   */
  private void playNext()
  {
    final Intent i = newActionIntent("com.pelmezo.ktvdaren.musicplayer.action.control.next");
    final int index = playModel.getPageNo();
    final MediaItem item = playlist.get((index + 1) % playlist.size());
    playModel.setPageNo((index + 1) % playlist.size());
    prepareItem(i, item);
    sendBroadcast(i);
  }

  /**
   * Removes the notification and releases the player; the field keeps pointing at the released
   * instance.
   */
  private void stopPlayback()
  {
    cancelNotification();
    if (this.player != null)
    {
      this.player.release();
    }
  }

  /**
   * Builds the ongoing notification with a custom layout showing the cover, song name and singer;
   * a tap opens activeCls with the item attached.
   */
  private Notification buildNotification(int index, final MediaItem item, Class<? extends Activity> activeCls)
  {
    NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

    Intent intent = new Intent(this, activeCls);
    // Only a StartActivity target gets a new-task flag and the player extras, with playerType 1
    // for a SongDetailItem and 0 for any other item.
    if (activeCls.getName().equals(StartActivity.class.getName()))
    {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("com.pelmezo.ktvdaren.musicplayer", 0);
      if (item instanceof SongDetailItem)
      {
        intent.putExtra("playerType", 1);
      }
      else
      {
        intent.putExtra("playerType", 0);

      }
    }
    else if (activeCls.getName().equals(PlaySongAty.class.getName()))
    {
    }

    intent.putExtra("item", item);
    Log.d("AppTag",
            "MusicService::createNotification() userId = " + item.getSongId());
    // The request code comes from the uptime clock, so each notification gets a distinct
    // PendingIntent rather than updating the extras of an earlier one.
    PendingIntent appIntent = PendingIntent
            .getActivity(this, (int) SystemClock.uptimeMillis(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
    builder.setSmallIcon(R.drawable.ic_launcher);

    ImageSource small = item.getCover();
    RemoteViews rv = new RemoteViews(getPackageName(), R.layout.notification_manager);
    // The cover is fetched at 150 by 150; without a cover, or when the fetch gives no bitmap, the
    // bundled default picture is shown instead.
    Bitmap bitmap = small == null ? null : NetworkManager.getInstance().getBitmap(small.toString(), 150, 150);
    if (bitmap != null)
      rv.setImageViewBitmap(R.id.notification_picture, bitmap);
    else
      rv.setImageViewBitmap(
              R.id.notification_picture,
              BitmapUtils.decodeSampledBitmap(this, R.drawable.default_cd,
                      150, 150));
    String musicName = item.getArtist();
    String singerNickname = item.getName();
    Log.d("AppTag", "MusicService::createNotification() songName = "
            + musicName + ", publisherUserNickname = " + singerNickname);
    // 去掉歌名中的前缀（"-" 在第 3 位，若 "_" 在第 11 位则截到 "_"）和 ".mp3" 后缀
    int prefixEnd = (musicName == null ? -1 : musicName.indexOf('-'));
    // Worked example: for "abc-defghij_song.mp3", '-' is at 3 and '_' at 11, so the prefix ends at
    // 11, ".mp3" starts at 16, and the shown name is substring(12, 16) = "song". If '-' is not at
    // index 3, only the suffix is cut.
    if (prefixEnd == 3)
    {
      if (musicName.indexOf('_') == 11)
      {
        prefixEnd = musicName.indexOf('_');
      }
    }
    else
    {
      prefixEnd = -1;
    }
    int suffixStart = (musicName == null ? -1
            : musicName.indexOf(".mp3"));
    // When there is no ".mp3", the name runs to its end; a null name becomes an empty string.
    if (suffixStart == -1)
    {
      musicName = musicName == null ? "" : musicName.substring(prefixEnd + 1);
    }
    else
    {
      musicName = musicName == null ? "" : musicName.substring(prefixEnd + 1,
              suffixStart);
    }

    // Ongoing and not auto-cancelled, so the notification stays after a tap and is removed only by
    // cancelNotification or onDestroy.
    builder.setAutoCancel(false);
    builder.setOngoing(true);
    rv.setTextViewText(R.id.notification_songname, musicName);
    rv.setTextViewText(R.id.notification_singername, singerNickname == null ? "" : singerNickname);

    builder.setContent(rv);

    builder.setContentIntent(appIntent);
    return builder.getNotification();
  }

  @Override
  public void onDestroy()
  {
    // Release order is player, call receiver, phone listener, then notification; each registration
    // is undone so the service does not keep receiving callbacks after it is gone.
    super.onDestroy();
    if (this.player != null)
    {
      this.player.removeListener(this);
      this.player.release();
    }
    if (this.outgoingCallReceiver != null)
    {
      unregisterReceiver(this.outgoingCallReceiver);
      this.outgoingCallReceiver = null;
    }
    if (this.phoneStateMonitor != null)
    {
      this.telephonyManager.listen(this.phoneStateMonitor,
              PhoneStateListener.LISTEN_NONE);
      this.phoneStateMonitor = null;
    }
    ensureNotificationManager();
    notificationManager.cancel(NOTIFICATION_ID);
    Log.d("MusicService", "MusicService:onDestroy");
  }

  @Override
  public void onRebind(final Intent intent)
  {
    Log.d("MusicService", "onRebind");
    Log.d("ThunderStoneMusicPlayer", "MusicService::onRebind");
    cancelNotification();
    super.onRebind(intent);
  }

  @Override
  public boolean onUnbind(final Intent intent)
  {
    Log.d("MusicService", "onUnbind");
    Log.d("ThunderStoneMusicPlayer", "MusicService::onUnbind()");

    // The notification is posted only while the player is actually running, so a paused or stopped
    // song leaves no notification behind.
    if (this.player != null && !this.player.isStoppedOrPaused())
    {
      // A play command can start the player before any play model was set; the index is then -1.
      int index = (playModel == null) ? -1 : playModel.getPageNo();
      // A position outside the playlist, including -1 for a missing model, posts nothing.
      if (index >= 0 && index < playlist.size())
      {
        final MediaItem item = playlist
                .get(index);

        // 根据仍在运行的页面决定通知跳转的目标
        if (!MainActivity.isRunning)
        {
          // The tap target depends on which screen is still alive: StartActivity when MainActivity
          // is gone, otherwise PlaySongAty for plain items or MyFavoratePlaySongActivity for
          // SongDetailItem. When the matching screen is already running, no notification is
          // posted.
          postNotification(StartActivity.class);
        }
        else
        {
          if ((!PlaySongAty.isRunning)
                  && !(item instanceof SongDetailItem))
          {
            postNotification(PlaySongAty.class);
            Log.d("AppTag",
                    "Don't post Notification next since PlaySongAty exist");
          }
          else if (!MyFavoratePlaySongActivity.isRunning && item instanceof SongDetailItem)
          {
            postNotification(MyFavoratePlaySongActivity.class);
          }
        }
      }
    }

    return super.onUnbind(intent);
  }

  public boolean isPlayerActive()
  {
    // The check uses the player that AppCleanup holds, not this service's own field.
    Mp3StreamPlayer mp = AppCleanup.getPlayer();
    return mp != null && !mp.isStoppedOrPaused();
  }

  @Override
  public void onBuffering(final int percent)
  {
    Log.d("MusicService", "onBuffering");
    // Broadcasts the buffering percentage under the percent key.
    final Intent i = newActionIntent("com.pelmezo.ktvdaren.musicplayer.status.buffer_percent");
    i.putExtra("percent", percent);
    sendBroadcast(i);
  }

  @Override
  public void onBufferProgress(final int totalLength, final int receivedLength)
  {
    Log.d("MusicService", "refreshPlayProress");
    // The player's total length and received length are sent as duration and curPos on the
    // play_progress action.
    final Intent i = newActionIntent("com.pelmezo.ktvdaren.musicplayer.status.play_progress");
    i.putExtra("duration", totalLength);
    i.putExtra("curPos", receivedLength);
    Log.d("MusicService", "duration  = " + totalLength + ", curPos = "
            + receivedLength);
    sendBroadcast(i);
  }

  @Override
  public void onPlayProgress(final int totalLength, final int receivedLength)
  {
    Log.d("MusicService", "refreshLoadProress");
    // Total and received lengths are sent under their own names on the download_progress action.
    final Intent i = newActionIntent("com.pelmezo.ktvdaren.musicplayer.status.download_progress");
    i.putExtra("totalLength", totalLength);
    i.putExtra("receivedLength", receivedLength);
    sendBroadcast(i);
  }

  public void resumePlayback(final boolean mute)
  {
    if (this.player == null)
    {
      return;
    }

    // Applies the mute setting before resuming the download; without a player, nothing happens.
    this.player.setMuted(mute);
    this.player.resumeDownload();
  }

  public void stopPlayer()
  {
    if (this.player != null)
    {
      this.player.release();
    }
  }

  @Override
  public void onResult(final int result)
  {
    Log.d("MusicService", "onDead");
    // Forwards the player's result code to listeners on the dead status action.
    final Intent i = newActionIntent("com.pelmezo.ktvdaren.musicplayer.status.dead");
    i.putExtra("result", result);
    sendBroadcast(i);
  }

  @Override
  public void onPlayStart()
  {
    Log.d("MusicService", "onCancelled");
    // A start from the player is broadcast on the cancel status action.
    sendBroadcast(newActionIntent("com.pelmezo.ktvdaren.musicplayer.status.cancel"));
  }

  @Override
  public void onPlayStop()
  {
    Log.d("MusicService", "onPlayCompleted");
    final Intent i = newActionIntent("com.pelmezo.ktvdaren.musicplayer.status.complete");
    boolean isNull = false;
    // On completion, the play model decides what comes next; with no model or no current item, the
    // broadcast carries code 1 and nothing new is played.
    MediaItem item = (playModel == null) ? null : playModel.getCurrentItem();
    Log.d("MusicService",
            playModel + ", item == null ? " + (item == null));
    // play next
    if (item != null)
    {
      int musicId = 0;
      String publicId = "";
      int aid = 0;
      int duration = 0;
      i.putExtra("code", 0);
      i.putExtra("position", playModel.getPageNo());

      musicId = item.getSongId();
      String name = item.getName();
      musicId = item.getTrackNo();
      Log.d("MusicService", "songId  = " + musicId + ", singerName = "
              + name);
      publicId = item.getArtist();
      String nickname = item.getCoverUrl();
      publicId = item.getCoverName();
      aid = (int) item.getTimestamp();
      duration = (int) item.getLength();
      // The audio source is dereferenced without a null check, so a current item must carry one.
      String musicUrl = item.getAudioSource().toString();
      Log.d("MusicService", "musicPath = " + musicUrl);

      // Like startPlay, a player already on this track is reused and only resumed; otherwise a new
      // one is built and gets this service as its listener.
      if (this.player == null || !this.player.isSameTrack(musicUrl, publicId, musicId))
      {
        Log.d("MusicService", "new MediaPlayer");
        this.player = AppCleanup.startPlayback(this, nickname, publicId, musicId, aid, duration,
                null);
        this.player.addListener(this);
        isNull = true;
      }

      if (!isNull && playModel instanceof CurrentItem)// 单曲循环
      {
        Log.d("MusicService", "单曲循环1");
        Log.d("MusicService", "单曲循环2");
      }

      // The notification is skipped while either play screen is open. Inside this branch
      // PlaySongAty is known not to be running, so a plain item targets PlaySongAty and a
      // SongDetailItem targets MyFavoratePlaySongActivity.
      if (!PlaySongAty.isRunning && !MyFavoratePlaySongActivity.isRunning)
      {
        if (!MainActivity.isRunning)
        {
          Log.d("AppTag", "post Notification next");
          postNotification(StartActivity.class);
        }
        else
        {
          if ((!PlaySongAty.isRunning)
                  && !(item instanceof SongDetailItem))
          {
            postNotification(PlaySongAty.class);
            Log.d("AppTag",
                    "Don't post Notification next since PlaySongAty exist");
          }
          else if (!MyFavoratePlaySongActivity.isRunning && item instanceof SongDetailItem)
          {
            postNotification(MyFavoratePlaySongActivity.class);
          }
        }
      }

      // Resumes the reused or newly built player, so the next song plays without a further
      // command.
      this.player.resume();

      i.putExtra("item", item);
    }
    else
    {
      i.putExtra("code", 1);
    }
    sendBroadcast(i);
  }

  @Override
  public void onStateChanged(final int newState)
  {
    Log.d("MusicService", "onPlayStatusChange");
    final Intent i = newActionIntent("com.pelmezo.ktvdaren.musicplayer.status.status_changed");
    i.putExtra("status", newState);

    sendBroadcast(i);
  }

  public void seekTo(final int pos)
  {
    if (this.player != null)
    {
      this.player.seekTo(pos);
    }
  }

  public int getCurrentIndex()
  {
    // Returns -1 when no play model has been set, which callers can treat as no current song.
    return (playModel == null) ? -1 : playModel.getPageNo();
  }

  private Intent newActionIntent(String status)
  {
    return new Intent(status);
  }

  public List<MediaItem> getPlaylist()
  {
    // Returns the live list itself, so callers that edit it change what next, previous and the
    // notification refer to.
    return playlist;
  }

  public void fetchOpusList(int publicId, int startIdx, int pageSize)
  {
    // Builds the query as plain key=value pairs; for example publicId 7, startIdx 0 and pageSize
    // 20 give "Userid=7&IsCurUser=1&RecordStart=0&RecordCount=20". The result is handed to an
    // OpusListCallback holding startIdx.
    StringBuilder paramStrBuilder = new StringBuilder();
    paramStrBuilder.append("Userid=").append(publicId);

    int searchType = 1;
    paramStrBuilder.append("&IsCurUser=").append(searchType);
    paramStrBuilder.append("&RecordStart=").append(startIdx);
    paramStrBuilder.append("&RecordCount=").append(pageSize);
    String paramStr = paramStrBuilder.toString();
    Log.d("MusicService", "fetchOpusList paramStr = " + paramStr);
    Log.d("AppTag", "fetchOpusList paramStr = " + paramStr);
    new ServiceRequest("UserService.aspx",
            "searchusersongslist", paramStr, new Object[0])
            .execute(new OpusListCallback(this, startIdx));
  }

  public void setPlayModel(ItemList model)
  {
    // A null model is rejected at once, so code that reads playModel after a set never sees null
    // from here.
    if (model == null)
    {
      throw new NullPointerException("Invalid play model");
    }
    this.playModel = model;
  }

  public void setCurrentIndex(int curIdx)
  {
    // Indices from 0 up to and including the playlist size are applied, and anything else is
    // ignored silently; an index in that range needs a play model already set.
    if (curIdx <= this.playlist.size() && curIdx >= 0)
      playModel.setPageNo(curIdx);
  }

  public void fetchChorusRequests(int publicId, int startPage, int pageSize,
                                  int sType)
  {
    Log.d("MusicService", "fetchChorusRequests");
    // The request is built by ApiRequests and dispatched with this class's name; the callback
    // keeps startPage for the reply.
    new ChorusRequestCallback(this, ApiRequests.getMyChorus(publicId, startPage, pageSize, sType), startPage)
            .dispatch(this.getClass().getName());
  }

  public void loadPlaylistFromGlobal()
  {
    // The playlist is emptied first, so the positions of any existing play model refer to the new
    // contents.
    playlist.clear();
    List<SongDetail> songs = MusicCache.getInstance().getPlayList();
    // Null entries in the cache are skipped, but totalNum reports the cache's full size; for
    // example 3 entries with one null give 2 items and totalNum 3.
    if (songs != null)
    {
      int size = songs.size();
      for (int i = 0; i < size; i++)
      {
        SongDetail s = songs.get(i);
        if (s != null)
        {
          playlist.add(new SongDetailItem(s));
        }
      }

      broadcastPlaylist(0, size, 1);
    }
    else
    {
      // With no cached list, loading moves to a background thread and the playlist stays empty
      // until that loader fills it.
      Thread t = new Thread(new PlaylistLoader(this));
      t.start();
    }
  }

  final void broadcastPlaylist(int resultCode, int totalCount, int pageNo)
  {
    // Reports the load result: code, total count and page number on the get_playlist data action.
    Intent i = newActionIntent("com.pelmezo.ktvdaren.musicplayer.data.get_playlist");
    i.putExtra("code", resultCode);
    i.putExtra("totalNum", totalCount);
    i.putExtra("curPage", pageNo);
    sendBroadcast(i);
  }

  public MediaItem parseItemFromIntent(final Intent intent)
  {
    SongRecord.Builder builder = new SongRecord.Builder();

    int userId = intent.getIntExtra("userId", 0);
    // A missing or zero userId means the intent describes no song, and null is returned before any
    // other extra is read.
    if (userId == 0)
    {
      return null;
    }

    String nickname = intent.getStringExtra("nickname");
    int songId = intent.getIntExtra("songId", 0);
    String songName = intent.getStringExtra("title");

    // The nickname is trimmed; a missing one stays null.
    nickname = nickname != null ? nickname.trim() : nickname;

    Serializable attachment = intent.getSerializableExtra("headPath");
    // The Serializable extras are cast to ImageSource, so a value of another type throws
    // ClassCastException, while a missing one gives null.
    ImageSource headPath = (attachment != null ? (ImageSource) attachment : null);

    int flowerCount = intent.getIntExtra("flowerCount", 0);
    int listenerCount = intent.getIntExtra("listenedCount", 0);
    int songFileLen = intent.getIntExtra("songFileLen", 0);

    attachment = intent.getSerializableExtra("songPath");

    ImageSource songPath = attachment != null ? (ImageSource) attachment : null;
    int songDuration = intent.getIntExtra("songDuration", 0);
    boolean isChorus = intent.getBooleanExtra("isChorus", false);
    int chorusUserId = intent.getIntExtra("chorusUserId", 0);
    String chorusUserNickName = intent.getStringExtra("chorusUserNickName");

    attachment = intent.getSerializableExtra("chorusUserHeadPath");
    ImageSource chorusUserHeadPath = attachment != null ? (ImageSource) attachment : null;
    boolean isChorusRequest = intent.getBooleanExtra("isChorusRequest", false);
    String chorusRequestSig = intent.getStringExtra("chorusRequestSig");
    String chorusRequestLyricPath = intent.getStringExtra("chorusRequestLyricPath");
    int chorusRequestLyricFormat = intent.getIntExtra("chorusRequestLyricFormat", -1);
    String uploadSource = intent.getStringExtra("uploadSource");

    // Each extra goes into the builder setter shown: userId to setId, headPath to setCreator,
    // nickname to setTitle, songId to setCount, title to setCoverUrl, songPath to setSinger, and
    // so on. The lyric format falls back to -1 when it is absent.
    builder.setId(userId).setCreator(headPath).setTitle(nickname)
            .setCount(songId).setCoverUrl(songName).setSinger(songPath)
            .setCreateTime(songFileLen).setPlayCount(flowerCount)
            .setDuration(listenerCount)
            .setRecordTime(songDuration)// 录音的时长
            .setFree(isChorus).setStatus(chorusUserId)// 是否合唱、合唱用户
            .setRemark(chorusUserNickName)// 合唱的用户昵称
            .setOwner(chorusUserHeadPath)// 合唱的用户头像
            .setChecked(isChorusRequest).setExtraA(chorusRequestSig).setExtraB(chorusRequestLyricPath).setSeq(chorusRequestLyricFormat).setNickname(uploadSource);
    return builder.build();
  }

  private static final int[] modeOrder =
  {
    0, 1
  };

}
