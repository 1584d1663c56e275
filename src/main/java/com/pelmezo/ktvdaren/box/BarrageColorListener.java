/*
 * Maps the checked radio button of the barrage colour group to a colour value and stores it in the
 * activity's shared color field, logging each choice.
 */
package com.pelmezo.ktvdaren.box;

import android.util.Log;
import android.widget.RadioGroup;

import com.pelmezo.ktvdaren.R;

class BarrageColorListener implements RadioGroup.OnCheckedChangeListener {
	
	final BarrageActivity activity;
	
	BarrageColorListener(BarrageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch(checkedId){
		// Values are 24-bit RGB with no alpha byte. A checked id not listed here leaves
		// activity.color as it was.
		case R.id.barrage_black: 	Log.d("BarrageActivity", "barrage color: black"); 		 activity.color = 0xffffff; break;
		case R.id.barrage_darkblue:	Log.d("BarrageActivity", "barrage color: darkblue"); 	 activity.color = 0x00bfff; break;
		case R.id.barrage_purple: 	Log.d("BarrageActivity", "barrage color: purple"); 		 activity.color = 0x800080; break;
		case R.id.barrage_red:  	Log.d("BarrageActivity", "barrage color: red");  		 activity.color = 0xff0000; break;
		case R.id.barrage_orange: 	Log.d("BarrageActivity", "barrage color: orange"); 		 activity.color = 0xffa500; break;
		case R.id.barrage_yellow: 	Log.d("BarrageActivity", "barrage color: yellow"); 		 activity.color = 0xffff00; break;
		case R.id.barrage_green: 	Log.d("BarrageActivity", "barrage color: green"); 		 activity.color = 0x008000; break;
		case R.id.barrage_blue: 	Log.d("BarrageActivity", "barrage color: blue"); 		 activity.color = 0x0000ff; break;
		}
	}
}
