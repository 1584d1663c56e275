/*
 * Row for a directory group, showing its name and a check mark; it shows no imported label and
 * does not keep the item. An imported group hides the check mark. Otherwise the mark is shown only
 * when checkable is true, with the selected or unselected circle chosen by checked.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.recording.scan.DirectoryItem;

public class LocalFileItemViewGroup extends LinearLayout {

    private TextView nameText;
    private ImageView checkImage;

    public LocalFileItemViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        nameText = (TextView) findViewById(R.id.local_file_group_item_txt_name);
        checkImage = (ImageView) findViewById(R.id.local_file_group_item_img_check);
    }

    public void setItem(DirectoryItem item, boolean checked, boolean checkable) {
        nameText.setText(item.getName());
        // INVISIBLE keeps the mark's space, so the name stays in the same place in every state.
        if (item.isImported()) {
            checkImage.setVisibility(View.INVISIBLE);
        } else if (checkable) {
            checkImage.setVisibility(View.VISIBLE);
            checkImage
                    .setImageResource(checked ? R.drawable.checkbox_circle_selected_v1
                            : R.drawable.checkbox_circle_unselected_v1);
        } else {
            checkImage.setVisibility(View.INVISIBLE);
        }
    }
}
