/*
 * Shows up to three badges side by side. Each slot is made of a container layout, an under image,
 * an under circle image, a ScaleImageView picture, a front image and a name. The constructor reads
 * eighteen required child ids from styled attributes, and onFinishInflate turns them into parallel
 * per-slot view arrays plus one image listener per slot. bindBadges copies a three-item window of
 * a shared badge list into badgeEntities and updates the slot views. draw then lays a translucent
 * white rectangle over each bound slot whose badge reports isInAll() as false.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.BadgeInfo;
import com.pelmezo.ktvdarenlib.util.Logger2;

import java.net.URLEncoder;
import java.util.ArrayList;

public class BadgesItemView extends LinearLayout {

    private String logTag = "BadgesItemViewLOG";

    /**
     * Per-slot resource ids filled in the constructor; index i in every id array, view array and
     * badgeEntities refers to the same slot.
     */
    private int badgesLinearIds[] = new int[3];
    private int badgesUnderImageIds[] = new int[3];
    private int badgesUnderCircleImageIds[] = new int[3];
    private int badgesImageIds[] = new int[3];
    private int badgesFrontIds[] = new int[3];
    private int badgesNameIds[] = new int[3];


    private LinearLayout badgeLinears[] = new LinearLayout[3];
    private ImageView badgeUnderImages[] = new ImageView[3];
    private ImageView badgeUnderCircleImages[] = new ImageView[3];
    ScaleImageView[] badgeImages = new ScaleImageView[3];
    private ImageView badgeFronts[] = new ImageView[3];
    private TextView badgeNames[] = new TextView[3];
    private int badgeItemId;

    /**
     * Badges bound to the three slots; a null entry marks an empty slot, which draw skips.
     */
    private BadgeInfo[] badgeEntities = new BadgeInfo[3];

    /**
     * White at alpha 155 of 255, set in the two-argument constructor and used to dim slots in
     * draw.
     */
    private Paint badgePaint = new Paint();

    /**
     * One listener per slot, created in onFinishInflate and reused for every picture load in that
     * slot.
     */
    private com.android.volley.toolbox.ImageLoader.ImageListener[] badgeImageListeners = new com.android.volley.toolbox.ImageLoader.ImageListener[3];


    /**
     * Reads no attributes and leaves the paint at its defaults, so a view built this way has no
     * slot ids for onFinishInflate to resolve.
     */
    public BadgesItemView(Context context) {
        super(context);
    }

    public BadgesItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Clears the skip-draw flag, so the framework calls draw on this layout even without a
        // background; the slot dimming in draw depends on it.
        setWillNotDraw(false);
        badgePaint.setColor(Color.WHITE);
        badgePaint.setAlpha(155);

        // Values are read by position, and these indexes must match the attribute order in the
        // BadgesItemView styleable. A missing attribute returns 0 and is rejected, so every one of
        // the eighteen ids is required.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BadgesItemView, 0, 0);

        badgesLinearIds[0] = a.getResourceId(0, 0);
        if (0 == badgesLinearIds[0])
            throw new IllegalArgumentException("The mBadgesLinear[0] attribute is required and must refer to a valid child.");
        badgesLinearIds[1] = a.getResourceId(1, 0);
        if (0 == badgesLinearIds[1])
            throw new IllegalArgumentException("The mBadgesLinear[1] attribute is required and must refer to a valid child.");
        badgesLinearIds[2] = a.getResourceId(2, 0);
        if (0 == badgesLinearIds[2])
            throw new IllegalArgumentException("The mBadgesLinear[2] attribute is required and must refer to a valid child.");

        badgesUnderImageIds[0] = a.getResourceId(3, 0);
        if (0 == badgesUnderImageIds[0])
            throw new IllegalArgumentException("The mBadgesUnderImageId[0] attribute is required and must refer to a valid child.");
        badgesUnderImageIds[1] = a.getResourceId(4, 0);
        if (0 == badgesUnderImageIds[1])
            throw new IllegalArgumentException("The mBadgesUnderImageId[1] attribute is required and must refer to a valid child.");
        badgesUnderImageIds[2] = a.getResourceId(5, 0);
        if (0 == badgesUnderImageIds[2])
            throw new IllegalArgumentException("The mBadgesUnderImageId[2] attribute is required and must refer to a valid child.");

        // The circle image ids are read from attribute indexes 15–17, after the name ids at 12–14,
        // even though they are assigned here.
        badgesUnderCircleImageIds[0] = a.getResourceId(15, 0);
        if (0 == badgesUnderCircleImageIds[0])
            throw new IllegalArgumentException("The mBadgesUnderCircleImageId[0] attribute is required and must refer to a valid child.");
        badgesUnderCircleImageIds[1] = a.getResourceId(16, 0);
        if (0 == badgesUnderCircleImageIds[1])
            throw new IllegalArgumentException("The mBadgesUnderCircleImageId[1] attribute is required and must refer to a valid child.");
        badgesUnderCircleImageIds[2] = a.getResourceId(17, 0);
        if (0 == badgesUnderCircleImageIds[2])
            throw new IllegalArgumentException("The mBadgesUnderCircleImageId[2] attribute is required and must refer to a valid child.");

        badgesImageIds[0] = a.getResourceId(6, 0);
        if (0 == badgesImageIds[0])
            throw new IllegalArgumentException("The mBadgesImageId[0] attribute is required and must refer to a valid child.");
        badgesImageIds[1] = a.getResourceId(7, 0);
        if (0 == badgesImageIds[1])
            throw new IllegalArgumentException("The mBadgesImageId[1] attribute is required and must refer to a valid child.");
        badgesImageIds[2] = a.getResourceId(8, 0);
        if (0 == badgesImageIds[2])
            throw new IllegalArgumentException("The mBadgesImageId[2] attribute is required and must refer to a valid child.");

        badgesFrontIds[0] = a.getResourceId(9, 0);
        if (0 == badgesFrontIds[0])
            throw new IllegalArgumentException("The mBadgesFrontId[0] attribute is required and must refer to a valid child.");
        badgesFrontIds[1] = a.getResourceId(10, 0);
        if (0 == badgesFrontIds[1])
            throw new IllegalArgumentException("The mBadgesFrontId[1] attribute is required and must refer to a valid child.");
        badgesFrontIds[2] = a.getResourceId(11, 0);
        if (0 == badgesFrontIds[2])
            throw new IllegalArgumentException("The mBadgesFrontId[2] attribute is required and must refer to a valid child.");

        badgesNameIds[0] = a.getResourceId(12, 0);
        if (0 == badgesNameIds[0])
            throw new IllegalArgumentException("The mBadgesNameId[0] attribute is required and must refer to a valid child.");
        badgesNameIds[1] = a.getResourceId(13, 0);
        if (0 == badgesNameIds[1])
            throw new IllegalArgumentException("The mBadgesNameId[1] attribute is required and must refer to a valid child.");
        badgesNameIds[2] = a.getResourceId(14, 0);
        if (0 == badgesNameIds[2])
            throw new IllegalArgumentException("The mBadgesNameId[2] attribute is required and must refer to a valid child.");

        a.recycle();
    }

    public int[] getBadgesLinearId() {
        return badgesLinearIds;
    }

    public int[] getBadgesUnderImageId() {
        return badgesUnderImageIds;
    }

    public int[] getBadgesFrontId() {
        return badgesFrontIds;
    }

    public int[] getBadgesImageId() {
        return badgesImageIds;
    }

    public int[] getBadgesNameId() {
        return badgesNameIds;
    }


    /**
     * An out-of-range index returns null instead of throwing.
     */
    public LinearLayout getBadgesLinear(int index) {
        if (index >= 0 && index < 3)
            return badgeLinears[index];
        return null;
    }

    /**
     * Replaces the whole array; draw indexes it by slot, so it needs an entry for every slot that
     * has a bound badge.
     */
    public void setBadgesLinear(LinearLayout[] badgesLinear) {
        this.badgeLinears = badgesLinear;
    }

    public ImageView[] getBadgesImage() {
        return badgeImages;
    }

    public TextView[] getBadgesName() {
        return badgeNames;
    }

    public int getBadgeItemId() {
        return badgeItemId;
    }

    public void setBadgeItemId(int badgeItemIndex) {
        this.badgeItemId = badgeItemIndex;
    }

    public BadgeInfo[] getBadgeEntity() {
        return badgeEntities;
    }

    // the index is counted from the end of the entity array
    public BadgeInfo getBadgeEntityAt(int index) {
        // For example, index 0 returns badgeEntities[2] and index 2 returns badgeEntities[0]; any
        // index outside 0–2 gives null.
        if (index >= 0 && index < 3)
            return badgeEntities[2 - index];
        return null;
    }

    @Override
    protected void onFinishInflate() {
        // Runs after the children are inflated, so each stored id can be resolved. A missing child
        // gives null and an IllegalArgumentException, and a child of another class fails first at
        // the cast with ClassCastException.
        super.onFinishInflate();

        for (int i = 0; i < 3; i++) {
            badgeLinears[i] = (LinearLayout) findViewById(badgesLinearIds[i]);
            if (null == badgeLinears[i] || !(badgeLinears[i] instanceof LinearLayout))
                throw new IllegalArgumentException("the mBadgesLinear[i] attr must refer to an existing ScaleImageView");

            badgeUnderImages[i] = (ImageView) findViewById(badgesUnderImageIds[i]);
            if (null == badgeUnderImages[i] || !(badgeUnderImages[i] instanceof ImageView))
                throw new IllegalArgumentException("the mBadgesUnderImage[i] attr must refer to an existing TextView");

            badgeUnderCircleImages[i] = (ImageView) findViewById(badgesUnderCircleImageIds[i]);
            if (null == badgeUnderCircleImages[i] || !(badgeUnderCircleImages[i] instanceof ImageView))
                throw new IllegalArgumentException("the mBadgesUnderCircleImage[i] attr must refer to an existing TextView");

            badgeImages[i] = (ScaleImageView) findViewById(badgesImageIds[i]);
            if (null == badgeImages[i] || !(badgeImages[i] instanceof ScaleImageView))
                throw new IllegalArgumentException("the mBadgesImage[i] attr must refer to an existing TextView");

            badgeFronts[i] = (ImageView) findViewById(badgesFrontIds[i]);
            if (null == badgeFronts[i] || !(badgeFronts[i] instanceof ImageView))
                throw new IllegalArgumentException("the mBadgesFront[i] attr must refer to an existing TextView");

            badgeNames[i] = (TextView) findViewById(badgesNameIds[i]);
            if (null == badgeNames[i] || !(badgeNames[i] instanceof TextView))
                throw new IllegalArgumentException("the mBadgesName[i] attr must refer to an existing TextView");

            // Listener tied to this view and slot i; setBagesItemBitmap hands it to the slot's
            // ScaleImageView, so each slot's load uses its own listener.
            badgeImageListeners[i] = new BadgeImageLoadListener(this, i);
        }
    }


    @Override
    public void draw(Canvas canvas) {
        // The dimming is painted after super.draw, so it lies over the children rather than
        // beneath them.
        super.draw(canvas);

        int w = getWidth();
        int h = getHeight();

        for (int i = 0; i < 3; i++) {
            if (null != badgeEntities[i]) {
                if (!badgeEntities[i].isInAll()) {
                    // The container's left, top, right and bottom are relative to this view, so
                    // the rectangle covers exactly that slot.
                    canvas.drawRect(badgeLinears[i].getLeft(), badgeLinears[i].getTop(), badgeLinears[i].getRight(), badgeLinears[i].getBottom(), badgePaint);
                }

            }

        }

    }

    /**
     * Slot i shows badgesList[itemPosition * 3 + i]. For a list of 7 badges and itemPosition 2,
     * slot 0 gets index 6, while slots 1 and 2 (indexes 7 and 8) are cleared and hidden. A null
     * list, a negative position, or a position whose first index is past the list returns at once.
     * In that case the view keeps its previous binding and tag.
     */
    public void bindBadges(ArrayList<BadgeInfo> badgesList, int itemPosition, int sysBadgeFlag) {
        if (null == badgesList || itemPosition < 0 || itemPosition * 3 >= badgesList.size())
            return;
        for (int i = 0; i < 3; i++) {
            int badgeIndex = itemPosition * 3 + i;
            if (badgeIndex < badgesList.size()) {
                badgeEntities[i] = badgesList.get(badgeIndex);
                // A null list element stores null, so draw skips the slot, but the slot's views
                // stay as an earlier bind set them.
                if (null != badgeEntities[i]) {
                    Logger2.log(logTag, "成员：mBadgeIndex = " + badgeIndex + "  name = " + badgeEntities[i].getBadgeName() + "    url = " + badgeEntities[i].getBadgePhotoUrl());
                    badgeNames[i].setText(null != badgeEntities[i].getBadgeName() ? badgeEntities[i].getBadgeName() : "");
                    badgeNames[i].setVisibility(VISIBLE);
                    badgeImages[i].setVisibility(VISIBLE);
                    badgeUnderImages[i].setVisibility(View.VISIBLE);
                    badgeUnderCircleImages[i].setVisibility(VISIBLE);

                    // Must come after the entity is stored, because setBagesItemBitmap reads
                    // badgeEntities[i].
                    setBagesItemBitmap(i);

                    if (sysBadgeFlag == 1 || !badgeEntities[i].isInAll()) {}
                    badgeFronts[i].setVisibility(VISIBLE);
                }
            } else {
                // Clearing the entity stops draw from dimming a slot that has no badge.
                badgeEntities[i] = null;
                badgeImages[i].setVisibility(INVISIBLE);
                badgeNames[i].setVisibility(INVISIBLE);
                badgeUnderImages[i].setVisibility(View.INVISIBLE);
                badgeFronts[i].setVisibility(INVISIBLE);
                badgeNames[i].setVisibility(INVISIBLE);
                badgeUnderCircleImages[i].setVisibility(INVISIBLE);
            }
        }

        // The tag holds the row position, so callers can map the view back to its three-badge
        // window.
        badgeItemId = itemPosition;
        setTag(badgeItemId);
    }




    public void setBagesItemBitmap(int index) {
        // Does nothing when the slot is empty or its badge has no photo name. Otherwise it builds
        // the picture address and loads it through the slot's own listener.
        if (null != badgeEntities[index] && !TextUtils.isEmpty(badgeEntities[index].getBadgePhotoUrl())) {
            // The photo name is URL-encoded before being appended to the fixed badge image base
            // path. The one-argument URLEncoder.encode uses the platform default charset.
            String photoUrl = "http://www.karaoke-app.example/sysres/BadgeImg/" + URLEncoder.encode(badgeEntities[index].getBadgePhotoUrl());
            badgeImages[index].loadUrlWithTarget(photoUrl, badgeImageListeners[index]);
        }
    }


}
