/*
 * Fills one shop row from a Product: the name, the info text and a picture loaded from a base path
 * joined to a relative path. setItem needs onFinishInflate to have run and does nothing for null.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.Product;

/**
 * One KTV shop row: picture, name and the shop's other information. The row is tagged with the
 * shop id, so the list can find it again.
 */
public class KtvshopItemView extends LinearLayout {

    private BaseImageView shopImage;
    private TextView nameText;
    private TextView infoText;

    public KtvshopItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        shopImage = (BaseImageView) findViewById(R.id.ktvshop_listitem_image);
        nameText = (TextView) findViewById(R.id.ktvshop_listitem_name);
        infoText = (TextView) findViewById(R.id.ktvshop_listitem_info);
    }

    public void setItem(Product item) {
        if (item == null) {
            return;
        }
        // The tag holds whatever getId returns, not the row's position.
        setTag(item.getId());
        nameText.setText(item.getName());
        // The info line is the value returned by getUrl.
        infoText.setText(item.getUrl());
        // The picture path is relative to the picture base path of the response.
        String base = item.getRemark() == null ? "" : item.getRemark();
        String thumb = item.getThumb();
        // A null or empty thumb path gives a null URL, so only the banner default resource is
        // used; otherwise base and thumb are joined as they are, with no separator added.
        shopImage.loadUrlWithResource(thumb == null || thumb.length() == 0 ? null : base + thumb,
                R.drawable.banner_view_default);
    }
}
