/*
 * On the first layout pass after this listener is registered, it removes flow.layoutListener from
 * the tree observer and applies flow.selectedIndex, now that the flow has been laid out.
 */
package com.pelmezo.ktvdaren.model;

import android.view.ViewTreeObserver;

class ViewFlowLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final ViewFlow flow;
	
	ViewFlowLayoutListener(ViewFlow flow) {
		this.flow = flow;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onGlobalLayout() {
		flow.getViewTreeObserver().removeGlobalOnLayoutListener(flow.layoutListener);
		flow.setSelection(flow.selectedIndex);
	}

}
