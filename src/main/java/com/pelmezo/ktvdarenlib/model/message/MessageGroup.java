/*
 * Holds one group of user summaries for a screen: a selected summary, a pending list, and an item
 * list in which an item flagged verified counts as the active one. Both lists are created only on
 * their first add, so getPending and getItems return null until then. selectItem moves the
 * verified flag by id and findActiveItem reads it back.
 */
package com.pelmezo.ktvdarenlib.model.message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MessageGroup implements Serializable {
	private String title;
	private String description;
	private UserSummary selected;
	private List<UserSummary> pending;
	private List<UserSummary> items;
	private int layoutType = 1;
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public UserSummary getSelected() {
		return selected;
	}
	
	public void setSelected(UserSummary selected) {
		this.selected = selected;
	}
	
	public List<UserSummary> getPending() {
		return pending;
	}
	
	/**
	 * Zero when addItem has never stored an item, since items stays null until then.
	 */
	public int itemCount() {
		return items == null ? 0 : items.size();
	}
	
	public boolean addPending(UserSummary summary) {
		boolean result;
		
		if (summary == null) {
			result = false;
		}
		else {
			if (pending == null) {
				pending = new ArrayList<UserSummary>();
			}
			
			// Removing first keeps one entry per summary (by equals) and moves a re-added one to
			// the end, e.g. pending [a, b] plus a gives [b, a].
			pending.remove(summary);
			result = pending.add(summary);
		}
		
		return result;
	}

	public boolean removePending(UserSummary summary) {
		// False for a null summary or no pending list; otherwise true only if an equal entry was
		// present.
		return summary == null || pending == null ? false : pending.remove(summary);
	}
	
	public void addItem(UserSummary summary) {
		if (summary != null) {
			if (items == null) {
				items = new ArrayList<UserSummary>();
			}
			
			items.add(summary);
		}
	}
	
	public List<UserSummary> getItems() {
		return items;
	}

	public UserSummary findItem(String id) {
		if (items == null || items.size() == 0) {
			return null;
		}
		
		UserSummary result = null;
		Iterator<UserSummary> iterator = items.iterator();
		
		while (iterator.hasNext()) {
			UserSummary item = iterator.next();
			// Compares each item's id with the given id; the first match wins, and null is
			// returned when none matches.
			if (item.getId().equals(id)) {
				result = item;
				break;
			}
		}
		
		return result;
	}
	
	public boolean hasPending(String ids) {
		boolean result = false;
		
		// A null or empty id, or no pending list, answers false without searching.
		if (ids != null && !"".equals(ids) && pending != null) {
			Iterator<UserSummary> iterator = pending.iterator();
			while (iterator.hasNext()) {
				UserSummary summary = iterator.next();
				if (ids.equals(summary.getId())) {
					result = true;
					break;
				}
			}
		}
		
		return result;
	}

	public boolean isSelectedKey(String value) {
		// False when nothing is selected; otherwise compares the selected summary's id with the
		// value.
		return selected == null ? false : selected.getId().equals(value);
	}
	
	public void setLayoutType(int layoutType) {
		this.layoutType = layoutType;
	}
	
	public int getLayoutType() {
		return layoutType;
	}
	
	public void selectItem(String id) {
		if (items != null) {
			// Clears only the first verified item it meets; if no item then matches id, the group
			// is left with no active item.
			for (UserSummary userSummary : items) {
				if (userSummary.isVerified()) {
					userSummary.setVerified(false);
					break;
				}
			}
			
			UserSummary userSummary = findItem(id);
			if (userSummary != null) {
				userSummary.setVerified(true);
			}
		}
	}
	
	public UserSummary findActiveItem() {
		UserSummary result = null;
		
		if (items != null) {
			for (UserSummary userSummary : items) {
				if (userSummary.isVerified()) {
					result = userSummary;
					break;
				}
			}
		}
		
		return result;
	}
}
