/*
 * Handles the reply to the accompaniment lookup started by FetchAccompanyTask. onParse turns the
 * raw bytes into an AccompanyMusicEntity. onResponse then closes the activity's refresh dialog and
 * acts on that entity: a found entry becomes an AccompanyTrack that is either recorded at once or
 * passed to the click handler's accompaniment action. No entry opens ChanggeActivityGroup with the
 * song title as a preset search. A timeout only closes the dialog and shows the network timeout
 * message.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.AccompanyItemClickHandler;
import com.pelmezo.ktvdarenlib.XMLHandler.AccompanyMusicEntity;
import com.pelmezo.ktvdarenlib.XMLHandler.XmlParser;
import com.pelmezo.ktvdarenlib.model.AccompanyTrack;
import com.pelmezo.ktvdarenlib.util.AbstractTask;

class AccompanyMusicCallback extends AbstractTask {
    final FetchAccompanyTask task;

    /**
     * Set only by onParse; if it is still null when onResponse runs, the search screen opens
     * instead of recording.
     */
    private AccompanyMusicEntity music;

    AccompanyMusicCallback(FetchAccompanyTask task) {
        super();
        this.task = task;
    }

    @Override
    public void onResponse(byte data[]) {
        if (task.activity.refreshDialog != null) {
            task.activity.refreshDialog.dismiss();
            task.activity.refreshDialog = null;
        }
        AccompanyItemClickHandler clickHandler = new AccompanyItemClickHandler(task.activity, 0);
        if (music != null) {
            AccompanyTrack track = new AccompanyTrack(music);
            if (clickHandler.canStartRecording(track)) {
                clickHandler.startRecording(track);
                return;
            }
            clickHandler.handleAccompanyAction(track, true);
            return;
        } else {
            Intent intent = new Intent(task.activity, ChanggeActivityGroup.class);
            intent.putExtra("target", 0);
            intent.putExtra("targetStr", "\u70B9\u6B4C");
            intent.putExtra("preSearchText", task.activity.songTitle);
            task.activity.startActivity(intent);
            return;
        }
    }

    @Override
    public void onTimeout() {
        if (task.activity.refreshDialog != null) {
            task.activity.refreshDialog.dismiss();
            task.activity.refreshDialog = null;
        }
        task.activity.showToast(task.activity.getString(R.string.network_timeout));
    }

    @Override
    public void onParse(byte data[]) {
        music = XmlParser.parseXml(AccompanyMusicEntity.class, data);
    }
}
