/*
 * Wraps a page of recordings from XML as an optional matches list plus an optional total. Unlike
 * the ads wrapper, strict keeps its default, so Simple XML rejects any element not mapped here.
 */
package com.pelmezo.ktvdarenlib.model;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="ClassConvertOfUserMusicModel")
public class LocationHotMusicRootEntity implements IRootEntity<LocationHotMusicEntity> {
	@ElementList(name="matches", required = false)
	private ArrayList<LocationHotMusicEntity> entities;
	@Element(required = false)
	private int total;
	@Override
	public ArrayList<LocationHotMusicEntity> getEntities() {
		return entities;
	}
	public void setEntities(ArrayList<LocationHotMusicEntity> ads) {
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
