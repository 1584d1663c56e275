/*
 * Builds one family list entry as a custom ViewGroup: an emblem on the left, a name and a
 * member-count text in a row to its right, and four member avatars beneath them. The constructors
 * that take attributes read the seven child ids, and onFinishInflate looks those children up and
 * attaches one shared click listener. onMeasure derives a gap and every child size from the width
 * alone, and onLayout and onDraw reuse that gap, so a measure pass has to come first. setItem
 * fills the children from a FamilyProfile, and clicks start the family page or a member's space
 * page.
 */
package com.pelmezo.ktvdaren.model.family;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.KongjianActivity;
import com.pelmezo.ktvdaren.activities.family.FamilyActivityGroup;
import com.pelmezo.ktvdaren.model.BaseImageView;
import com.pelmezo.ktvdaren.model.RoundedScaleImageView;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.family.FamilyGroupItem;
import com.pelmezo.ktvdarenlib.model.family.FamilyProfile;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;

import java.util.ArrayList;
import java.util.Locale;

public class FamilyItemView2 extends ViewGroup
{
    /**
     * Set only by the two attribute constructors; the click handler needs it to start activities.
     */
    private Context context;

    private RoundedScaleImageView emblemView;

    private TextView nameView;

    private TextView memberNumView;

    /**
     * Slots 0 to 3 match member list positions 0 to 3 in setItem and in the four avatar click
     * cases.
     */
    private BaseImageView[] memberImages = new BaseImageView[4];

    private FamilyProfile family;

    /**
     * The id fields hold resource ids read in parseAttributes and resolved to child views in
     * onFinishInflate.
     */
    private int emblemId;

    private int nameId;

    private int memberNumId;

    /**
     * Filled from styleable indexes 7 to 10, in order.
     */
    private int[] memberImageIds = new int[] { 0, 0, 0, 0 };

    /**
     * The members of the last family passed to setItem; the click handler reads it by position.
     */
    private ArrayList<FamilyGroupItem> members;

    /**
     * Computed in onMeasure as the width divided by 69, then read by onLayout and onDraw.
     */
    private int gap;

    // Linear Layout Dividing Line Paint
    Paint dividerPaint = new Paint();

    /**
     * This constructor parses no attributes and leaves context null, so every child id stays 0 and
     * clicks have no context to start activities with.
     */
    public FamilyItemView2(Context pContext)
    {

        super(pContext);
    }

    public FamilyItemView2(Context pContext, AttributeSet pAttrs)
    {
        super(pContext, pAttrs);
        this.context = pContext;
        parseAttributes(pContext, pAttrs);
    }

    public FamilyItemView2(Context pContext, AttributeSet pAttrs, int pDefStyle)
    {
        super(pContext, pAttrs, pDefStyle);
        this.context = pContext;
        parseAttributes(pContext, pAttrs);
    }

    private void parseAttributes(Context c, AttributeSet attrs)
    {
        // Attributes are read by raw index 4 to 10 of the FamilyItemView styleable, so these
        // numbers depend on the order of entries in that styleable.
        TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.FamilyItemView, 0, 0);
        emblemId = a.getResourceId(4, 0);
        // A result of 0 means the attribute is absent, and each required id throws at once, before
        // any later index is read.
        if (emblemId == 0)
        {
            throw new IllegalArgumentException(
                    "The img_familyEmblem_id attribute is required and must refer to a valid child.");
        }
        nameId = a.getResourceId(5, 0);
        if (nameId == 0)
        {
            throw new IllegalArgumentException("The tv_familyName_id attribute is required and must refer to a valid child.");
        }

        memberNumId = a.getResourceId(6, 0);
        if (memberNumId == 0)
        {
            throw new IllegalArgumentException(
                    "The tv_familyMemberNum_id attribute is required and must refer to a valid child.");
        }
        memberImageIds[0] = a.getResourceId(7, 0);
        if (memberImageIds[0] == 0)
        {
            throw new IllegalArgumentException(
                    "The img_family_mem_ids[0] attribute is required and must refer to a valid child.");
        }
        memberImageIds[1] = a.getResourceId(8, 0);
        if (memberImageIds[1] == 0)
        {
            throw new IllegalArgumentException(
                    "The img_family_mem_ids[1] attribute is required and must refer to a valid child.");
        }
        memberImageIds[2] = a.getResourceId(9, 0);
        if (memberImageIds[2] == 0)
        {
            throw new IllegalArgumentException(
                    "The img_family_mem_ids[2] attribute is required and must refer to a valid child.");
        }
        memberImageIds[3] = a.getResourceId(10, 0);
        if (memberImageIds[3] == 0)
        {
            throw new IllegalArgumentException(
                    "The img_family_mem_ids[3] attribute is required and must refer to a valid child.");
        }
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Only the width size is used; the height spec is ignored and the height is derived from
        // the width.
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        // measure gap
        gap = (int) Math.floor(wSize / 69);

