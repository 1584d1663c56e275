package com.pelmezo.ktvdaren.box;

import android.view.View;

	/**
	 * Sends item clicks to the delegate along with the clicked view's id, so one listener can
	 * serve several buttons.
	 */
	class GedanItemClickListener implements View.OnClickListener {

		final ThunderBoxGedanItemView itemView;

		GedanItemClickListener(ThunderBoxGedanItemView view) {
			this.itemView = view;
		}

		@Override
		public void onClick(View v) {

			// Clicks are ignored until both the delegate and the bound entity have been set.
			if ((itemView.clickDelegate != null)
					&& (itemView.accompanyEntity != null)) {
				itemView.clickDelegate.onItemViewClick(itemView.accompanyEntity, v.getId());
			}
		}

	}
