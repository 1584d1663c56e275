/*
 * A row for one room shows its name and an 80 by 80 cover with a default image, and keeps the room
 * for later use through getEntity.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.live.LiveHomeEntity;

/**
 * One recently visited room: cover and room name.
 */
public class RecentAccessItemView extends LinearLayout {

    private BaseImageView coverImage;
    private TextView nameText;
    private LiveHomeEntity entity;

    public RecentAccessItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        coverImage = (BaseImageView) findViewById(R.id.img_recent_room_cover);
        nameText = (TextView) findViewById(R.id.tv_recent_room_name);
    }

    public void setItem(LiveHomeEntity room) {
        // The room is stored before the null check, so setItem(null) makes getEntity return null.
        entity = room;
        if (room == null) {
            return;
        }
        nameText.setText(room.getRoomname());
        coverImage.loadUrlWithSize(room.getRoompic(), R.drawable.personalinfo_defaultheadimage_style2, 80, 80);
    }

    public LiveHomeEntity getEntity() {
        return entity;
    }
}
