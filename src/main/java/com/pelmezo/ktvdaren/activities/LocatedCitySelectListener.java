/*
 * Selects the area whose name equals the located city shown in the header, after that text loses
 * its last character. Nothing happens if the area list is empty or the text lacks the city
 * character.
 */
package com.pelmezo.ktvdaren.activities;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.AreaInfo;

class LocatedCitySelectListener implements View.OnClickListener {
	final AreaSearchActivity activity;
	
	LocatedCitySelectListener(AreaSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
        if(activity.areaList ==null || activity.areaList.size() <= 0)
            return;
        String locationName = ((TextView)activity.headerView.findViewById(R.id.areasearch_located_name)).getText().toString();
        if(locationName==null || locationName.equals("") || !locationName.contains("市"))
            return;
        // strip the trailing city suffix before matching
        locationName = locationName.substring(0, locationName.length()-1);
        Log.d(activity.logTag, "locationName = *** "+locationName);
        // Matching is exact, and the first equal area wins; no match selects nothing.
        for(int i=0; i<activity.areaList.size(); i++){
            if(activity.areaList.get(i).getAreaName().equals(locationName)){
                AreaInfo area = activity.areaList.get(i);
                activity.selectArea(area);
                break;
            }
        }  
	}

}
