/*
 * A friend list row with an avatar, nickname, signature, an optional letter header and a selection
 * circle; its six children are named by required XML attributes. The two-argument constructor
 * reads and checks the six ids, and onFinishInflate resolves them. bind fills the children from a
 * ChatUser, tags the view with the user's key and loads the avatar. loadHead uses the avatar's
 * full URL, falls back to a per-user photo path built from the file name, and leaves the URI null
 * when there is no user or no avatar.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ChatUser;

import java.net.URLEncoder;

public class MyFriendItemView extends LinearLayout {
    private String logTag = "FriendItemViewLOG";

    private RoundCornerImageView friendImage;
    private TextView nameView;
    private TextView signatureView;
    private LinearLayout letterLayout;
    private TextView letterText;
    private ImageView selectedIcon;

    private ChatUser friendEntity;
    private String friendId;

    private int friendImageId;
    private int friendNameId;
    private int friendSignatureId;
    private int friendLetterId;
    private int friendLetterTextId;
    private int friendSelectedId;

    public MyFriendItemView(Context context) {
        super(context);
    }

    public MyFriendItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Ids are read by position 0 to 5: image, name, signature, letter layout, letter text,
        // selected icon. Each defaults to 0, which is treated as missing.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.MyFriendItemView, 0, 0);

        friendImageId = a.getResourceId(0, 0);
        if (friendImageId == 0) {
            throw new IllegalArgumentException("The mFriendImageId attribute is required and must refer "
                    + "to a valid child.");
        }

        friendNameId = a.getResourceId(1, 0);
        if (friendNameId == 0) {
            throw new IllegalArgumentException("The mFriendNameId attribute is required and must refer "
                    + "to a valid child.");
        }

        friendSignatureId = a.getResourceId(2, 0);
        if (friendSignatureId == 0) {
            throw new IllegalArgumentException("The mFriendSigntureId attribute is required and must refer "
                    + "to a valid child.");
        }

        friendLetterId = a.getResourceId(3, 0);
        if (friendLetterId == 0) {
            throw new IllegalArgumentException("The mFriendLetterId attribute is required and must refer "
                    + "to a valid child.");
        }

        friendLetterTextId = a.getResourceId(4, 0);
        if (friendLetterTextId == 0) {
            throw new IllegalArgumentException("The mFriendLetterTextId attribute is required and must refer "
                    + "to a valid child.");
        }

        friendSelectedId = a.getResourceId(5, 0);
        if (friendSelectedId == 0) {
            throw new IllegalArgumentException("The mFriendSelectedId attribute is required and must refer "
                    + "to a valid child.");
        }

        a.recycle();
    }

    public ImageView getmFriendImage() {
        return friendImage;
    }

    public ImageView getmFriendSelected() {
        return selectedIcon;
    }

    public void setmFriendSelected(ImageView selected) {
        this.selectedIcon = selected;
    }

    public ChatUser getmFriendEntity() {
        return friendEntity;
    }

    public void setmFriendEntity(ChatUser friendEntity) {
        this.friendEntity = friendEntity;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The image child must be a RoundCornerImageView because loadHead calls
        // loadUrlWithResource on it.
        friendImage= (RoundCornerImageView) findViewById(friendImageId);
        if (friendImage == null || !(friendImage instanceof RoundCornerImageView)) {
            throw new IllegalArgumentException("the mFriendImage attr must refer to an existing RoundCornerImageView");
        }

        nameView = (TextView) findViewById(friendNameId);
        if (nameView == null || !(nameView instanceof TextView)) {
            throw new IllegalArgumentException("the mFriendName attr must refer to an existing TextView");
        }

        signatureView = (TextView) findViewById(friendSignatureId);
        if (signatureView == null || !(signatureView instanceof TextView)) {
            throw new IllegalArgumentException("the mFriendSignture attr must refer to an existing TextView");
        }

        letterLayout = (LinearLayout) findViewById(friendLetterId);
        if (letterLayout == null || !(letterLayout instanceof LinearLayout)) {
            throw new IllegalArgumentException("the mFriendLetter attr must refer to an existing LinearLayout");
        }

        letterText = (TextView) findViewById(friendLetterTextId);
        if (letterText == null || !(letterText instanceof TextView)) {
            throw new IllegalArgumentException("the mFriendLetterText attr must refer to an existing TextView");
        }

        selectedIcon = (ImageView) findViewById(friendSelectedId);
        if (selectedIcon == null || !(selectedIcon instanceof ImageView)) {
            throw new IllegalArgumentException("the mFriendSelected attr must refer to an existing ImageView");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * A null friend leaves the row unchanged. The user's key is kept in friendId and set as the
     * tag, so the row can be matched to its user through getTag. showLetter only toggles the
     * header's visibility; its text is rewritten on every bind.
     */
    public void bind(ChatUser friend, boolean showLetter, boolean isSelected) {
        if (friend == null) {
            return;
        }

        this.friendEntity = friend;

        friendId = friendEntity.getKey();
        this.setTag(friendId);

        loadHead();

        if (showLetter) {
            letterLayout.setVisibility(View.VISIBLE);
        } else {
            letterLayout.setVisibility(View.GONE);
        }

        // The selection state is drawn by swapping between two checkbox-circle drawables, not
        // through a checked view state.
        if (isSelected) {
            selectedIcon.setImageResource(R.drawable.checkbox_circle_selected_v1);
        } else {
            selectedIcon.setImageResource(R.drawable.checkbox_circle_unselected_v1);
        }

        // Concatenating with "" turns each value into text, including a non-string letter.
        letterText.setText("" + friendEntity.getLetter());

        nameView.setText("" + friendEntity.getNickname());

        signatureView.setText("" + friendEntity.getSignature());
    }

    /**
     * Example: an avatar with an empty full URL and file name "a b.jpg" gives a per-user path
     * ending in "/photo/a+b.jpg", because the one-argument URLEncoder.encode uses form encoding,
     * where a space becomes '+'. The default head image resource is passed in every case.
     */
    public void loadHead() {
        String coverUri = null;
        if (friendEntity != null) {
            ImageSource avatar = friendEntity.getAvatar();
            if (avatar != null) {
                coverUri = avatar.getFullUrl();
                if (TextUtils.isEmpty(coverUri)) {
                    coverUri = "http://www.singalong.example/userdata/" + friendEntity.getUserId() +
                        "/photo/" + URLEncoder.encode(avatar.getFileName());
                }
            }
        }
        friendImage.loadUrlWithResource(coverUri, R.drawable.personalinfo_defaultheadimage_style2);
    }
}
