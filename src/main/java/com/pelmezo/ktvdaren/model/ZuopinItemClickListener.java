/*
 * Forwards a click on a zuopin item's views to ZuopinTabAty.showItemMenu, passing the clicked
 * view's id and the item's index; in any other context the click is ignored.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.view.View;

import com.pelmezo.ktvdaren.activities.ZuopinTabAty;

class ZuopinItemClickListener implements View.OnClickListener {

	final ZuopinZuopinNewItemView itemView;
	
	ZuopinItemClickListener(ZuopinZuopinNewItemView itemview)
	{
		this.itemView = itemview;
	}
	
	@Override
	public void onClick(View v) {
		Context context = itemView.getContext();
		if(context instanceof ZuopinTabAty) {
			((ZuopinTabAty)context).showItemMenu(v.getId(), itemView.index);
		}
	}
	
}
