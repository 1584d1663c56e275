/*
 * A row of three present slots whose layout, image, name and count views are found by fixed ids
 * after inflation and stored in parallel arrays, so slot i uses index i in each array. Callers get
 * a slot's views by index to fill or hide them; valid indexes are 0 to 2, and a getter called
 * before onFinishInflate returns null.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;

public class PresentItemView extends LinearLayout {
    private View[] itemLayouts = new View[3];
    private BaseImageView[] itemImages = new BaseImageView[3];
    private TextView[] itemNames = new TextView[3];
    private TextView[] itemNums = new TextView[3];
    public PresentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void onFinishInflate() {
        // Ids ending in 0, 1 and 2 fill array indexes 0, 1 and 2; an id absent from the layout
        // leaves that entry null.
        itemLayouts[0] = findViewById(R.id.layout0);
        itemLayouts[1] = findViewById(R.id.layout1);
        itemLayouts[2] = findViewById(R.id.layout2);

        itemImages[0] = (BaseImageView)findViewById(R.id.img_present0);
        itemImages[1] = (BaseImageView)findViewById(R.id.img_present1);
        itemImages[2] = (BaseImageView)findViewById(R.id.img_present2);

        itemNames[0] = (TextView)findViewById(R.id.tv_present_name0);
        itemNames[1] = (TextView)findViewById(R.id.tv_present_name1);
        itemNames[2] = (TextView)findViewById(R.id.tv_present_name2);

        itemNums[0] = (TextView)findViewById(R.id.tv_present_num0);
        itemNums[1] = (TextView)findViewById(R.id.tv_present_num1);
        itemNums[2] = (TextView)findViewById(R.id.tv_present_num2);
    }

    /**
     * An index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
     */
    public View getItemLayout(int index) {
    	return itemLayouts[index];
    }
    
    public BaseImageView getItemImage(int index) {
    	return itemImages[index];
    }
    
    public TextView getItemName(int index) {
    	return itemNames[index];
    }
    
    public TextView getItemNum(int index) {
    	return itemNums[index];
    }
}
