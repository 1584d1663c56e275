/*
 * Fastjson type token that lets the badge claim reply parse as an REntity wrapping an Integer.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.model.REntity;

class BadgeCountListener extends com.alibaba.fastjson.TypeReference<REntity<Integer>>
{
  final BadgeUpgradeTask owner;
  
  BadgeCountListener(BadgeUpgradeTask task)
  {
    owner = task;
  }
}
