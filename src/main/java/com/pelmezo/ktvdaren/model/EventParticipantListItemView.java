/*
 * Row view for one participant. onFinishInflate looks up the photo, name and signature and
 * attaches EventParticipantListClickListener. bindItem stores the card that the listener reads,
 * then fills the row from it.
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
 * One row of the event participant list: photo, name and signature. A tap opens the participant's
 * space.
 */
public class EventParticipantListItemView extends LinearLayout {

    /**
     * Null for an unbound or empty row.
     */
    UserCard user;

    private BaseImageView photoImage;
    private TextView nameText;
    private TextView signatureText;

    public EventParticipantListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        photoImage = (BaseImageView) findViewById(R.id.event_participant_list_photo);
        nameText = (TextView) findViewById(R.id.event_participant_list_name);
        signatureText = (TextView) findViewById(R.id.event_participant_list_signature);
        setOnClickListener(new EventParticipantListClickListener(this));
    }

    /** displayMode is the ranking the list is sorted by, which the order of the rows shows. */
    public void bindItem(UserCard card, int displayMode) {
        // displayMode is not read by this method.
        this.user = card;
        if (card == null) {
            // The row is hidden but keeps its height, and the previous texts and photo stay set
            // underneath.
            setVisibility(View.INVISIBLE);
            return;
        }
        setVisibility(View.VISIBLE);
        nameText.setText(card.getNickName());
        signatureText.setText(card.getSignature());
        photoImage.loadImage(card.getPhoto());
    }
}
