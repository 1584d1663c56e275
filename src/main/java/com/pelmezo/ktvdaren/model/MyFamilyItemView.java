/*
 * A family row that shows one family profile: its notice text in the name field, its member count
 * in the id field, and its avatar in the theme image. The children are looked up in
 * onFinishInflate, so setItem and loadTheme need inflation to have finished.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.image.ImageSource;

public class MyFamilyItemView extends RelativeLayout {
    private com.pelmezo.ktvdarenlib.model.family.FamilyProfile family;
    private TextView nameView;
    private BaseImageView themeImage;

    private TextView idView;

    public MyFamilyItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        themeImage = (BaseImageView) findViewById(R.id.img_user_family_theme);
        nameView = (TextView) findViewById(R.id.tv_user_family_name);
        idView = (TextView) findViewById(R.id.tv_user_family_id);

    }

    /**
     * A null profile is ignored, so the stored profile and the shown contents stay as they were.
     */
    public void setItem(com.pelmezo.ktvdarenlib.model.family.FamilyProfile f) {
        if (f == null) {
            return;
        }
        this.family = f;

        String name = family.getNotice();

        int id = family.getMemberCount();

        nameView.setText(name);
        idView.setText("" + id);

        loadTheme();
    }

    /**
     * When no profile has been set, null is passed to loadImage.
     */
    public void loadTheme() {
        ImageSource imgSrc = null;
        if (family != null) {
            imgSrc = family.getAvatar();
        }
        themeImage.loadImage(imgSrc);
    }
}
