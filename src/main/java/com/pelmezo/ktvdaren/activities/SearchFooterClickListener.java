/*
 * Lets a tap on the search result footer request the next page of users, with mode 1 and the
 * host's current keyword.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.model.ListFooterLoadView;

class SearchFooterClickListener implements View.OnClickListener{
    final SearchPersonActivity hostActivity;
    SearchFooterClickListener(SearchPersonActivity activity){
        hostActivity = activity;
    }
    
    @Override
    public void onClick(View v) {
    	final ListFooterLoadView footerView = (ListFooterLoadView)v;
    	int status = footerView.getStatus();
        // Needs status 2 or 3 and the footer reaching the container's bottom edge.
        if((status == 2 
        		|| status == 3)
        		&& footerView.getBottom() >= hostActivity.pullContainer.getHeight()){
            footerView.showLoading();
            hostActivity.adapter.requestUsers(null, 1, hostActivity.keyword);
        }
    }
}
