package com.pelmezo.ktvdaren.wear.view;

/**
 * Told which child is in front once a turn of the shifter has ended.
 */
public interface CenterItemListener {
	/**
	 * @param index child index (0 to 2) of the view now in front
	 */
	void onCenterItem(int index);
}
