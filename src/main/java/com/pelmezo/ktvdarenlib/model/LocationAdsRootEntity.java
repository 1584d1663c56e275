/*
 * Wraps a page of area ads from XML: the list under the matches element and a total count. Both
 * are optional, so a missing element leaves entities null or total at 0.
 */
package com.pelmezo.ktvdarenlib.model;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="ClassConvertOfAreaAdModel", strict = false)
public class LocationAdsRootEntity implements IRootEntity<LocationAdsEntity> {
	@ElementList(name="matches", required = false)
	private ArrayList<LocationAdsEntity> entities;
	@Element(required = false)
	private int total;
	@Override
	public ArrayList<LocationAdsEntity> getEntities() {
		return entities;
	}
	/**
	 * Stores the given list itself rather than a copy, so later changes by the caller show through
	 * getEntities.
	 */
	public void setEntities(ArrayList<LocationAdsEntity> ads) {
		entities = ads;
	}
	@Override
	public int getTotal() {
		return total;
	}
	public void setTotal(int t) {
		total = t;
	}
}
