/*
 * Fills the header of a user's space and sizes it. onFinishInflate finds all child views once;
 * every other method uses those fields. bindUserInfo writes the name, level, mood line and avatar
 * and sets the follow button. setLikeButtonState and setAttentionStatus later change only that
 * button, and the last call wins. setWHRatio stores a ratio that onMeasure turns into an exact
 * height. The getters hand out the inner views so the screen can attach its own handlers to them.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.ChorusDetail;
import com.pelmezo.ktvdarenlib.model.UserInfo;

/**
 * Header of a user's space: photo, name, level, mood line, the follow button and the boxes for
 * works, flowers, fans, gifts and coins, which the screen makes clickable. Its height follows
 * its width by the ratio given to setWHRatio.
 */
public class KongjianPersonalInfoStyle3ItemView extends LinearLayout {

    private BaseImageView personalImage;
    private TextView nameText;
    private TextView levelText;
    private AutoScrollTextView moodInfo;
    private ImageView attentionButton;
    private View flowerBg;
    private View songBg;
    private View fansBg;
    private View giftBg;
    private View moneyBg;
    private TextView songCountText;
    private TextView giftText;
    private TextView moneyText;

    /**
     * Holds the latest value given to bindUserInfo, null included.
     */
    private ChorusDetail userInfo;
    /**
     * 0 until setWHRatio is called, which means the layout's own height is kept.
     */
    private float whRatio;

    public KongjianPersonalInfoStyle3ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        personalImage = (BaseImageView) findViewById(R.id.kongjian_personal_image);
        nameText = (TextView) findViewById(R.id.kongjian_personal_name);
        levelText = (TextView) findViewById(R.id.kongjian_personal_level);
        moodInfo = (AutoScrollTextView) findViewById(R.id.kongjian_personal_mood);
        attentionButton = (ImageView) findViewById(R.id.kongjian_personal_attention);
        flowerBg = findViewById(R.id.kongjian_personal_flower_bg);
        songBg = findViewById(R.id.kongjian_personal_song_bg);
        fansBg = findViewById(R.id.kongjian_personal_fans_bg);
        giftBg = findViewById(R.id.kongjian_personal_gift_bg);
        moneyBg = findViewById(R.id.kongjian_personal_money_bg);
        songCountText = (TextView) findViewById(R.id.kongjian_personal_song_count);
        giftText = (TextView) findViewById(R.id.kongjian_personal_gift_count);
        moneyText = (TextView) findViewById(R.id.kongjian_personal_money_count);
    }

    /** Height = width * ratio; 0 keeps the height from the layout. */
    public void setWHRatio(float ratio) {
        whRatio = ratio;
        // A new ratio changes the measured height, so a new layout pass is requested.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Negative or zero ratios skip this branch and keep the height spec the parent gave.
        if (whRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The product is truncated to an int: width 720 and ratio 0.45 give exactly 324 px,
            // whatever height the parent offered.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width * whRatio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * woStatus 1 is the user's own space, where there is no follow button.
     */
    public void bindUserInfo(ChorusDetail info, int woStatus) {
        // Stored before the null check, so binding null makes getCommonUserInfoEntity return null
        // while the views keep the previous user's texts.
        userInfo = info;
        if (info == null) {
            return;
        }
        nameText.setText(info.getNickname());
        // For example level 12 is shown as "Lv.12".
        levelText.setText("Lv." + info.getLevel());
        // A missing signature clears the mood line instead of keeping an older text.
        moodInfo.setText(info.getSignature() == null ? "" : info.getSignature());
        Object avatar = info.getAvatar();
        // A null avatar passes a null URL; the default head image is the resource handed over for
        // that case.
        personalImage.loadUrlWithResource(avatar == null ? null : avatar.toString(),
                R.drawable.personalinfo_defaultheadimage_style2);
        // Any woStatus other than 1 shows the button.
        attentionButton.setVisibility(woStatus == 1 ? View.GONE : View.VISIBLE);
    }

    public ChorusDetail getCommonUserInfoEntity() {
        return userInfo;
    }

    /** A blacklisted user can no longer be followed, so the button goes. */
    public void setLikeButtonState(int userType) {
        // Any other user type shows the button again, so this also undoes an earlier hide.
        attentionButton.setVisibility(userType == UserInfo.USERTYPE_BLACKLISTED ? View.GONE : View.VISIBLE);
    }

    /** Negative states mark a blacklisted user, who cannot be followed. */
    public void setAttentionStatus(int status) {
        // Zero counts as followable here; only negative values hide the button.
        attentionButton.setVisibility(status < 0 ? View.GONE : View.VISIBLE);
    }

    public void setZupopinCount(int count) {
        // For example 7 is shown as "7".
        songCountText.setText(String.valueOf(count));
    }

    public void setGiftText(String text) {
        giftText.setText(text);
    }

    public void setPersonalMoneyNum(String text) {
        moneyText.setText(text);
    }

    /**
     * The getters return the same views found in onFinishInflate; they are null before inflation
     * is finished.
     */
    public BaseImageView getmPersonal_Image() {
        return personalImage;
    }

    public ImageView getmPersonal_Attention() {
        return attentionButton;
    }

    public AutoScrollTextView getmPersonal_MoodInfo() {
        return moodInfo;
    }

    public View getmPersonal_FlowerBg() {
        return flowerBg;
    }

    public View getmPersonal_SongBg() {
        return songBg;
    }

    public View getmPersonal_FansBg() {
        return fansBg;
    }

    public View getPersonal_GiftBg() {
        return giftBg;
    }

    public View getmPersonal_MoneyBg() {
        return moneyBg;
    }
}
