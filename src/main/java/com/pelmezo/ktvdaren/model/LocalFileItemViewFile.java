/*
 * Row for one FileItem with a type icon, its name, an imported label and a check mark. setItem
 * picks the icon from the item's class and format. It then shows the imported label, or, for an
 * item not yet imported, a check mark that appears only when checkable is true. Every call sets
 * all of these except the icon of an item that is neither an AudioItem nor a LyricItem, which
 * keeps its previous image.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.recording.scan.AudioItem;
import com.pelmezo.ktvdaren.recording.scan.FileItem;
import com.pelmezo.ktvdaren.recording.scan.LyricItem;

public class LocalFileItemViewFile extends LinearLayout {

    private FileItem item;

    private TextView nameText;
    private ImageView iconImage;
    private TextView importedText;
    private ImageView checkImage;

    public LocalFileItemViewFile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        nameText = (TextView) findViewById(R.id.local_file_file_item_name);
        importedText = (TextView) findViewById(R.id.local_file_file_item_imported);
        iconImage = (ImageView) findViewById(R.id.local_file_file_item_icon);
        checkImage = (ImageView) findViewById(R.id.local_file_file_item_check);
    }

    public void setItem(FileItem item, boolean checked, boolean checkable) {
        this.item = item;
        if (item instanceof AudioItem) {
            // Only format 0 has an icon; any other format clears the image to no drawable.
            switch (((AudioItem) item).getFormat()) {
            case 0:
                iconImage.setImageResource(R.drawable.local_file_icon_mp3);
                break;
            default:
                iconImage.setImageDrawable(null);
                break;
            }
        } else if (item instanceof LyricItem) {
            // Same rule for lyrics: format 0 gets its icon, any other format none.
            switch (((LyricItem) item).getFormat()) {
            case 0:
                iconImage.setImageResource(R.drawable.local_file_icon_lrc);
                break;
            default:
                iconImage.setImageDrawable(null);
                break;
            }
        }
        nameText.setText(item.getName());
        // An imported item shows the label and hides the check mark, whatever checked and
        // checkable say. INVISIBLE keeps the space of the hidden views, so the row layout is the
        // same in every state.
        if (item.isImported()) {
            importedText.setVisibility(View.VISIBLE);
            checkImage.setVisibility(View.INVISIBLE);
        } else {
            importedText.setVisibility(View.INVISIBLE);
            // Example: checkable true and checked false shows the unselected circle; checkable
            // false hides the mark whatever checked is.
            if (checkable) {
                checkImage.setVisibility(View.VISIBLE);
                if (checked) {
                    checkImage
                            .setImageResource(R.drawable.checkbox_circle_selected_v1);
                } else {
                    checkImage
                            .setImageResource(R.drawable.checkbox_circle_unselected_v1);
                }
            } else {
                checkImage.setVisibility(View.INVISIBLE);
            }
        }
    }
}
