/*
 * Shows one row of up to four artists, each slot made of a container, an AlbumImageView and a name
 * label, with an optional letter header above. The constructor reads fourteen required child ids
 * from XML attributes, onFinishInflate resolves them into the slot arrays, and bind fills the
 * slots from a ContactInfo list, loading each picture through setSingerBitmap and buildImageUrl.
 * The view tag records the last bound singerId so a repeated bind is skipped, and the
 * requestLayout override re-lays the row in place rather than asking the parent.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.ContactInfo;

import java.net.URLEncoder;
import java.util.ArrayList;

public class ArtistItemView extends LinearLayout {

    private String logTag = "ArtistItemViewLOG";

    private int letterId;
    private int letterTextId;

    /**
     * Per-slot child ids; index i of each array belongs to the same artist slot.
     */
    private int[] linearIds = new int[4];
    private int[] imageIds = new int[4];
    private int[] textIds = new int[4];

    private LinearLayout letterLayout;
    private TextView letterText;

    private LinearLayout[] badgeLayouts = new LinearLayout[4];
    private AlbumImageView[] albumImages = new AlbumImageView[4];
    private TextView[] nameTexts = new TextView[4];
    private ContactInfo[] singerEntities = new ContactInfo[4];
    private Bitmap defaultBitmap;
    /**
     * List from the last bind; setSingerBitmap and buildImageUrl read its entries by slot index.
     */
    ArrayList<ContactInfo> singers;


    /**
     * Only the default bitmap is set up here; every child id stays zero.
     */
    public ArtistItemView(Context context) {
        super(context);
        defaultBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.album_picture_image_grey);
    }

    public ArtistItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        defaultBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.album_picture_image_grey);

        // Index 0 is the letter layout and 1 the letter text; slot k then uses indices 2 + 3k, 3 +
        // 3k and 4 + 3k for container, image and name, so slot 3 ends at 13.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ArtistItemView, 0, 0);

        this.letterId = a.getResourceId(0, 0);
        if (this.letterId == 0) {
            throw new IllegalArgumentException("The mArtistLetterId attribute is required and must refer " +
                    "to a valid child.");
        }

        this.letterTextId = a.getResourceId(1, 0);
        if (this.letterTextId == 0) {
            throw new IllegalArgumentException("The mArtistLetterTextId attribute is required and must refer " +
                    "to a valid child.");
        }

        this.linearIds[0] = a.getResourceId(2, 0);
        if (this.linearIds[0] == 0) {
            throw new IllegalArgumentException("The mArtistLinearId[0] attribute is required and must refer " +
                    "to a valid child.");
        }

        this.imageIds[0] = a.getResourceId(3, 0);
        if (this.imageIds[0] == 0) {
            throw new IllegalArgumentException("The mArtistImageId[0] attribute is required and must refer " +
                    "to a valid child.");
        }

        this.textIds[0] = a.getResourceId(4, 0);
        if (this.textIds[0] == 0) {
            throw new IllegalArgumentException("The mArtistTextId[0] attribute is required and must refer " +
                    "to a valid child.");
        }

        this.linearIds[1] = a.getResourceId(5, 0);
        if (this.linearIds[1] == 0) {
            throw new IllegalArgumentException("The mArtistLinearId[1] attribute is required and must refer " +
                    "to a valid child.");
        }

        this.imageIds[1] = a.getResourceId(6, 0);
        if (this.imageIds[1] == 0) {
            throw new IllegalArgumentException("The mArtistImageId[1] attribute is required and must refer " +
                    "to a valid child.");
        }

        this.textIds[1] = a.getResourceId(7, 0);
        if (this.textIds[1] == 0) {
            throw new IllegalArgumentException("The mArtistTextId[1] attribute is required and must refer " +
                    "to a valid child.");
        }

        this.linearIds[2] = a.getResourceId(8, 0);
        if (this.linearIds[2] == 0) {
            throw new IllegalArgumentException("The mArtistLinearId[2] attribute is required and must refer " +
                    "to a valid child.");
        }

        this.imageIds[2] = a.getResourceId(9, 0);
        if (this.imageIds[2] == 0) {
            throw new IllegalArgumentException("The mArtistImageId[2] attribute is required and must refer " +
                    "to a valid child.");
        }

        this.textIds[2] = a.getResourceId(10, 0);
        if (this.textIds[2] == 0) {
            throw new IllegalArgumentException("The mArtistTextId[2] attribute is required and must refer " +
                    "to a valid child.");
        }

        this.linearIds[3] = a.getResourceId(11, 0);
        if (this.linearIds[3] == 0) {
            throw new IllegalArgumentException("The mArtistLinearId[3] attribute is required and must refer " +
                    "to a valid child.");
        }

        this.imageIds[3] = a.getResourceId(12, 0);
        if (this.imageIds[3] == 0) {
            throw new IllegalArgumentException("The mArtistImageId[3] attribute is required and must refer " +
                    "to a valid child.");
        }

        this.textIds[3] = a.getResourceId(13, 0);
        if (this.textIds[3] == 0) {
            throw new IllegalArgumentException("The mArtistTextId[3] attribute is required and must refer " +
                    "to a valid child.");
        }

        a.recycle();
    }

    public ContactInfo[] getSingerEntity() {
        return singerEntities;
    }

    public AlbumImageView getAlbumImageView(int index) {
        return albumImages[index];
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        letterLayout = (LinearLayout) findViewById(this.letterId);
        if (letterLayout == null || !(letterLayout instanceof LinearLayout)) {
            throw new IllegalArgumentException("the mArtistLetter attr must refer to an existing LinearLayout");
        }

        letterText = (TextView) findViewById(this.letterTextId);
        if (letterText == null || !(letterText instanceof TextView)) {
            throw new IllegalArgumentException("the mArtistLetterText attr must refer to an existing TextView");
        }

        // All four slots must exist in the layout; any missing child throws.
        for (int i = 0; i < 4; i++) {
            badgeLayouts[i] = (LinearLayout) findViewById(linearIds[i]);
            if (badgeLayouts[i] == null || !(badgeLayouts[i] instanceof LinearLayout)) {
                throw new IllegalArgumentException("the mBadgesLinear[i] attr must refer to an existing ScaleImageView");
            }

            albumImages[i] = (AlbumImageView) findViewById(imageIds[i]);
            if (albumImages[i] == null || !(albumImages[i] instanceof AlbumImageView)) {
                throw new IllegalArgumentException("the mArtistImage[i] attr must refer to an existing TextView");
            }

            nameTexts[i] = (TextView) findViewById(textIds[i]);
            if (nameTexts[i] == null || !(nameTexts[i] instanceof TextView)) {
                throw new IllegalArgumentException("the mArtistText[i] attr must refer to an existing TextView");
            }
        }
    }

    public void bind(ArrayList<ContactInfo> singerEntities, boolean isLetterVisiable, int singerId) {
        // Null or empty lists leave the row unchanged.
        if (singerEntities == null || singerEntities.size() == 0)
            return;

        // equals compares against singerId boxed as an Integer, so binding again with the same id
        // skips every update, even when the list contents differ.
        if (getTag() != null && getTag().equals(singerId))
            return;

        this.singers = singerEntities;

        if (isLetterVisiable) {
            letterLayout.setVisibility(VISIBLE);
            // The header text comes from the website field of the first entry.
            letterText.setText(singerEntities.get(0).getWebsite());
        } else {
            letterLayout.setVisibility(GONE);
        }

        for (int i = 0; i < 4; i++) {
            // INVISIBLE keeps the space of unused slots, so filled slots stay in their columns.
            badgeLayouts[i].setVisibility(View.INVISIBLE);
        }

        Log.d(logTag, "mSingerEntityList.size()=" + singerEntities.size());
        // Slots are filled in list order; the arrays hold four entries, so a list of more than
        // four artists indexes past them and throws.
        for (int i = 0; i < singerEntities.size(); i++) {
            badgeLayouts[i].setVisibility(View.VISIBLE);

            nameTexts[i].setText(singerEntities.get(i).getName());

            //set bitmap
            setSingerBitmap(i);

        }
        // The tag is set last, so a bind that throws part way is not skipped on the next call with
        // the same id.
        setTag(singerId);
    }

    private void setSingerBitmap(int index) {
        // An index outside the bound list, or a null entry, leaves the slot's image untouched.
        if (singers == null || index < 0 || index >= singers.size() || singers.get(index) == null)
            return;
        // The CD drawable becomes the background, while the grey picture resource is passed to
        // loadUrlWithResource along with the built URL.
        albumImages[index].setBackgroundResource(R.drawable.album_picture_cd);
        String url = buildImageUrl(index);
        albumImages[index].loadUrlWithResource(url, R.drawable.album_picture_image_grey);
    }

    private String buildImageUrl(int i) {
        String address = null;
        if (singers == null || i < 0 || i >= singers.size() || singers.get(i) == null)
            return address;

        // The address is split at its last slash and only the file name is encoded: "pics/a b.jpg"
        // gives "pics/" + "a+b.jpg". With no slash, lastIndexOf returns -1, the prefix is empty
        // and the whole address is encoded; a null address throws NullPointerException.
        int index = singers.get(i).getAddress().lastIndexOf("/");
        String fileName = singers.get(i).getAddress().substring(index + 1, singers.get(i).getAddress().length());
        String webAddress = singers.get(i).getAddress().substring(0, index + 1);

        if (fileName == null)
            return address;
        //encode fileName
        address = webAddress + URLEncoder.encode(fileName);

        return address;
    }

    @Override
    public void requestLayout() {
        // With no children yet, as during inflation, the usual request goes up the hierarchy.
        if (this.getChildCount() == 0) {
            super.requestLayout();
        } else {
            // Otherwise the row measures itself at its current width, exactly, with an unspecified
            // height, and lays out in place: left, top and right stay, and bottom becomes top plus
            // the new measured height; the parent is not asked to lay out again, so it keeps the
            // space it gave this row.
            int width = this.getWidth();
            int height = this.getHeight();
            int widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED);
            // forceLayout marks the view dirty so measure recomputes even though the width spec
            // matches the last pass.
            forceLayout();
            measure(widthMeasureSpec, heightMeasureSpec);
            int left = this.getLeft();
            int top = this.getTop();
            int right = this.getRight();
            int bottom = top + this.getMeasuredHeight();
            layout(left, top, right, bottom);
            postInvalidate();
        }
    }
}
