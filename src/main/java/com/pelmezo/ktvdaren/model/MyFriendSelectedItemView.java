/*
 * One row of the selected-friends gallery, holding five avatar slots whose child ids come from
 * required XML attributes. The constructor reads the five ids, and onFinishInflate resolves them
 * into photoImages. bind fills the slots from the adapter starting at a given index, hiding slots
 * past the selected count. Each filled slot loads its avatar through setUserHeadPic, and the row's
 * tag is set to its start index.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.MyFriendsSearchActivity;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ChatUser;

import java.net.URLEncoder;

public class MyFriendSelectedItemView extends LinearLayout {
    private String logTag = "MsgFriendSelectedItemViewLOG";

    private RoundedScaleImageView[] photoImages = new RoundedScaleImageView[5];;
    private ChatUser[] photoEntities = new ChatUser[5];

    private int albumItemId;
    private int[] photoIds = new int[5];

    public MyFriendSelectedItemView(Context context) {
        super(context);
    }

    public MyFriendSelectedItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyFriendSelectedItemView, 0, 0);

        // Ids are read by position 0 to 4, one per slot; each is treated as missing when it is the
        // default 0.
        photoIds[0] = a.getResourceId(0, 0);
        if (photoIds[0] == 0) {
            throw new IllegalArgumentException("The mPhotoId[0] attribute is required and must refer "
                    + "to a valid child.");
        }

        photoIds[1] = a.getResourceId(1, 0);
        if (photoIds[1] == 0) {
            throw new IllegalArgumentException("The mPhotoId[1] attribute is required and must refer "
                    + "to a valid child.");
        }

        photoIds[2] = a.getResourceId(2, 0);
        if (photoIds[2] == 0) {
            throw new IllegalArgumentException("The mPhotoId[2] attribute is required and must refer "
                    + "to a valid child.");
        }

        photoIds[3] = a.getResourceId(3, 0);
        if (photoIds[3] == 0) {
            throw new IllegalArgumentException("The mPhotoId[3] attribute is required and must refer "
                    + "to a valid child.");
        }

        photoIds[4] = a.getResourceId(4, 0);
        if (photoIds[4] == 0) {
            throw new IllegalArgumentException("The mPhotoId[4] attribute is required and must refer "
                    + "to a valid child.");
        }

        a.recycle();
    }

    /**
     * The array getters return the internal arrays themselves, not copies, so a caller's writes
     * change this row's state.
     */
    public int[] getmPhotoId() {
        return photoIds;
    }

    public ScaleImageView[] getmPhotoImage() {
        return photoImages;
    }

    /**
     * An out-of-range index returns null instead of throwing.
     */
    public ScaleImageView getPhotoImageAt(int index) {
        if (index < 0 || index >= photoImages.length) {
            return null;
        }

        return photoImages[index];
    }

    public int getmPhotoalbumItemId() {
        return albumItemId;
    }

    public ChatUser[] getmPhotoEntity() {
        return photoEntities;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // All five slots must resolve, or inflation fails with an exception.
        for (int i = 0; i < 5; i++) {
            photoImages[i] = (RoundedScaleImageView) findViewById(photoIds[i]);
            if (photoImages[i] == null || !(photoImages[i] instanceof ScaleImageView)) {
                throw new IllegalArgumentException("the mPhotoImage[i] attr must refer to an existing ScaleImageView");
            }
        }
    }

    /**
     * FriendPhoto 每行显示 5 个
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is width / 4.0 truncated to an int; for example, a width of 402 px gives 100
        // px.
        int width = getMeasuredWidth();
        //每行放5个item, 设置高为宽的1/4
        setMeasuredDimension(width, (int)(width / 4.0));

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * start must lie within 0..getLastIndex(); otherwise the row is left untouched. Example: with
     * 7 selected friends and start 5, slots 0 and 1 show items 5 and 6, and slots 2 to 4 are
     * cleared and set INVISIBLE, so they keep their space.
     */
    public void bind(MyFriendsSearchActivity.SelectedFriendsAdapter dataAdapter, int start) {
        if (dataAdapter == null || start < 0 || start > dataAdapter.getLastIndex()) {
            return;
        }

        for (int i = 0; i < 5; i++) {
            if (start + i < dataAdapter.getSelectedCount()) {
                photoEntities[i] = (ChatUser)dataAdapter.getItem(start + i);
                photoImages[i].setVisibility(View.VISIBLE);
                setUserHeadPic(i);
            } else {
                photoEntities[i] = null;
                photoImages[i].setVisibility(View.INVISIBLE);
            }
        }

        this.setTag(start);
    }

    /**
     * Chooses the URL the same way as the friend list row: the full URL, else a per-user path with
     * the form-encoded file name, else null for an empty slot or a missing avatar. The default
     * head image resource is passed in every case.
     */
    public void setUserHeadPic(int index) {
        String coverUri = null;
        if (photoEntities[index] != null) {
            ImageSource avatar = photoEntities[index].getAvatar();
            if (avatar != null) {
                coverUri = avatar.getFullUrl();
                if (TextUtils.isEmpty(coverUri)) {
                    coverUri = "http://www.singalong.example/userdata/" + photoEntities[index].getUserId() +
                        "/photo/" + URLEncoder.encode(avatar.getFileName());
                }
            }
        }
        photoImages[index].loadUrlWithResource(coverUri, R.drawable.personalinfo_defaultheadimage_style2);
    }
}
