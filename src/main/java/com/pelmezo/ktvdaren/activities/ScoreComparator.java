package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.model.BadgeInfo;

import java.util.Comparator;

/**
 * Orders badges by ascending badge id.
 */
class ScoreComparator implements Comparator<BadgeInfo>
{
	final BadgeUpgradeTask owner;
	
	ScoreComparator(BadgeUpgradeTask paramBadgeUpgradeTask) 
	{
		this.owner = paramBadgeUpgradeTask;
	}
	
	  @Override
	  public int compare(BadgeInfo paramBadgeInfo1, BadgeInfo paramBadgeInfo2)
	  {
	    int i = compareScores(paramBadgeInfo1, paramBadgeInfo2);
	    return i;
	  }
	  
	  public int compareScores(BadgeInfo s1, BadgeInfo s2) {
	    // Subtraction can overflow when ids differ by more than Integer.MAX_VALUE.
	    return s1.getBadgeId() - s2.getBadgeId();
	  }
}
