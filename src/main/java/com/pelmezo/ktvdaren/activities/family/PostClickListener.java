/*
 * Submit handler that ignores clicks within 1500 ms of the last accepted click. Otherwise it calls
 * startPost when type is 2 or submitContent when type is 1, and other types do nothing.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.view.View;

class PostClickListener implements View.OnClickListener {
    final FamilyPostContentActivity activity;
    
    PostClickListener(FamilyPostContentActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        // ignore repeated clicks within 1.5 seconds
        if (System.currentTimeMillis() - activity.timestamp > 1500L) {
            activity.timestamp = System.currentTimeMillis();
            if (activity.type == 2) {
                activity.startPost();
            } else if(activity.type == 1){        		
            	activity.submitContent();	        	
            }
        }
    }
}
