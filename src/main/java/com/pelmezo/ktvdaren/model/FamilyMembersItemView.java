/*
 * Shows one family member in a list row and routes taps on it. onFinishInflate finds the child
 * views and gives the photo and the action button one shared FamilyMembersClickListener, so it
 * must run before bind. bind stores the member and its position, fills the texts, shows or hides
 * the button, and starts the photo load with a FamilyMembersImageCallback built on this row.
 * onHeadImageLoaded fills the texts again from the stored member.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.family.FamilyAlbumAty;
import com.pelmezo.ktvdarenlib.model.message.UserSummary;

/**
 * One family member row: photo, name and city, with the button that opens the member's
 * actions for the family's chiefs. The row is tagged with its position, so the list can find it.
 */
public class FamilyMembersItemView extends LinearLayout {

    /** Position of the bound member in the list. */
    int member;
    /**
     * Package-visible, unlike the other child views, and set only in onFinishInflate.
     */
    RoundCornerImageView headImage;

    private TextView nameText;
    private TextView cityText;
    private View expandButton;
    private UserSummary memberEntity;

    public FamilyMembersItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headImage = (RoundCornerImageView) findViewById(R.id.familymembers_image);
        nameText = (TextView) findViewById(R.id.familymembers_item_name);
        cityText = (TextView) findViewById(R.id.familymembers_item_city);
        expandButton = findViewById(R.id.familymembers_item_expand);
        // Built once with this row, so both taps go to the same handler.
        FamilyMembersClickListener listener = new FamilyMembersClickListener(this);
        headImage.setOnClickListener(listener);
        expandButton.setOnClickListener(listener);
    }

    /**
     * The action button shows only when the viewer may manage members (creator or secondary
     * chief view). userLevel is the viewer's own role.
     */
    public void bind(UserSummary entity, int position, boolean isCreatorView, boolean isSecondaryView,
            FamilyAlbumAty.MemberRole userLevel) {
        member = position;
        memberEntity = entity;
        // The int position is stored as the view's tag (boxed as an Integer).
        setTag(position);
        nameText.setText(entity.getDisplayName());
        cityText.setText(entity.getCity());
        // Either flag shows the button; GONE also removes its space from the row.
        expandButton.setVisibility(isCreatorView || isSecondaryView ? View.VISIBLE : View.GONE);

        // A recycled row drops the request of the member it showed before; the load resolves the
        // member's user (the group's list has only ids), as the group chat's member rows do.
        headImage.setImageResource(R.drawable.personalinfo_defaultheadimage_style2);
        // A new callback is made on every bind, always for this row.
        headImage.loadEntityWithTarget(entity, new FamilyMembersImageCallback(this));
    }

    public UserSummary getMsgGroupMemberEntity() {
        return memberEntity;
    }

    /** The photo request is over, with or without a bitmap: the member's name and city are known by then. */
    void onHeadImageLoaded() {
        // Reads the member stored by the latest bind, so bind must have run before this is called.
        nameText.setText(memberEntity.getDisplayName());
        cityText.setText(memberEntity.getCity());
    }
}
