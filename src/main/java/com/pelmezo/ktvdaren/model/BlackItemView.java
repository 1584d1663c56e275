/*
 * A blacklist row with an avatar, name, signature and remove icon, whose child ids come from four
 * required styled attributes. onFinishInflate resolves the ids to views and throws if any is
 * missing. bindBlackEntity fills the row from an ActivityItem and stores the caller's itemId as
 * the tag. The enabled flag marks whether an operation is allowed: disabling it schedules
 * restoreTask on the main thread five seconds later, and enabling it again or rebinding the row
 * cancels that task.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ActivityItem;
import com.pelmezo.ktvdarenlib.util.Logger2;

public class BlackItemView extends LinearLayout {
    private RoundCornerImageView itemImage;
    private TextView nameText;
    private TextView signatureText;
    private ImageView moveIcon;
    private int imageId;
    private int nameId;
    private int signatureId;
    private int moveId;
    private ActivityItem blackEntity;
    /**
     * Holds the itemId passed to the last non-null bind, and the same value is set as the view
     * tag.
     */
    int blackItemId=0;
    boolean enabled=true;
    /**
     * Uses the main looper, so restoreTask runs on the UI thread whichever thread called
     * setmOperationEnable.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable restoreTask=new BlackItemRestoreRunnable(this);

    /**
     * Reads no attributes, so all four child ids stay 0.
     */
    public BlackItemView(Context context) {
        super(context);
    }

    public BlackItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Indexes 0 to 3 of R.styleable.BlackItemView hold the image, name, signature and move ids
        // in that order; any zero throws before recycle.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BlackItemView, 0, 0);

        imageId = a.getResourceId(0, 0);
        if (imageId == 0) {
            throw new IllegalArgumentException(
                    "The BlackList_Item_ImageId attribute is required and must refer to a valid child.");
        }
        nameId = a.getResourceId(1, 0);
        if (nameId == 0) {
            throw new IllegalArgumentException(
                    "The BlackList_Item_DarenNameId attribute is required and must refer to a valid child.");
        }
        signatureId = a.getResourceId(2, 0);
        if (signatureId == 0) {
            throw new IllegalArgumentException(
                    "The BlackList_Item_SignatureId attribute is required and must refer to a valid child.");
        }
        moveId = a.getResourceId(3, 0);
        if (moveId == 0) {
            throw new IllegalArgumentException(
                    "The BlackList_Item_MoveId attribute is required and must refer to a valid child.");
        }
        a.recycle();
    }

    public ImageView getItemMove() {
        return moveIcon;
    }

    public ImageView getItemImage() {
        return itemImage;
    }

    public int getmBlackItemId() {
        return blackItemId;
    }

    public ActivityItem getBlackEntity() {
        return blackEntity;
    }

    public void setBlackEntity(ActivityItem blackEntity) {
        this.blackEntity = blackEntity;
    }

    public boolean isOperationEnabled() {
        return enabled;
    }

    /**
     * removeCallbacks runs before postDelayed, so disabling again restarts the 5000 ms wait
     * instead of stacking tasks: disabling at 0 s and again at 3 s runs the restore once, at 8 s.
     * Enabling only cancels.
     */
    public void setmOperationEnable(boolean mOperationEnable) {
        this.enabled = mOperationEnable;
        if (!this.enabled) {
            Logger2.debug("BlackItemViewLOG", "启动自动复原    " + blackItemId);
            handler.removeCallbacks(restoreTask);
            handler.postDelayed(restoreTask, 5000);
        } else {
            Logger2.debug("BlackItemViewLOG", "手动复原    " + blackItemId);
            handler.removeCallbacks(restoreTask);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        itemImage = (RoundCornerImageView) findViewById(imageId);
        // A child of the wrong type fails the cast with ClassCastException before this check, so
        // only a missing child reaches the IllegalArgumentException.
        if (itemImage == null || !(itemImage instanceof ImageView)) {
            throw new IllegalArgumentException(
                    "the BlackList_Item_Image_ImageView attr must refer to an existing CircleImageView");
        }
        nameText = (TextView) findViewById(nameId);
        if (nameText == null || !(nameText instanceof TextView)) {
            throw new IllegalArgumentException(
                    "the BlackList_Item_DarenName_TextView attr must refer to an existing TextView");
        }
        signatureText = (TextView) findViewById(signatureId);
        if (signatureText == null || !(signatureText instanceof TextView)) {
            throw new IllegalArgumentException(
                    "the BlackList_Item_ReleaseDate_TextView attr must refer to an existing TextView");
        }

        moveIcon = (ImageView) findViewById(moveId);
        if (moveIcon == null || !(moveIcon instanceof ImageView)) {
            throw new IllegalArgumentException(
                    "the BlackList_Item_Move_TextView attr must refer to an existing TextView");
        }
    }

    /**
     * A null entity clears the image and texts but keeps the previous blackEntity, tag, icon and
     * enabled state.
     */
    public void bindBlackEntity(ActivityItem blackEntity,int itemId) {
        if (blackEntity == null) {
            itemImage.setImageDrawable(null);
            nameText.setText("");
            signatureText.setText("");
        } else {
            this.blackEntity=blackEntity;
            // A null title shows as an empty string; the "" + prefix turns any other value into a
            // string.
            nameText.setText(this.blackEntity.getTitle() == null ? "" : "" + this.blackEntity.getTitle());
            // A null summary only appears as "null" in the log, because the text view gets an
            // empty string on the next line.
            String sigText=""+this.blackEntity.getSummary();
            Logger2.debug("BlackItem", "Signature"+sigText);
            signatureText.setText(this.blackEntity.getSummary() == null ? "" : "" + this.blackEntity.getSummary());
            // The icon is set only when the comment count is 1; otherwise it keeps whatever
            // drawable it had from the layout or an earlier bind.
            if(this.blackEntity.getCommentCount()==1){
                moveIcon.setImageResource(R.drawable.blacklist_yichu);
            }
            blackItemId=this.blackEntity.getActivityType();
            loadItemImage();
            blackItemId=itemId;
            // getTag() then returns itemId as an Integer.
            setTag(blackItemId);
            //移出黑名单是否复原
            if (handler != null) { 
                handler.removeCallbacks(restoreTask);
               
            }
             // 设置为可以复原状态，可以点击
                enabled = true;

        }
    }

    /**
     * Passes null to loadImage when no entity has been bound yet.
     */
    public void loadItemImage() {
        ImageSource sc = blackEntity == null ? null : blackEntity
                .getAvatar();
        itemImage.loadImage(sc);
    }


}