        // measure emblem
        int emblemImageSize = wSize / 3;
        // The emblem is a third of the full width (690 gives 230), and its height is that times
        // getRadio(), so a ratio of 1.0 gives a 230 by 230 emblem.
        int emblemImageWidthMeasureSpec = MeasureSpec.makeMeasureSpec(emblemImageSize, MeasureSpec.EXACTLY);
        int emblemImageHeight = (int) (emblemView.getRadio() * emblemImageSize);
        int emblemImageHeightMeasureSpec = MeasureSpec.makeMeasureSpec(emblemImageHeight, MeasureSpec.EXACTLY);
        emblemView.measure(emblemImageWidthMeasureSpec, emblemImageHeightMeasureSpec);

        // measure member images
        int memberImageSize = (wSize - getPaddingLeft() - getPaddingRight() - emblemImageSize - 3 * gap) / 4;
        // The width left after padding, the emblem and three gaps is split into four squares: (690
        // - 230 - 30) / 4 = 107 with no padding.
        int memberImageMeasureSpec = MeasureSpec.makeMeasureSpec(memberImageSize, MeasureSpec.EXACTLY);
        for (int index = 0; index < memberImages.length; index++)
        {
            memberImages[index].measure(memberImageMeasureSpec, memberImageMeasureSpec);
        }

        // measure name view
        int nameViewHeight = gap * 2 + emblemImageHeight - memberImageSize - gap;
        // The text row height is the gap plus the emblem height minus one avatar: 10 + 230 - 107 =
        // 133.
        int nameViewHeightMeasureSpec = MeasureSpec.makeMeasureSpec(nameViewHeight, MeasureSpec.EXACTLY);
        // The name spans three avatar widths, 321 in the example.
        int nameViewWidth = memberImageSize * 3;
        int nameViewMeasureSpec = MeasureSpec.makeMeasureSpec(nameViewWidth, MeasureSpec.EXACTLY);

        nameView.measure(nameViewMeasureSpec, nameViewHeightMeasureSpec);

        // measure member number view
        int memberNumWidth = memberImageSize + gap;
        // The count box is one avatar plus one gap wide (117) and as tall as the name box.
        int memberNumMeasureSpec = MeasureSpec.makeMeasureSpec(memberNumWidth, MeasureSpec.EXACTLY);

        memberNumView.measure(memberNumMeasureSpec, nameViewHeightMeasureSpec);

        // A gap above and below the emblem: 250 in the example; vertical padding is not added.
        int desiredHeight = gap * 2 + emblemImageHeight;
        setMeasuredDimension(wSize, desiredHeight);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Positions come from measured sizes and the gap, not from the l, t, r, b arguments.
        int left = gap + getPaddingLeft();
        int top = getPaddingTop();
        int right = getMeasuredWidth() - gap - getPaddingRight();
        int bottom = getMeasuredHeight();

        // With no padding the emblem spans 10 to 240 vertically, matching its measured 230 height.
        emblemView.layout(left, gap + top, left + emblemView.getMeasuredWidth(), bottom - gap);

        // layout Member Images
        int height = memberImages[0].getMeasuredHeight();
        // Avatars start one gap right of the emblem (x = 250) and touch edge to edge. Each spans
        // from bottom - height to bottom - gap, one gap shorter than measured: 143 to 240, so 97
        // tall and 107 wide.
        int memberLeft = left + emblemView.getMeasuredWidth() + gap;
        int memberRight = memberLeft + height;
        int index = 0;
        // The loop places the first three avatars (at 250, 357 and 464) and leaves index at 3 for
        // the last one.
        for (; index < memberImages.length - 1; index++)
        {
            memberImages[index].layout(memberLeft, bottom - height, memberRight, bottom - gap);
            memberLeft += height;
            memberRight = memberLeft + height;
        }
        // memberRight is not moved by this shift, so the last avatar ends up half a gap narrower than
        // the others.
        memberLeft += gap / 2;
        // In the example the fourth avatar spans 576 to 678.
        memberImages[index].layout(memberLeft, bottom - height, memberRight, bottom - gap);

