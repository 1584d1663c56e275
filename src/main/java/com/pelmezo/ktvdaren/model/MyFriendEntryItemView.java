/*
 * A list row for a friend-section entry, built from five children whose ids come from required XML
 * attributes. The two-argument constructor reads and validates all five ids, and onFinishInflate
 * resolves and type-checks the children. setItem fills them from a BaseNotice: the icon
 * background, an optional letter header, and a name. The one-argument constructor sets none of the
 * ids.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.BaseNotice;

public class MyFriendEntryItemView extends LinearLayout {
    private String logTag = "MyFriendEntryItemViewLOG";

    private LinearLayout entryLayout;
    private ImageView entryIcon;
    private TextView entryName;
    private LinearLayout letterLayout;
    private TextView letterText;

    private BaseNotice friendEntryEntity;

    private int entryLayoutId;
    private int entryIconId;
    private int entryNameId;
    private int entryLetterId;
    private int entryLetterTextId;

    public MyFriendEntryItemView(Context context) {
        super(context);
    }

    public MyFriendEntryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The five ids are read by position 0 to 4: entry layout, icon, name, letter header
        // layout, letter text. A missing attribute yields the default 0 and an
        // IllegalArgumentException.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.MyFriendEntryItemView, 0, 0);

        entryLayoutId = a.getResourceId(0, 0);
        if (entryLayoutId == 0) {
            throw new IllegalArgumentException("The mEntryLayoutId attribute is required and must refer "
                    + "to a valid child.");
        }

        entryIconId = a.getResourceId(1, 0);
        if (entryIconId == 0) {
            throw new IllegalArgumentException("The mEntryIconId attribute is required and must refer "
                    + "to a valid child.");
        }

        entryNameId = a.getResourceId(2, 0);
        if (entryNameId == 0) {
            throw new IllegalArgumentException("The mEntryNameId attribute is required and must refer "
                    + "to a valid child.");
        }

        entryLetterId = a.getResourceId(3, 0);
        if (entryLetterId == 0) {
            throw new IllegalArgumentException("The mEntryLetterId attribute is required and must refer "
                    + "to a valid child.");
        }

        entryLetterTextId = a.getResourceId(4, 0);
        if (entryLetterTextId == 0) {
            throw new IllegalArgumentException("The mEntryLetterTextId attribute is required and must refer "
                    + "to a valid child.");
        }

        a.recycle();
    }

    public ImageView getEntryIcon() {
        return entryIcon;
    }

    /**
     * setEntryIcon and setEntryLayout only replace the fields; they do not change which views are
     * in the hierarchy.
     */
    public void setEntryIcon(ImageView entryIcon) {
        this.entryIcon = entryIcon;
    }

    public BaseNotice getFriendEntryEntity() {
        return friendEntryEntity;
    }

    public void setFriendEntryEntity(BaseNotice friendEntryEntity) {
        this.friendEntryEntity = friendEntryEntity;
    }

    public LinearLayout getEntryLayout() {
        return entryLayout;
    }

    public void setEntryLayout(LinearLayout entryLayout) {
        this.entryLayout = entryLayout;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Every failed lookup throws, so a layout missing any of the five children fails during
        // inflation rather than on the first setItem.
        entryLayout = (LinearLayout) findViewById(entryLayoutId);
        if (entryLayout == null || !(entryLayout instanceof LinearLayout)) {
            throw new IllegalArgumentException("the mEntryLayout attr must refer to an existing LinearLayout");
        }

        entryIcon = (ImageView) findViewById(entryIconId);
        if (entryIcon == null || !(entryIcon instanceof ImageView)) {
            throw new IllegalArgumentException("the mEntryIcon attr must refer to an existing ImageView");
        }

        entryName = (TextView) findViewById(entryNameId);
        if (entryName == null || !(entryName instanceof TextView)) {
            throw new IllegalArgumentException("the mEntryName attr must refer to an existing TextView");
        }

        letterLayout = (LinearLayout) findViewById(entryLetterId);
        if (letterLayout == null || !(letterLayout instanceof LinearLayout)) {
            throw new IllegalArgumentException("the mEntryLetter attr must refer to an existing LinearLayout");
        }

        letterText = (TextView) findViewById(entryLetterTextId);
        if (letterText == null || !(letterText instanceof TextView)) {
            throw new IllegalArgumentException("the mEntryLetterText attr must refer to an existing TextView");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * A null notice is ignored, and the previous contents and entity stay in place.
     */
    public void setItem(BaseNotice notice) {
        if (notice == null) {
            return;
        }

        this.friendEntryEntity = notice;

        entryIcon.setBackgroundResource(friendEntryEntity.getIconResId());
        // The header is shown whenever the notice reports a letter. A null or empty letter keeps
        // whatever text the header last held, which matters when rows are reused.
        if (friendEntryEntity.hasLetter()) {
            letterLayout.setVisibility(View.VISIBLE);
            if (friendEntryEntity.getLetter() != null && !friendEntryEntity.getLetter().equals("")) {
                letterText.setText(friendEntryEntity.getLetter());
            }
        } else {
            letterLayout.setVisibility(View.GONE);
        }

        // A null name is shown as an empty string.
        entryName.setText((friendEntryEntity.getName() == null) ? "" : friendEntryEntity.getName());
    }
}
