/*
 * Root of a Simple XML paged hot-song reply: an optional total and an optional "matches" list of
 * HotMusicEntity items, exposed through IRootEntity. When an element is absent, total stays 0 and
 * entities stays null.
 */
package com.pelmezo.ktvdarenlib.model;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * 热唱消息的根节点
 * 
 * 
 */
@Root(name = "ClassConvertOfUserMusicModel", strict = false)
public class HotMusicRootEntity implements IRootEntity<HotMusicEntity> {

	@Element(required = false)
	private int total;

	@ElementList(name = "matches", required = false)
	private ArrayList<HotMusicEntity> entities;

	@Override
	public ArrayList<HotMusicEntity> getEntities() {
		return entities;
	}

	public void setEntities(ArrayList<HotMusicEntity> entities) {
		this.entities = entities;
	}

	@Override
	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
