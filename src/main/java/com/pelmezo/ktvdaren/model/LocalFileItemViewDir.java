/*
 * Row for one DirectoryItem, showing its name and a count line. A ParentDirectoryItem gets no
 * count line, and the row keeps the item it was last bound to.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.recording.ParentDirectoryItem;
import com.pelmezo.ktvdaren.recording.scan.DirectoryItem;

public class LocalFileItemViewDir extends LinearLayout {

    private DirectoryItem item;

    private TextView nameText;
    private TextView countText;

    public LocalFileItemViewDir(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        nameText = (TextView) findViewById(R.id.local_file_dir_item_name);
        countText = (TextView) findViewById(R.id.local_file_dir_item_child_count);
    }

    public void setItem(DirectoryItem item) {
        this.item = item;
        nameText.setText(item.getName());

        if (item instanceof ParentDirectoryItem) {
            // GONE removes the count line from the layout entirely.
            countText.setVisibility(View.GONE);
        } else {
            countText.setVisibility(View.VISIBLE);
            // The number from getLevel is followed by the suffix 个文件 ("files"); for example, 3
            // gives "3个文件".
            countText.setText(item.getLevel() + "个文件");
        }
    }
}