        // layout name view
        int nameLeft = left + emblemView.getMeasuredWidth() + gap;
        // The name shares the avatars' left edge and sits at the top padding with no gap: 250 to
        // 571, 133 tall.
        int nameRight = nameLeft + nameView.getMeasuredWidth();
        int nameBottom = top + nameView.getMeasuredHeight();
        nameView.layout(nameLeft, top, nameRight, nameBottom);

        // The count box starts where the name ends: 571 to 688.
        int countLeft = nameRight;
        int countRight = countLeft + memberNumView.getMeasuredWidth();
        int countBottom = top + memberNumView.getMeasuredHeight();
        memberNumView.layout(countLeft, top, countRight, countBottom);

    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // Each of the seven lookups throws IllegalArgumentException when the id is not found; a
        // view of the wrong class fails at the cast with ClassCastException before the check runs.
        emblemView = (RoundedScaleImageView) findViewById(emblemId);
        // verify the child view exists
        if (emblemView == null || !(emblemView instanceof RoundedScaleImageView))
        {
            throw new IllegalArgumentException("the img_familyEmblem attr must refer to an existing ImageView");
        }

        nameView = (TextView) findViewById(nameId);
        // verify the child view exists
        if (nameView == null || !(nameView instanceof TextView))
        {
            throw new IllegalArgumentException("the tv_familyName attr must refer to an existing ImageView");
        }

        memberNumView = (TextView) findViewById(memberNumId);
        // verify the child view exists
        if (memberNumView == null || !(memberNumView instanceof TextView))
        {
            throw new IllegalArgumentException("the tv_familyMemberNum attr must refer to an existing ImageView");
        }

        memberImages[0] = (BaseImageView) findViewById(memberImageIds[0]);
        // verify the child view exists
        if (memberImages[0] == null || !(memberImages[0] instanceof BaseImageView))
        {
            throw new IllegalArgumentException("the img_family_mem_1 attr must refer to an existing ImageView");
        }

        memberImages[1] = (BaseImageView) findViewById(memberImageIds[1]);
        // verify the child view exists
        if (memberImages[1] == null || !(memberImages[1] instanceof BaseImageView))
        {
            throw new IllegalArgumentException("the img_family_mem_2 attr must refer to an existing ImageView");
        }

        memberImages[2] = (BaseImageView) findViewById(memberImageIds[2]);
        // verify the child view exists
        if (memberImages[2] == null || !(memberImages[2] instanceof BaseImageView))
        {
            throw new IllegalArgumentException("the img_family_mem_3 attr must refBasicImageViewng ImageView");
        }

        memberImages[3] = (BaseImageView) findViewById(memberImageIds[3]);
        // verify the child view exists
        if (memberImages[3] == null || !(memberImages[3] instanceof BaseImageView))
        {
            throw new IllegalArgumentException("the img_family_mem_4 attr must refer to an existing ImageView");
        }

