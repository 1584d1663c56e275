/*
 * List row for one local accompaniment song, showing its title and whether a lyric file is linked.
 * The row keeps the SongInfo it was last bound to. setItem must run after onFinishInflate, which
 * finds the child views.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.recording.scan.SongInfo;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

public class LocalAccompanyItemView extends LinearLayout {

    private SongInfo item;

    private TextView titleText;
    private ImageView lyricIcon;
    private View recordButton;

    public LocalAccompanyItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleText = (TextView) findViewById(R.id.local_accompany_item_song_title);
        lyricIcon = (ImageView) findViewById(R.id.local_accompany_item_img_lyric_mapped);
        recordButton = findViewById(R.id.local_accompany_item_bttn_record);
    }

    public void setItem(SongInfo item) {
        // Kept as the row's current item.
        this.item = item;
        titleText.setText(item.getTitle());
        // The icon is INVISIBLE, keeping its space, when MiscUtils.isEmptyString reports the lyric
        // path empty; otherwise it is visible.
        lyricIcon.setVisibility(MiscUtils
                .isEmptyString(item.getLyricPath(), false) ? View.INVISIBLE
                : View.VISIBLE);
    }
}
