/*
 * Shows one legacy account as a selectable row: onFinishInflate finds the box, avatar and nickname
 * views, and bindItem fills them from the entity, marking selection by the box background and
 * keeping the entity for getItem.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.BindLegacyAccountEntity;

public class BindLegacyAccountItemView extends LinearLayout{
	private BindLegacyAccountEntity item;
    private BaseImageView headerImage;
    private TextView nickText;
    private LinearLayout layoutBox;

	public BindLegacyAccountItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        layoutBox = (LinearLayout) findViewById(R.id.layout_box);
        headerImage = (BaseImageView) layoutBox.findViewById(R.id.img_header);
        nickText = (TextView) layoutBox.findViewById(R.id.txt_usernick);
    }
    
    /**
     * Needs onFinishInflate to have run first; a null item is stored, but the old text, background
     * and image stay in place, so a reused row keeps its previous content.
     */
    public void bindItem(BindLegacyAccountEntity item, boolean selected){
    	this.item = item;
    	if (item!=null){
    		nickText.setText(item.usernick);
    		if (selected){
        		layoutBox.setBackgroundResource(R.drawable.corner_stroke_pink_fill_white);
        	}else{
        		layoutBox.setBackgroundResource(R.drawable.corner_stroke_light_gray);
        	}

            headerImage.loadUrlWithResource(item.userhead, R.drawable.personalinfo_defaultheadimage_style2);
    	}
    }
    
    public BindLegacyAccountEntity getItem(){
    	return this.item;
    }
}
