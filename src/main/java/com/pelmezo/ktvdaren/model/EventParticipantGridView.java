/*
 * Cell view for one participant. onFinishInflate finds the photo and name views and attaches
 * EventParticipantGridClickListener. setUser stores the card where that listener can read it, then
 * fills the cell.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.UserCard;

/**
 * One cell of the event participant grid: photo and name. A tap opens the participant's space.
 */
public class EventParticipantGridView extends LinearLayout {

    /**
     * Package-visible so the click listener can read the current card; null for an empty cell.
     */
    UserCard user;

    private BaseImageView photoImage;
    private TextView nameText;

    public EventParticipantGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        photoImage = (BaseImageView) findViewById(R.id.event_participant_grid_photo);
        nameText = (TextView) findViewById(R.id.event_participant_grid_name);
        setOnClickListener(new EventParticipantGridClickListener(this));
    }

    /** A null user leaves the cell empty but keeps its place in the row. */
    public void setUser(UserCard user) {
        this.user = user;
        if (user == null) {
            // INVISIBLE rather than GONE keeps the grid columns aligned, and the old name and
            // photo are not cleared.
            setVisibility(View.INVISIBLE);
            return;
        }
        setVisibility(View.VISIBLE);
        nameText.setText(user.getNickName());
        photoImage.loadImage(user.getPhoto());
    }
}
