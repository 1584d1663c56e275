/*
 * Shows one row of an area list: an optional letter header above the area's name, both taken from
 * an AreaInfo passed to bind. The constructor reads four required child ids from XML attributes,
 * onFinishInflate looks those children up once inflation is done, and bind then fills them, so
 * bind works only after inflation.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.AreaInfo;

public class AreaItemView extends LinearLayout {
    private String logTag = "FriendItemViewLOG";
    private int areaId;

    private int letterId;
    private int letterTextId;
    private int selectedId;
    private int nameLinearId;

    private TextView letterText;
    private TextView nameText;

    private LinearLayout letterLayout;
    private LinearLayout nameLinear;
    private AreaInfo areaEntity;

    /**
     * No attributes are read here, so every child id stays zero.
     */
    public AreaItemView(Context context) {
        super(context);
    }

    public AreaItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attribute indices 0 to 3 give the letter layout, letter text, name text and name
        // container ids; each must be non-zero or the constructor throws.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AreaItemView, 0, 0);

        this.letterId = a.getResourceId(0, 0);
        if (this.letterId == 0) {
            throw new IllegalArgumentException("The mAreaLetterId attribute is required and must refer " +
                    "to a valid child.");
        }

        this.letterTextId = a.getResourceId(1, 0);
        if (this.letterTextId == 0) {
            throw new IllegalArgumentException("The mAreaLetterTextId attribute is required and must refer " +
                    "to a valid child.");
        }

        this.selectedId = a.getResourceId(2, 0);
        if (this.selectedId == 0) {
            throw new IllegalArgumentException("The mFriendSelectedId attribute is required and must refer " +
                    "to a valid child.");
        }

        this.nameLinearId = a.getResourceId(3, 0);
        if (this.nameLinearId == 0) {
            throw new IllegalArgumentException("The mAreaNameLinearId attribute is required and must refer " +
                    "to a valid child.");
        }

        a.recycle();

        ensureContext();
    }

    public LinearLayout getmAreaNameLinear() {
        return nameLinear;
    }

    public AreaInfo getmAreaEntity() {
        return areaEntity;
    }

    public void setmAreaEntity(AreaInfo areaEntity) {
        this.areaEntity = areaEntity;
    }

    private void ensureContext() {
        getContext();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each child is resolved once here, and a missing view throws, so the inflated layout must
        // contain all four ids.
        letterLayout = (LinearLayout) findViewById(this.letterId);
        if (letterLayout == null || !(letterLayout instanceof LinearLayout)) {
            throw new IllegalArgumentException("the mAreaLetter attr must refer to an existing LinearLayout");
        }

        letterText = (TextView) findViewById(this.letterTextId);
        if (letterText == null || !(letterText instanceof TextView)) {
            throw new IllegalArgumentException("the mAreaLetterText attr must refer to an existing TextView");
        }

        nameText = (TextView) findViewById(this.selectedId);
        if (nameText == null || !(nameText instanceof TextView)) {
            throw new IllegalArgumentException("the mAreaNameText attr must refer to an existing ImageView");
        }

        nameLinear = (LinearLayout) findViewById(this.nameLinearId);
        if (nameLinear == null || !(nameLinear instanceof LinearLayout)) {
            throw new IllegalArgumentException("the mAreaNameLinear attr must refer to an existing ImageView");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    public void bind(AreaInfo areaEntity, boolean isLetterVisiable) {
        // A null entity leaves the row showing whatever it was last bound to.
        if (areaEntity == null)
            return;

        this.areaEntity = areaEntity;

        areaId = this.areaEntity.getAreaId();
        // The tag holds the area id boxed as an Integer, so the row can be matched to its area
        // through getTag().
        setTag(areaId);

        // GONE rather than INVISIBLE, so a row without the header takes no space for it.
        if (isLetterVisiable) {
            letterLayout.setVisibility(VISIBLE);
        } else {
            letterLayout.setVisibility(GONE);
        }
        // Concatenating with an empty string turns the value into text; a null value would show as
        // "null".
        letterText.setText("" + this.areaEntity.getFirstLetter());

        // The short name is shown when present. When it is null or empty, the full name is shown
        // instead.
        if (this.areaEntity.getShortName() != null && !this.areaEntity.getShortName().equals(""))
            nameText.setText("" + this.areaEntity.getShortName());
        else
            nameText.setText("" + this.areaEntity.getName());
    }
}
