/*
 * Callbacks about download tasks: a task changed or was deleted, a task was selected, or a full
 * refresh is needed.
 */
package com.pelmezo.ktvdarenlib.model.song;

import com.pelmezo.ktvdarenlib.model.DownloadTask;

public interface SongListener {
    boolean onItemChanged(DownloadTask task, boolean deleted);
    boolean onItemSelected(DownloadTask task);
    void onRefresh();
}
