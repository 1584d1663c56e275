/*
 * Orders badges by ascending badge id by subtracting one id from the other; BadgeUpgradeTask
 * relies on this to take the last badge as the highest.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.model.BadgeInfo;

import java.util.Comparator;

class ScoreComparator implements Comparator<BadgeInfo>
{
	final BadgeUpgradeTask owner;
	
	ScoreComparator(BadgeUpgradeTask owner) 
	{
		this.owner = owner;
	}
	
	  @Override
	  public int compare(BadgeInfo badge1, BadgeInfo badge2)
	  {
	    return compareScores(badge1, badge2);
	  }
	  
	  public int compareScores(BadgeInfo s1, BadgeInfo s2) {
	    return s1.getBadgeId() - s2.getBadgeId();
	  }
}
