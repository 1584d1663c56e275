/*
 * Expandable row for the works list whose menu holds four buttons: main, main cancel, share and
 * delete. setPosition tags each button with the row position and chooses which buttons show from
 * the work's isStickMusic flag and the activity's woStatus. The animation hooks keep the
 * activity's itemBusy flag true while an expand or collapse runs. After a collapse, the list is
 * scrolled so the row below the checked one fits.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.ExpandableListItemView;
import com.pelmezo.ktvdarenlib.model.ZuopinEntity;

class SelectZuopinExpandView extends ExpandableListItemView {

	final SelectZuopinItemViewFactory factory;

	SelectZuopinExpandView(SelectZuopinItemViewFactory itemViewFactory,
			Context context) {
		super(context);

		factory = itemViewFactory;
	}

	@Override
	public void setPosition(int pos) {
		Log.d("SelectZuopinAty", "position ==" + pos);

		View menu = getExpandView();

		View stickdiance = menu.findViewById(R.id.zuopin_item_main);
		if (stickdiance != null) {
			// The tags are how the menu's single shared listener learns which row was clicked, so
			// each reuse of the row must refresh them.
			stickdiance.setTag(pos);
		}
		View cancelThick = menu.findViewById(R.id.zuopin_item_main_cancel);
		if (cancelThick != null) {
			cancelThick.setTag(pos);
		}

		View share = menu.findViewById(R.id.zuopin_item_share);
		if (share != null) {
			share.setTag(pos);
		}

		View delete = menu.findViewById(R.id.zuopin_item_delete);
		if (delete != null) {
			delete.setTag(pos);
		}

		ZuopinEntity entity = (ZuopinEntity) factory.activity.listView
				.getItemAtPosition(pos);

		// With isStickMusic equal to 1 only the cancel button shows; otherwise only the main one
		// shows.
		if (entity.getIsStickMusic() == 1) {
			cancelThick.setVisibility(View.VISIBLE);
			stickdiance.setVisibility(View.GONE);
		} else {
			cancelThick.setVisibility(View.GONE);
			stickdiance.setVisibility(View.VISIBLE);
		}

		// Unless woStatus is 1, main, cancel and delete are all hidden and only share remains.
		if (factory.activity.woStatus != 1) {
			cancelThick.setVisibility(View.GONE);
			stickdiance.setVisibility(View.GONE);
			share.setVisibility(View.VISIBLE);
			delete.setVisibility(View.GONE);

		} else {
			share.setVisibility(View.VISIBLE);
			delete.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onCollapseStarted() {
		factory.activity.itemBusy = true;
	}

	@Override
	protected void onExpandStarted() {
		factory.activity.itemBusy = true;
	}

	@Override
	protected void onCollapseEnded() {
		factory.activity.itemBusy = false;
		// The child index is the adapter position of the next row minus the first visible
		// position.
		int position = factory.activity.listAdapter.getCheckedPosition();
		// scroll up when the row below the expanded item ends outside the container
		View below = factory.activity.listView.getChildAt(position + 1
				- factory.activity.listView.getFirstVisiblePosition());
		// Null when that row is not laid out; nothing is scrolled then.
		if (below == null) {
			return;
		}
		// How far that row overflows the list, plus how far the list's bottom exceeds the
		// container. For example, row bottom 900, list height 800, list bottom 820 and container
		// 780 give 140 pixels, scrolled over 200 ms.
		int need = below.getBottom()
				- factory.activity.listView.getHeight()
				+ (factory.activity.listView.getBottom() - factory.activity.container
						.getHeight());
		if (need > 0) {
			factory.activity.listView.smoothScrollBy(need, 200);
		}
	}

	@Override
	protected void onExpandEnded() {
		factory.activity.itemBusy = false;
	}
}
