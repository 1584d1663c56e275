/*
 * Sets the activity's barrage font size from the tapped speed tab and marks that tab as selected.
 */
package com.pelmezo.ktvdaren.box;

import android.view.View;

import com.pelmezo.ktvdaren.model.TabLayout;

class BarrageSpeedTabListener implements TabLayout.OnItemClickListener{

	final BarrageActivity activity;
	
	BarrageSpeedTabListener(BarrageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(View view, int position) {
		// Selection is updated for any position, but only positions 0 to 2 change fontSize; other
		// positions keep the previous size.
		activity.tabLayout.setSelected(position);
		switch(position){
        	case 0:  activity.fontSize = 32; break;
        	case 1:  activity.fontSize = 48; break;
        	case 2:  activity.fontSize = 64; break;
   		}
	}
}