        // set OnClick Listener
        ItemClickListener listener = new ItemClickListener();
        // One listener serves the item and all four avatars and dispatches on the clicked view's
        // id, so those views must carry the R.id values named in ItemClickListener for a click to
        // do anything.
        this.setOnClickListener(listener);
        memberImages[0].setOnClickListener(listener);
        memberImages[1].setOnClickListener(listener);
        memberImages[2].setOnClickListener(listener);
        memberImages[3].setOnClickListener(listener);
    }

    public void setItem(FamilyProfile entity)
    {
        // A null entity is ignored and the previous contents stay on screen.
        if (entity != null)
        {
            family = entity;
            // set associated View
            nameView.setText(family.getNotice() == null ? "家族" : family.getNotice());
            memberNumView.setText(family.getLevel() + "人");

            // Stored before the avatars load because the click handler reads the same list.
            members = entity.getMembers();
            loadEmblem();

            // INVISIBLE rather than GONE keeps each avatar's space, so measurement and layout do
            // not change with the member count.
            if (members == null || members.size() <= 0)
            {
                for (int i = 0; i < 4; i++)
                {
                    memberImages[i].setVisibility(View.INVISIBLE);
                }
            }
            else
            {
                // Each member index is used as an avatar index, so only the first four members are
                // shown.
                for (int i = 0; i < Math.min(members.size(), memberImages.length); i++)
                {
                    memberImages[i].setVisibility(View.VISIBLE);
                    // Loads the icon of members.get(i) into slot i.
                    setMemberRenqiBitmap(i);
                }
                if (members.size() < 4)
                {
                    // With 2 members, slots 2 and 3 are hidden, so avatars left from an earlier
                    // setItem call with more members do not stay visible.
                    for (int i = 0; i < 4 - members.size(); i++)
                    {
                        memberImages[members.size() + i].setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * An inner class that reads the enclosing view's family, members and context when a click
     * arrives.
     */
    class ItemClickListener implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.item_family:
                {
                    // The whole item does nothing until setItem has stored a family.
                    if (family != null)
                    {
                        // goto family detail page
                        Intent intent = new Intent(context, FamilyActivityGroup.class);
                        // The intent goes to FamilyActivityGroup.startFamilyGroup with the
                        // family's name, notice and false before it is started, and the visit is
                        // then reported to the server.
                        FamilyActivityGroup.startFamilyGroup(intent, family.getName(), family.getNotice(), false);
                        context.startActivity(intent);
                        // update family profile visited status
                        markVisited(family.getName());
                    }
                }
                    break;
                case R.id.img_family_member_1:
                {
                    // The size check keeps members.get in range; the member's name goes to
                    // KongjianActivity as the UserCryptId extra with WoStatus 2. The other three
                    // cases differ only in position.
                    if (members.size() >= 1)
                    {
                        FamilyGroupItem item = members.get(0);
                        if (item != null)
                        {
                            Log.d("FamiliesAtyTAG", "img_family_mems onclick");
                            Intent i = new Intent();
                            i.putExtra("WoStatus", 2);
                            i.putExtra("UserCryptId", item.getName());
                            i.setClass(context, KongjianActivity.class);
                            context.startActivity(i);
                        }
                    }

                }
                    break;
                case R.id.img_family_member_2:
                {
                    if (members.size() >= 2)
                    {
                        FamilyGroupItem item = members.get(1);
                        if (item != null)
                        {
                            Log.d("FamiliesAtyTAG", "img_family_mems onclick");
                            Intent i = new Intent();
                            i.putExtra("WoStatus", 2);
                            i.putExtra("UserCryptId", item.getName());
                            i.setClass(context, KongjianActivity.class);
                            context.startActivity(i);
                        }
                    }
                }
                    break;
                case R.id.img_family_member_3:
                {
                    if (members.size() >= 3)
                    {
                        FamilyGroupItem item = members.get(2);
                        if (item != null)
                        {
                            Log.d("FamiliesAtyTAG", "img_family_mems onclick");
                            Intent i = new Intent();
                            i.putExtra("WoStatus", 2);
                            i.putExtra("UserCryptId", item.getName());
                            i.setClass(context, KongjianActivity.class);
                            context.startActivity(i);
                        }
                    }
                }
                    break;
                case R.id.img_family_member_4:
                {
                    if (members.size() >= 4)
                    {
                        FamilyGroupItem item = members.get(3);
                        if (item != null)
                        {
                            Log.d("FamiliesAtyTAG", "img_family_mems onclick");
                            Intent i = new Intent();
                            i.putExtra("WoStatus", 2);
                            i.putExtra("UserCryptId", item.getName());
                            i.setClass(context, KongjianActivity.class);
                            context.startActivity(i);
                        }
                    }
                }
                    break;
                default:
                    break;
            }
        }
    }

    private void markVisited(String familyName)
    {
        // Builds a famid=<name> parameter and sends the updatefamilyvisited action to
        // FamilyService.aspx; the reply goes to a FamilyVisitedCallback that holds this view.
        String params = String.format(Locale.getDefault(), "famid=%s", familyName);
        ServiceRequest serviceRequest = new ServiceRequest("FamilyService.aspx", "updatefamilyvisited", params, new Object[0]);

        serviceRequest.execute(new FamilyVisitedCallback(this));
    }

    public void loadEmblem()
    {
        // Reads family, so it expects setItem to have stored one; R.drawable.family_icon is passed
        // along with the source.
        ImageSource imgSource = family.getAvatar();
        emblemView.loadImageWithResource(imgSource, R.drawable.family_icon);
    }

    public void setMemberRenqiBitmap(int index)
    {
        // index must be below both members.size() and 4.
        ImageSource imgSource = members.get(index).getIcon();
        memberImages[index].loadImage(imgSource);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Draw dividing line.
        float x1 = emblemView.getWidth() + 2 * gap + nameView.getWidth();
        float y1 = nameView.getHeight() - gap;
        // The color is set again on every draw; the paint is created once with the view.
        dividerPaint.setColor(0xFFE7E7E7);
        canvas.drawLine(x1, 0, x1, y1, dividerPaint);

        x1 = emblemView.getWidth() + 2 * gap;
        float x2 = getWidth();
        y1 = nameView.getHeight() - gap;
        float y2 = y1;
        // The horizontal divider runs at the same y from the avatars' left edge (x = 250) to the
        // full width.
        canvas.drawLine(x1, y1, x2, y2, dividerPaint);
    }
}
