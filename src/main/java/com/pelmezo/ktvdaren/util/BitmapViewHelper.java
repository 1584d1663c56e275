/*
 * Tags view groups that hold a recyclable view somewhere below them, so recycle and restore walks
 * descend only into tagged branches. setRefHolderTag(view, true) tags a group and its ancestors.
 * recycleViewTree calls recycle() on each ViewRecyclable it reaches, and untags groups whose
 * subtree held none. restoreViewTree repeats the same walk calling restore(). The children of an
 * untagged group are never visited.
 */
package com.pelmezo.ktvdaren.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.pelmezo.ktvdaren.R;

// Mark a tree of views: If the whole tree can be recycled, then mark nodes.
// Thus we don't have to look for all possible recyclable views over and over again.
public class BitmapViewHelper {
	public static interface ViewRecyclable {
		void recycle();
		void restore();
	}

	public static boolean hasRefHolderTag(ViewGroup view) {
		if (view == null) return false;
		return view.getTag(R.id.has_bmp_ref_holder) != null;
	}

	public static void setRefHolderTag(ViewGroup view, boolean tag) {
		if (tag) {
			// Climbing stops at the first ancestor that is already tagged, because everything
			// above it was tagged at the same time it was.
			if (!hasRefHolderTag(view)) {
				view.setTag(R.id.has_bmp_ref_holder, true);

				ViewParent parent = view.getParent();
				if (parent != null && parent instanceof ViewGroup) {
					setRefHolderTag((ViewGroup) parent, true);
				}
			}
		} else {
			view.setTag(R.id.has_bmp_ref_holder, null);
		}
	}

	public static boolean recycleViewTree(View view) {
		if (view == null) return false;

		boolean canRecycle = false;

		boolean selfRecyclable =  view instanceof ViewRecyclable;
		if (selfRecyclable) {
			((ViewRecyclable) view).recycle();
		}

		boolean childRecyclable = false;
		if (view instanceof ViewGroup && hasRefHolderTag((ViewGroup) view)) {
			ViewGroup vg = (ViewGroup) view;
			int childCount = vg.getChildCount();
			for (int i = 0; i < childCount; i++) {
				// The recursive call comes first, so every child is still recycled after an
				// earlier child has returned true.
				if (recycleViewTree(vg.getChildAt(i)) || childRecyclable) {
					childRecyclable = true;
				}
			}

			if (!childRecyclable) {
				// Untagging makes later recycle and restore walks skip this subtree; its ancestors
				// keep their tags.
				setRefHolderTag(vg, false);
			}
		}

		canRecycle = selfRecyclable || childRecyclable;
		return canRecycle;
	}

	public static void restoreViewTree(View view) {
		if (view == null) return;

		if (view instanceof ViewRecyclable) {
			((ViewRecyclable)view).restore();
		}

		if (view instanceof ViewGroup && hasRefHolderTag((ViewGroup)view)) {
			ViewGroup vg = (ViewGroup) view;
			int childCount = vg.getChildCount();
			for (int i = 0; i < childCount; i++) {
				restoreViewTree(vg.getChildAt(i));
			}
		}
	}
}
