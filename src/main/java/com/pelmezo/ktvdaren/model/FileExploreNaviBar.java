/*
 * Shows the path of the current directory as a horizontal row of clickable directory items, one
 * per level below the root, and keeps that row in step with setCurDir. Moving to an ancestor trims
 * trailing items, moving to a descendant inflates items for the new levels, and the deepest item
 * is then marked as last. Clicking an item first moves the bar to that directory and then reports
 * it to the registered listener. Layout scrolls the row so its right end stays in view.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileExploreNaviBar extends HorizontalScrollView implements View.OnClickListener {
    /**
     * Stands for the filesystem root, which gets no item of its own, so getDepth() is 0 at the
     * root.
     */
    private static final File ROOT_DIR = new File("/");
	
	private File curDir;
	/**
	 * Sole child of the scroll view; holds the FileExploreNaviDirItem views in order from
	 * shallowest to deepest.
	 */
	private LinearLayout itemContainer;
	private DirChangingRequestListener dirChangingRequestListener;
	
	public FileExploreNaviBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		itemContainer = new LinearLayout(getContext());
		// Wraps content horizontally so the row can grow wider than the bar and be scrolled.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
		this.addView(itemContainer, lp);
	}
	
	public void setCurDir(File newDir) {
		// Null resets the bar to the root and removes every item.
		if (newDir == null) {
		    curDir = ROOT_DIR;
		    itemContainer.removeAllViews();
		}
		else {
            // Before the first call the bar counts as being at the root.
            File oldDir = (curDir == null) ? ROOT_DIR : curDir;
		    curDir = newDir;
		    String oldDirPath = oldDir.getPath();
		    String newDirPath = newDir.getPath();
		    // Path strings are compared, so the same path removes and adds nothing; if neither
		    // path is a prefix of the other, curDir changes but the items are left as they were.
		    if (!oldDirPath.equals(newDirPath)) {
		        if (oldDirPath.startsWith(newDirPath)) {
		            // going up: drop the items below the new directory
		            int n = itemContainer.getChildCount();
		            int k;
		            // Searches from the deepest item for the one showing the new directory; if
		            // none matches, k ends at -1 and every item is removed. Example: items
		            // /sdcard, /sdcard/music, /sdcard/music/a and new dir /sdcard give k = 0, so 2
		            // views are removed starting at index 1.
		            for (k = n - 1; k >= 0; --k) {
		                if (((FileExploreNaviDirItem)itemContainer.getChildAt(k)).getDir().getPath().equals(newDirPath))
		                    break;
		            }
		            itemContainer.removeViews(k + 1, n - k - 1);
		            int newCount = itemContainer.getChildCount();
		            if (newCount > 0) {
		                ((FileExploreNaviDirItem)itemContainer.getChildAt(newCount - 1)).setIsLast(true);
		            }
		        }
		        else if (newDirPath.startsWith(oldDirPath)) {
		            // going down: add an item for each directory between the old and the new one
		            List<View> addedItems = new ArrayList<View>();
		            LayoutInflater inflater = LayoutInflater.from(getContext());
		            // This local shadows the field, which already holds newDir, and walks upward
		            // from newDir.
		            File curDir = newDir;
		            // Collects items deepest first and stops at the old directory or at the top.
		            // Example: from the root to /sdcard/music it adds music, then sdcard, and
		            // stops when the parent equals /.
		            while (!curDir.equals(oldDir)) {
		                FileExploreNaviDirItem naviItem = (FileExploreNaviDirItem) inflater.inflate(R.layout.file_explore_navi_dir_item, null);
		                naviItem.setOnClickListener(this);
		                naviItem.setDir(curDir);
		                addedItems.add(naviItem);
		                curDir = curDir.getParentFile();
		                if (curDir == null)
		                    break;
		            }
		            int n = itemContainer.getChildCount();
		            // The previous deepest item stops being last before the new ones are appended.
		            if (n > 0) {
		                ((FileExploreNaviDirItem)itemContainer.getChildAt(n - 1)).setIsLast(false);
		            }
		            // Reversed so the shallowest new level is appended first.
		            for (int k = addedItems.size() - 1; k >= 0; --k) {
		                itemContainer.addView(addedItems.get(k), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		            }
		            int newCount = itemContainer.getChildCount();
		            if (newCount > 0) {
		                ((FileExploreNaviDirItem)itemContainer.getChildAt(newCount - 1)).setIsLast(true);
		            }
		        }
		    }
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Example: a 900px row in a 600px bar scrolls to x = 300, leaving the deepest item
		// visible.
		int childWidth = itemContainer.getWidth();
		int viewWidth = getWidth();
		if (childWidth >= viewWidth) {
			scrollTo(childWidth - viewWidth, 0);
		}
	}
	
	public void setDirChangingRequestListener(DirChangingRequestListener l) {
		dirChangingRequestListener = l;
	}
	
    public static interface DirChangingRequestListener {
        public void onDirChangeRequest(File newDir);
    }

    @Override
    public void onClick(View v) {
        if (v instanceof FileExploreNaviDirItem) {
            File dir = ((FileExploreNaviDirItem)v).getDir();
            // The bar is updated before the listener hears of the change.
            setCurDir(dir);
            if (dirChangingRequestListener != null)
                dirChangingRequestListener.onDirChangeRequest(dir);
        }
    }
    
    public int getDepth() {
        // Number of items, that is, levels below the root.
        return itemContainer.getChildCount();
    }
}
