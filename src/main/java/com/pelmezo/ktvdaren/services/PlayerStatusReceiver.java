/*
 * Base receiver for music player broadcasts: createFilter returns a new IntentFilter listing ten
 * actions, covering buffering, cancel, completion, death, download and play progress, status
 * changes, playlist data, and previous/next controls. Subclasses implement onReceive and register
 * with the filter.
 */
package com.pelmezo.ktvdaren.services;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

public abstract class PlayerStatusReceiver extends BroadcastReceiver
{

  /**
   * A fresh filter is built on each call, so callers may add further actions without affecting
   * others.
   */
  protected IntentFilter createFilter()
  {
    IntentFilter filter;
    filter = new IntentFilter();
    filter.addAction("com.pelmezo.ktvdaren.musicplayer.status.buffer_percent");
    filter.addAction("com.pelmezo.ktvdaren.musicplayer.status.cancel");
    filter.addAction("com.pelmezo.ktvdaren.musicplayer.status.complete");
    filter.addAction("com.pelmezo.ktvdaren.musicplayer.status.dead");
    filter.addAction("com.pelmezo.ktvdaren.musicplayer.status.download_progress");
    filter.addAction("com.pelmezo.ktvdaren.musicplayer.data.get_playlist");
    filter.addAction("com.pelmezo.ktvdaren.musicplayer.status.play_progress");
    filter.addAction("com.pelmezo.ktvdaren.musicplayer.status.status_changed");
    filter.addAction("com.pelmezo.ktvdaren.musicplayer.action.control.previous");
    filter.addAction("com.pelmezo.ktvdaren.musicplayer.action.control.next");
    return filter;
  }
}
