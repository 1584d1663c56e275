/*
 * Handles one request for a page of an artist's songs. onParse turns the bytes into songs and a
 * total, and onResponse acts on what it stored. Both onResponse and onTimeout update the
 * activity's adapter, footer and loading indicator, clear its pendingRequest and then run the
 * optional onFinish callback. The activity's nextPage decides between replacing and appending, and
 * spareCount, set from page 1's total, lets a later empty page tell the end of the list from a
 * failure.
 */
package com.pelmezo.ktvdaren.box;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.XMLHandler.AccompanimentXmlHandler;
import com.pelmezo.ktvdarenlib.model.AccompanyTrack;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.List;

/**
 * One page of an artist's songs (XML of accompaniments): page 1 replaces the list, later pages
 * are appended; an empty page ends the list once the total the server gave is shown.
 */
class ArtistSongCallback2 extends AbstractTask {
    final ThunderBoxArtistSongActivity activity;
    final Runnable onFinish;

    /**
     * Stays null when parsing throws or the XML holds no accompaniments.
     */
    List<AccompanyTrack> songs;
    /** -1 while nothing could be parsed */
    int total = -1;

    ArtistSongCallback2(ThunderBoxArtistSongActivity activity, Runnable onFinish) {
        this.activity = activity;
        this.onFinish = onFinish;
    }

    @Override
    public void onParse(byte[] data) {
        // A parse failure is only logged, which leaves total at -1 so onResponse reports a network
        // error.
        try {
            AccompanimentXmlHandler handler = new XmlParser<AccompanimentXmlHandler>()
                    .parse(new AccompanimentXmlHandler(), data);
            songs = handler.getAccompaniments();
            total = handler.getTotal();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(byte[] data) {
        // Cleared on every outcome, as onTimeout also does, so the activity no longer holds this
        // request.
        activity.pendingRequest = null;
        if (activity.loadingProgress != null && activity.loadingProgress.isLoadingEnabled()) {
            activity.loadingProgress.hideLoading();
        }
        if (total < 0) {
            ToastUtils.showShort(activity, activity.getString(R.string.network_error));
            // On page 1 only the toast shows; a failed later page also marks the footer as failed.
            if (activity.nextPage > 1) {
                activity.footerView.showFailed();
            }
        } else if (songs != null && songs.size() > 0) {
            // Page 1 stores the server total, e.g. 57, in spareCount, which later empty pages
            // compare with the adapter's row count.
            if (activity.nextPage == 1) {
                activity.spareCount = total;
                activity.adapter.setSongs(songs);
            } else {
                activity.adapter.addSongs(songs);
            }
            activity.adapter.notifyDataSetChanged();
            activity.footerView.hideAll();
        } else if (activity.adapter.getCount() >= activity.spareCount) {
            activity.footerView.showNoMore();
        } else {
            activity.footerView.showFailed();
        }
        if (onFinish != null) {
            onFinish.run();
        }
    }

    @Override
    public void onTimeout() {
        activity.pendingRequest = null;
        if (activity.loadingProgress != null && activity.loadingProgress.isLoadingEnabled()) {
            activity.loadingProgress.postShowLoading("", 0);
        }
        if (activity.nextPage > 1) {
            activity.footerView.showFailed();
        }
        ToastUtils.showShort(activity, activity.getString(R.string.network_timeout));
        // onFinish runs on the timeout path too, so a pull-to-refresh is closed whichever way the
        // request ends.
        if (onFinish != null) {
            onFinish.run();
        }
    }
}
