/*
 * Keeps a process-wide list of live activities so they can all be finished together. Callers
 * register and unregister activities themselves; add and remove lock on the class, while size,
 * finishAll and clear do not.
 */
package com.pelmezo.ktvdaren.util;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {
	
	public static List<Activity> activities = new ArrayList<Activity>();

	public static synchronized void add(Activity activity) {
		if(activities != null) {
			activities.add(activity);
		} else {
			activities = new ArrayList<Activity>();
			activities.add(activity);
		}
	}
	
	public static synchronized void remove(Activity activity) {
		if(activities != null) {
			activities.remove(activity);
		}
	}
	
	public static int size() {
		return activities != null ? activities.size() : 0;
	}
	
	/**
	 * Calls finish on each non-null entry but leaves the entries in the list; emptying it is the
	 * separate job of clear.
	 */
	public static void finishAll() {
		if(activities != null) {
			
			
			Log.d("ActivityList", "activityList size ="+activities.size());
			for(int i = 0 ; i < size() ; i++) {
				
				if(activities.get(i) != null) {
					
					Log.d("ActivityList", "class ="+activities.get(i).getClass().toString());
					activities.get(i).finish();
				}
			}
		}
	}
	
	/**
	 * After clear the field is null; the next add creates a fresh list, and the other methods
	 * treat null as empty.
	 */
	public static void clear() {
		if(activities != null) {
			activities.clear();
			activities = null;
		}
	}
	
	
}
