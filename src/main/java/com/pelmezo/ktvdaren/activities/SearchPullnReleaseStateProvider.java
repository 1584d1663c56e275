/*
 * Supplies the pull-and-release container of the person search screen with its edge states, asking
 * the host's isLoaded afresh on every call instead of storing a value.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.model.PullnReleaseContainer;

/**
 * Both edges report closed once the host's isLoaded returns true, and opened otherwise.
 */
class SearchPullnReleaseStateProvider implements PullnReleaseContainer.MenuStatusListener {

    final SearchPersonActivity hostActivity;
    
    SearchPullnReleaseStateProvider(SearchPersonActivity activity) {
        hostActivity = activity;
    }
    
    @Override
    public int getTopStatus() {
        return hostActivity.isLoaded() ? PullnReleaseContainer.MENU_CLOSED : PullnReleaseContainer.MENU_OPENED ;
    }
    @Override
    public int getBottomStatus(){
    	// Same test as getTopStatus, so both edges always report alike.
    	return hostActivity.isLoaded() ? PullnReleaseContainer.MENU_CLOSED : PullnReleaseContainer.MENU_OPENED ;
    }
}
