/*
 * Handles Volley ImageLoader results for an IMGroupMemberItemView's avatar. A response that
 * carries a bitmap also fills the member's name and signature text and stores pinyin forms of the
 * display name on the member entity. That text is refreshed only once a bitmap is delivered.
 * Errors and responses with no bitmap set only the default avatar.
 */
package com.pelmezo.ktvdaren.model;

import android.graphics.drawable.BitmapDrawable;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader2;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.util.PinyinUtil;

class IMGroupMemberImageCallback implements ImageLoader.ImageListener {
    final IMGroupMemberItemView view;

    IMGroupMemberImageCallback(IMGroupMemberItemView view) {
        this.view = view;
    }

    @Override
    public void onErrorResponse(VolleyError vError) {
        // An error leaves the name and signature text as they were.
        view.avatarImage.setImageResource(R.drawable.personalinfo_defaultheadimage_style2);
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer container, boolean bImmediate) {
        if(null != container.getBitmap()) {
            String pinyin;
            String prefix;
            // The name's pinyin abbreviation and full pinyin are kept as the member's short and full
            // pinyin (province and address), which the member search matches against.
            if (view.memberEntity.getDisplayName() != null) {
                pinyin = PinyinUtil.toPinyin(view.memberEntity.getDisplayName());
                prefix = PinyinUtil.toPinyinAbbr(view.memberEntity.getDisplayName());
                view.memberEntity.setProvince(prefix);
                view.memberEntity.setAddress(pinyin);
                view.nameText.setText(view.memberEntity.getDisplayName());
            } else {
                // A missing display name stores empty pinyin fields and blanks the name label.
                view.memberEntity.setProvince("");
                view.memberEntity.setAddress("");
                view.nameText.setText("");
            }
            // The member's city fills the signature line, and a null city shows as empty.
            view.signatureText.setText(view.memberEntity.getCity() == null ? "" : view.memberEntity.getCity());
            // Cached bitmaps are set directly. Ones that arrive later go through ImageLoader2.setDrawableWithFade.
            if(bImmediate) {
                view.avatarImage.setImageBitmap(container.getBitmap());
            } else {
                ImageLoader2.setDrawableWithFade(view.avatarImage, new BitmapDrawable(container.getBitmap()));
            }
        } else {
            // Volley reports an uncached request first with no bitmap, so this default is shown
            // until the real avatar arrives, while the name text keeps its earlier content.
            view.avatarImage.setImageResource(R.drawable.personalinfo_defaultheadimage_style2);
        }
    }
}
