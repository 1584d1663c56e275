/*
 * One clickable level in the directory path bar, showing a directory's name followed by a divider.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;

import java.io.File;

public class FileExploreNaviDirItem extends LinearLayout {
    TextView nameView;
    ImageView dividerView;
    File dir;
    boolean isLast;
    
    public FileExploreNaviDirItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameView = (TextView) findViewById(R.id.navi_dir_item_txt);
        dividerView = (ImageView) findViewById(R.id.navi_dir_item_divider);
    }
    
    /**
     * Needs onFinishInflate to have run, since it writes to nameView; the label is the last path
     * segment of the directory.
     */
    public void setDir(File dir) {
        this.dir = dir;
        nameView.setText(dir.getName());
    }
    
    public File getDir() {
        return dir;
    }
    
    /**
     * The last item hides its divider while keeping its space, and draws its name in opaque black;
     * other items draw it in gray.
     */
    public void setIsLast(boolean isLast) {
        this.isLast = isLast;
        dividerView.setVisibility(this.isLast ? INVISIBLE : VISIBLE);
        nameView.setTextColor(this.isLast ? 0xff000000 : 0xff858585);
    }
}
