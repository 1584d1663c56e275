/*
 * Variant of ItemList whose current item is picked at random, with the picked index then stored as
 * the page number.
 */
package com.pelmezo.ktvdarenlib.model;

import java.util.List;

public class RandomItemPicker extends ItemList {

	public RandomItemPicker(List<MediaItem> items, int index) {
		super(items, index);
	}

	@Override
	public MediaItem getCurrentItem(){
		MediaItem item = null;
		List<MediaItem> items = getItems();
		if(null != items){
			int pageNo = getPageNo();
			if (items.size() == 1) {
				item = items.get(pageNo);
			} else if (items.size() > 1) {
				// Math.random() lies in [0, 1), so with four items a draw of 0.6 gives index 2.
				// Even after up to three re-rolls, the current item can still come up again.
				int index = (int)(Math.random() * items.size());
				// re-roll up to three times to avoid repeating the current item
				if(pageNo == index) {
					for(int retry = 3; retry > 0 && pageNo == index; retry--) {
						index = (int)(Math.random() * items.size());
					}
				}
				setPageNo(index);
				item = items.get(index);
			}
		}
		return item;
	}
}
